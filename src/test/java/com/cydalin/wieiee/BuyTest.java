/*
 * Follows the buy path through the screens: the main screen's buy button opens mainActivity, which
 * starts purchasepassportActvity for a result. The test carries that result back to the menu
 * itself. With nothing owned, the purchase fails and neither preference key is written. With
 * passport.SKU owned, it succeeds, both keys are written, and resuming the main screen hides the
 * ad and swaps in the other right panel.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydalin.wieiee.utils.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<RTB_MainActivity> main;

	@After
	public void close() {
		main.pause().stop().destroy();
	}

	/** Presses buy on the main screen and answers the store's screens; returns the purchase screen. */
	private purchasepassportActvity buy() {
		main = Robolectric.buildActivity(RTB_MainActivity.class).setup();
		screen = main.get();
		click(R.id.buy);
		// The buy button must open the purchase menu.
		Intent menu = shadowOf(screen).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), menu.getComponent().getClassName());
		// Pauses and stops the main screen as a device would once the menu covers it, so that
		// resume later runs onResume again.
		main.pause().stop();
		mainActivity purchaseMenu = Robolectric.buildActivity(mainActivity.class, menu).setup().get();
		// Lets the billing answers posted to the main looper arrive; only then does the menu start
		// the passport screen for a result.
		shadowOf(Looper.getMainLooper()).idle();
		Intent passportIntent = shadowOf(purchaseMenu).getNextStartedActivityForResult().intent;
		purchasepassportActvity passport = Robolectric.buildActivity(purchasepassportActvity.class, passportIntent).setup().get();
		// Runs the passport screen's setup and purchase answers; it has finished by the time they
		// are done.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(passport.isFinishing());
		// The two activities were built separately, so the test hands the passport's result code
		// to the menu itself.
		shadowOf(purchaseMenu).receiveResult(passportIntent, shadowOf(passport).getResultCode(), null);
		assertTrue(purchaseMenu.isFinishing());
		return passport;
	}

	@Test
	public void unpaidPurchaseFailsAndStoresNothing() {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy()).getResultCode());
		assertEquals("Failed to purchase item", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("purchase", Context.MODE_PRIVATE).contains("purchasedItem"));
		assertFalse(app.getSharedPreferences("MyPreferences3", Context.MODE_PRIVATE).contains("isPurchased"));
	}

	@Test
	public void paidPurchaseIsStoredAndHidesTheAdOnResume() {
		IabHelper.setOwnedSkus(passport.SKU);
		assertEquals(Activity.RESULT_OK, shadowOf(buy()).getResultCode());
		assertEquals("item purchased", ShadowToast.getTextOfLatestToast());
		// Both keys that a paid purchase writes must hold exactly these values.
		assertEquals(73, app.getSharedPreferences("purchase", Context.MODE_PRIVATE).getInt("purchasedItem", 0));
		assertEquals(1, app.getSharedPreferences("MyPreferences3", Context.MODE_PRIVATE).getInt("isPurchased", 0));
		// onResume reads the stored purchase, so the ad and the panel change only now.
		main.resume();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.adView).getVisibility());
		assertEquals(R.id.RLRight2, main.get().rlRight.getId());
	}
}
