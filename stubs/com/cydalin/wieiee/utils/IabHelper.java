/*
 * Stand-in for the client of the app store's billing service. The store is not here and takes no
 * payment: set-up succeeds, the inventory owns nothing and a purchase fails. Only a test's own
 * call to setOwnedSkus marks a SKU as owned. Answers come on the main looper, as the store's do.
 */
package com.cydalin.wieiee.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static final Set<String> ownedSkus = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	/**
	 * The context and key are ignored; the real helper keeps the key to check purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the SKUs that the store holds as owned from now on. */
	public static void setOwnedSkus(String... skus) {
		ownedSkus.clear();
		ownedSkus.addAll(Arrays.asList(skus));
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."),
						new Inventory(new HashSet<String>(ownedSkus)));
			}
		});
	}

	/**
	 * No store screen starts and requestCode goes unused; the real helper starts the store's
	 * purchase screen and answers only through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				if (ownedSkus.contains(sku)) {
					listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "No payment is taken here"), null);
				}
			}
		});
	}

	public void dispose() {
		disposed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private void answer(final Runnable runnable) {
		if (!disposed) {
			handler.post(runnable);
		}
	}
}
