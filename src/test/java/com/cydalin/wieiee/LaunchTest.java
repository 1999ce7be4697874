/*
 * Checks the launcher screen that the manifest names. For a free user it starts the main screen
 * with purchaseId 0. When the store holds passport.SKU as owned, it stores 73 and passes that on.
 * When 73 is already stored, it never creates a billing helper and waits a full second before
 * starting the main screen. The launcher must finish after starting the main screen. A last test
 * resolves every animation frame name against the app's drawables.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.cydalin.wieiee.utils.IabHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts what the manifest names as the launcher, as the phone's home screen would. */
	private Activity launch() throws Exception {
		// Asks the package manager for the launch intent, so the test follows whatever activity
		// the manifest declares.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private Intent startedMainScreen(Activity launcher, int purchaseId) {
		// Runs the billing answers that were posted to the main looper, after which the launcher
		// starts the next screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(RTB_MainActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from 0.
		assertEquals(purchaseId, next.getIntExtra("purchaseId", -1));
		assertTrue(launcher.isFinishing());
		return next;
	}

	@Test
	public void launcherStartsTheMainScreenAsAFreeUser() throws Exception {
		Activity launcher = launch();
		assertTrue(launcher instanceof WieIeeActivity);
		startedMainScreen(launcher, 0);
		assertEquals(0, app.getSharedPreferences("purchase", Context.MODE_PRIVATE).getInt("purchasedItem", 0));
	}

	@Test
	public void launcherStoresAnItemThatTheStoreHoldsAsOwned() throws Exception {
		IabHelper.setOwnedSkus(passport.SKU);
		startedMainScreen(launch(), 73);
		assertEquals(73, app.getSharedPreferences("purchase", Context.MODE_PRIVATE).getInt("purchasedItem", 0));
	}

	@Test
	public void launcherAsksNoBillingWhenThePurchaseIsStored() throws Exception {
		// commit writes at once, so the launcher reads the stored purchase in onCreate.
		app.getSharedPreferences("purchase", Context.MODE_PRIVATE).edit().putInt("purchasedItem", 73).commit();
		long created = SystemClock.uptimeMillis();
		WieIeeActivity launcher = (WieIeeActivity) launch();
		assertNull(launcher.mHelper);
		// Idles until 1 ms before one second after creation; for example, created at 1000 and now
		// at 1050 idles 949 ms to 1999. No screen may have started yet; the next millisecond
		// reaches 2000, and only then does the main screen start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		startedMainScreen(launcher, 73);
	}

	@Test
	public void everyFrameResolvesByName() {
		// Pairs of frame-name prefix and frame count; for example, eye_ 19 expects eye_1 through
		// eye_19.
		String table = "btn_coco_ 77 btn_milk_ 11 btn_milk_no_ 14 btn_milk_tap_ 32 btn_pulintlft_ 31 btn_pulintrgt_ 30 "
				+ "dodgedlapdttack_ 33 dodgeplatesattack_ 53 dopunch_ 33 dopunchtap_ 16 eye_ 19 eyetapa_ 27 fartlong_ 45 "
				+ "fartshort_ 43 fartsilent_ 33 hitbypunches_ 74 hitplates_ 17 idealfart_ 27 idealsleeping_ 4 "
				+ "idealsleepingtap_ 44 idealteeth_ 12 kicknslip_ 60 kickplankboard_ 32 knifeattack_ 42 knifedefence_ 52 "
				+ "lolipop_ 14 lolipoptpanycry_ 7 lolipoptploli_ 23 lolitpanycrydef_ 3 plankonfire_ 29 popsound_ 14 "
				+ "single_ 6 slapattack_ 42 tapanywhere_ 8 throughslippers_ 23 unbrackplankfire_ 35";
		// Even entries are prefixes and odd entries are counts, so the table must stay split by
		// single spaces.
		String[] rows = table.split(" ");
		for (int i = 0; i < rows.length; i += 2)
			for (int n = 1; n <= Integer.parseInt(rows[i + 1]); n++)
				assertNotEquals(rows[i] + n, 0, app.getResources().getIdentifier(rows[i] + n, "drawable", app.getPackageName()));
	}
}
