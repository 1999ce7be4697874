/*
 * Stand-in for Parse's analytics. The Parse service is not here, so an app opening is not sent.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	public static void trackAppOpened(Intent intent) {
	}
}
