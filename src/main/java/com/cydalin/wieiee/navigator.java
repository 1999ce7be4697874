/*
 * Wraps an Activity to start screens from it; the purchase screen is started for a result with
 * REQUEST_PASSPORT_PURCHASE, which mainActivity.onActivityResult checks.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Intent;

public class navigator {
	public static final int REQUEST_PASSPORT_PURCHASE = 2012;

	private final Activity activity;

	public navigator(Activity activity) {
		this.activity = activity;
	}

	public void toMainActivity() {
		Intent intent = new Intent(activity, mainActivity.class);
		activity.startActivity(intent);
	}

	public void toPurchasePassportActivityForResult() {
		Intent intent = new Intent(activity, purchasepassportActvity.class);
		activity.startActivityForResult(intent, REQUEST_PASSPORT_PURCHASE);
	}
}
