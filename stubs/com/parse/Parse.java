/*
 * Stand-in for Parse's client set-up. The Parse service is not here, so nothing is sent.
 */
package com.parse;

import android.content.Context;

public class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
