/*
 * Creates the billing helper in onCreate and starts its setup at once; the setup answer goes to
 * one of two abstract hooks that every subclass must supply. purchaseItem hands a SKU to the
 * helper's purchase flow and sends the outcome to two overridable handlers, which by default only
 * log. purchaseItem uses the helper that onCreate made, and onDestroy disposes of it and clears
 * it.
 */
package com.cydalin.wieiee;

import android.os.Bundle;
import android.widget.Toast;

import com.cydalin.wieiee.utils.IabHelper;
import com.cydalin.wieiee.utils.IabResult;
import com.cydalin.wieiee.utils.Purchase;

/**
 * Sets up billing when created and buys an item on request. Subclasses choose what to do with
 * each answer.
 */
public abstract class purchaseActivity extends bundelActivity {

	/**
	 * Request code passed with every purchase flow, so the purchase's answer can be matched to it.
	 */
	private static final int REQUEST_PURCHASE = 10001;

	private IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new IabHelper(this, Appproperties.BASE_64_KEY);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					dealWithIabSetupSuccess();
				} else {
					dealWithIabSetupFailure();
				}
			}
		});
	}

	protected abstract void dealWithIabSetupSuccess();

	protected abstract void dealWithIabSetupFailure();

	protected void purchaseItem(String sku) {
		mHelper.launchPurchaseFlow(this, sku, REQUEST_PURCHASE,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						if (result.isFailure()) {
							dealWithPurchaseFailed(result);
						} else {
							dealWithPurchaseSuccess(result, info);
						}
					}
				});
	}

	/**
	 * The default only logs; subclasses override this and the failure handler to act on the
	 * outcome.
	 */
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		log.d("Purchase succeeded: " + info);
	}

	protected void dealWithPurchaseFailed(IabResult result) {
		log.d("Purchase failed: " + result);
	}

	/**
	 * A long toast, unlike the short one that bundelActivity offers.
	 */
	protected void popBurntToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the clearing mean dispose runs at most once, and not at all if
		// onCreate never created the helper.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
