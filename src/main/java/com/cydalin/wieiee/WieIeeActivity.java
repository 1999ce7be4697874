/*
 * Decides at launch whether passport.SKU is owned, then opens RTB_MainActivity with 73 or 0 in the
 * "purchaseId" extra. A stored 73 under "purchasedItem" in the "purchase" store skips billing and
 * continues after one second. Otherwise IabHelper setup runs: on failure the user continues as
 * free, and on success the inventory is queried, and its listener stores 73 when the SKU is owned.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cydalin.wieiee.utils.IabHelper;
import com.cydalin.wieiee.utils.IabResult;
import com.cydalin.wieiee.utils.Inventory;

public class WieIeeActivity extends Activity {

	SharedPreferences preference;

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.myxml);
		// get from shared preference
		preference = getSharedPreferences("purchase", 0);
		int itemId = preference.getInt("purchasedItem", 0);

		Log.e("CHECK PURCHASE LOG", "itemId : " + itemId);

		// Any other stored value, including the default 0, leads to an inventory check.
		if (itemId != 73) { // need to check inventory

			// BASE 64 KEY IS NEEDED
			mHelper = new IabHelper(this, Appproperties.BASE_64_KEY);
			if (mHelper != null) {
				Log.e("CHECK PURCHASE LOG", "mHelper IS NOT NULL");
			}

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.e("CHECK PURCHASE LOG",
							"ON_IAB_SETUP_FINISHED CALLED");
					if (!result.isSuccess()) {
						Log.e("CHECK PURCHASE LOG", "RESULT IS FAILURE");
						// go to next activity as free user
						startNextActivity(0);
						return;
					} // Hooray, IAB is fully set up!

					Log.e("CHECK PURCHASE LOG", "RESULT IS SUCCESS");
					// mGotInventoryListener is already assigned here, because field initializers
					// run before onCreate.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} else {
			// already purchased: go on after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startNextActivity(73);
				}
			}, 1000);

		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.e("CHECK PURCHASE LOG", "ON_QUERY_INVENTORY_FINISHED CALLED");
			// A failed query and a missing purchase both fall through to startNextActivity(0);
			// only an owned SKU is saved and passes 73.
			if (result.isFailure()) {
				Log.e("CHECK PURCHASE LOG", "RESULT IS FAILURE");
			} else {
				// does the user have the premium upgrade?
				if (inv.hasPurchase(passport.SKU)) {
					// store it in shared preference
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("purchasedItem", 73);
					editor.commit();
					startNextActivity(73);
					return;
				}
			}
			// go to next activity as a new user
			startNextActivity(0);
		}
	};

	/**
	 * Calling finish() after starting the next screen takes this one off the back stack, so back
	 * does not return here.
	 */
	private void startNextActivity(int value) {

		Log.e("CHECK PURCHASE LOG", "START_NEXT_ACTIVITY CALLED");

		Intent intent = new Intent(WieIeeActivity.this, RTB_MainActivity.class);

		// pass the value
		intent.putExtra("purchaseId", value);

		startActivity(intent);

		// finish
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHelper is created only when billing is needed, hence the null check.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
