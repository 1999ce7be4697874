/*
 * Buys passport.SKU through its base class hooks: setup success starts the purchase, and setup
 * failure shows a message and closes. The purchase outcome becomes the activity result that
 * mainActivity reads.
 */
package com.cydalin.wieiee;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.cydalin.wieiee.utils.IabResult;
import com.cydalin.wieiee.utils.Purchase;

public class purchasepassportActvity extends purchaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up front so any exit before a successful purchase, including back or setup failure,
		// reports cancellation.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void dealWithIabSetupFailure() {
		popBurntToast("Sorry buying a item is not available at this current time");
		finish();
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		purchaseItem(passport.SKU);
	}

	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		super.dealWithPurchaseSuccess(result, info);
		setResult(RESULT_OK);
		// store it in shared preference
		SharedPreferences preference = getSharedPreferences("purchase", 0);
		SharedPreferences.Editor editor = preference.edit();
		// 73 goes under the key WieIeeActivity reads at launch, so later starts skip the inventory
		// query.
		editor.putInt("purchasedItem", 73);
		editor.commit();
		finish();
	}

	@Override
	protected void dealWithPurchaseFailed(IabResult result) {
		super.dealWithPurchaseFailed(result);
		setResult(RESULT_CANCELED);
		finish();
	}
}
