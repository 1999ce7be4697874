/*
 * Stand-in for Parse's installation record. The Parse service is not here, so saving it sends
 * nothing.
 */
package com.parse;

public class ParseInstallation {

	private static final ParseInstallation current = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void saveInBackground() {
	}
}
