/*
 * Starts the purchase screen for a result as soon as it is created, and again on
 * onPurchaseItemClick. On RESULT_OK it stores isPurchased = 1 in the "MyPreferences3" store, which
 * differs from the "purchase" store WieIeeActivity reads; otherwise it only reports the failure.
 */
package com.cydalin.wieiee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the passport purchase screen and handles its result.
 */
public class mainActivity extends bundelActivity implements mainmenu {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		toGoPurchase();
	}

	/**
	 * called at start to open the purchase activity
	 */
	void toGoPurchase() {
		navigate().toPurchasePassportActivityForResult();
	}

	@Override
	public void onPurchaseItemClick(View v) {
		navigate().toPurchasePassportActivityForResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies carrying navigator's request code are handled; other results are ignored.
		if (navigator.REQUEST_PASSPORT_PURCHASE == requestCode) {
			if (RESULT_OK == resultCode) {
				dealWithSuccessfulPurchase();
			} else {
				dealWithFailedPurchase();
			}
		}
	}

	private void dealWithSuccessfulPurchase() {
		log.d("Item purchased");
		popToast("item purchased");

		SharedPreferences preference = getApplicationContext()
				.getSharedPreferences("MyPreferences3", 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("isPurchased", 1);
		editor.commit();

		// The finally block makes sure finish runs after the 200 ms pause even if the sleep is
		// interrupted.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			log.d("error in sleep");
		} finally {
			finish();
		}
	}
	private void dealWithFailedPurchase() {
		log.d("item purchase failed");
		popToast("Failed to purchase item");

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			log.d("error in sleep");
		} finally {
			finish();
		}
	}
}
