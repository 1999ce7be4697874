/*
 * Exercises the main screen as a free user: the ad and the buy panel, the idle animation loop, and
 * the touch zones and swipes on the 240x320 grid. It also covers the action buttons with their
 * repeating loops, the menu buttons, and pausing and backing out. Last comes talking back what the
 * microphone hears. Drawable names such as frames, milk and sleeprepeat are what IView shows
 * between or during animations. Each await consumes matches in order, so the lists spell out the
 * expected sequence.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.wieiee.RTB_MainActivity.State;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RTB_MainActivityTest extends AppTest {

	private ActivityController<RTB_MainActivity> controller;
	private RTB_MainActivity rtb;

	/** Opens the main screen as the launcher does for a free user. */
	private RTB_MainActivity open() {
		// The launcher passes 0 for a free user, as LaunchTest checks.
		Intent intent = new Intent().putExtra("purchaseId", 0);
		controller = Robolectric.buildActivity(RTB_MainActivity.class, intent).setup();
		screen = rtb = controller.get();
		return rtb;
	}

	@After
	public void close() {
		// controller stays null when a test fails before open.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void freeUserSeesTheAdAndTheBuyPanel() {
		open();
		TextView ad = rtb.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ad.getText().toString());
		// The right panel's id tells the free layout (RLRight) from the paid one (RLRight2).
		assertEquals(R.id.RLRight, rtb.rlRight.getId());
		assertTrue(rtb.rlRight.findViewById(R.id.buy) != null);
	}

	@Test
	public void storedPurchaseHidesTheAd() {
		RuntimeEnvironment.getApplication().getSharedPreferences("purchase", Context.MODE_PRIVATE).edit()
				.putInt("purchasedItem", 73).commit();
		open();
		assertEquals(View.INVISIBLE, rtb.findViewById(R.id.adView).getVisibility());
		assertEquals(R.id.RLRight2, rtb.rlRight.getId());
	}

	@Test
	public void idleLoopPlaysTeethFartThenSleepUntilATouch() {
		open();
		// Left alone, the screen plays teeth, fart and then sleep, and stays on sleeprepeat until
		// touched.
		await("frames", "idealteeth_12", "frames", "idealfart_27", "frames", "idealsleeping_4", "sleeprepeat");
		// Any tap, here in the top-right corner, wakes it with idealsleepingtap.
		tap(230, 10);
		await("idealsleepingtap_44", "frames");
		assertEquals(State.FRAME_ANIMATION, rtb.getState());
	}

	@Test
	public void touchZonesPlayTheirAnimations() {
		open();
		await("frames");
		// The first four taps on the eye zone each play single; the fifth plays eye and stays on
		// the eye image until a tap.
		for (int i = 0; i < 4; i++) {
			tap(109, 88);
			await("single_6", "frames");
		}
		tap(109, 88);
		await("eye_19", "eye");
		tap(20, 300);
		await("eyetapa_27", "frames");
		// Taps on the middle zone cycle through four fart animations; the fifth starts the cycle
		// again with fartlong.
		for (String fart : new String[] { "fartlong_45", "idealfart_27", "fartshort_43", "fartsilent_33" }) {
			tap(117, 160);
			await(fart, "frames");
		}
		tap(117, 160);
		await("fartlong_1");
	}

	@Test
	public void animationsReachTheirLoopWhenTouchedAtTheEndOrDrawnLate() throws InterruptedException {
		open();
		await("frames");
		tap(109, 88);
		await("single_6", "frames");
		// The eye's thread still sleeps 80 ms after its last frame when this press comes.
		rtb.findViewById(R.id.milkButton).performClick();
		await("btn_milk_11", "milk");
		tap(100, 100);
		await("btn_milk_tap_32", "frames");
		click(R.id.milkButton);
		// The screen falls behind and draws the milk frames only after all of them were posted.
		Thread.sleep(1200);
		// until's first idleFor covers the whole 1.2 s, so every queued frame runs in one step
		// before IView is read.
		await("milk");
	}

	@Test
	public void swipesPullUnlessALoopRepeats() {
		open();
		await("frames");
		// A rightward swipe plays btn_pulintlft and a leftward one plays btn_pulintrgt.
		swipe(200);
		await("btn_pulintlft_31", "frames");
		swipe(-200);
		await("btn_pulintrgt_30", "frames");
		click(R.id.milkButton);
		await("btn_milk_11", "milk");
		int from = shown.size();
		swipe(200);
		await("btn_milk_no_14", "milk");
		// While the milk loop repeats, a swipe plays btn_milk_no and never starts the pull
		// animation.
		assertFalse(shown.subList(from, shown.size()).contains("btn_pulintlft_1"));
	}

	@Test
	public void actionButtonsLeadToLoopsThatATapEnds() {
		open();
		await("frames");
		click(R.id.leftPalmButton);
		// The two palm buttons open their panels one at a time: opening the right panel hides the
		// left one.
		assertEquals(View.VISIBLE, rtb.rlLeft.getVisibility());
		click(R.id.rightPalmButton);
		assertEquals(View.INVISIBLE, rtb.rlLeft.getVisibility());
		assertEquals(View.VISIBLE, rtb.rlRight.getVisibility());
		// A tap outside the open panel only closes it; pass(200) shows that no animation starts.
		tap(230, 250);
		assertEquals(View.INVISIBLE, rtb.rlRight.getVisibility());
		assertEquals(State.FRAME_ANIMATION, rtb.getState());
		assertEquals(0, pass(200).size());

		click(R.id.milkButton);
		await("btn_milk_11", "milk");
		tap(100, 100);
		await("btn_milk_tap_32", "frames");
		click(R.id.lollipop);
		await("lolipop_14", "lolipop");
		tap(20, 300);
		await("lolipoptpanycry_7", "cryingloud_repeat");
		tap(20, 300);
		await("lolitpanycrydef_3", "frames");
		click(R.id.platesButton);
		await("dodgeplatesattack_53", "frames");
		// The first plates press plays the dodge, and the second one plays the hit and stays on
		// hitplatesrepeat until a tap.
		click(R.id.platesButton);
		await("hitplates_17", "hitplatesrepeat");
		tap(20, 300);
		await("tapanywhere_8", "frames");
		click(R.id.punchButton);
		await("dopunch_33", "dogepunch");
		tap(20, 300);
		await("dopunchtap_16", "frames");
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		open();
		click(R.id.rateButton);
		// Rate opens the store page by its market address.
		Intent rate = shadowOf(rtb).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.cydalin.wieiee", rate.getDataString());
		click(R.id.shareButton);
		Intent share = shadowOf(rtb).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		// Builds the Share screen to check the chooser it starts and that it finishes.
		Share sharing = Robolectric.buildActivity(Share.class, share).setup().get();
		Intent chooser = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("market://details?id=com.cydalin.wieiee", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(sharing.isFinishing());
		click(R.id.audioSetting);
		assertEquals(AudioSetting.class.getName(), shadowOf(rtb).getNextStartedActivity().getComponent().getClassName());
		click(R.id.infoButton);
		assertEquals(infoactivity.class.getName(), shadowOf(rtb).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseStopsEverythingUntilResumeAndBackKeepsTheTask() {
		open();
		click(R.id.coconutButton);
		await("btn_coco_1");
		// Recording stops while the coconut animation plays; the test waits for that before
		// pausing.
		until(() -> AudioRecorder.audioRecorder.getState() == AudioRecorder.State.STOPPED);
		controller.pause();
		assertEquals(State.INTERRUPTED, rtb.getState());
		// Taps during a pause show nothing for 300 ms.
		tap(117, 160);
		assertTrue(pass(300).isEmpty());
		controller.resume();
		assertEquals(State.FRAME_ANIMATION, rtb.getState());
		await("frames");
		// After resume, the frames come back and recording starts again.
		until(() -> AudioRecorder.audioRecorder.getState() == AudioRecorder.State.RECORDING);
		// Back interrupts the screen and stops the recorder but keeps the activity.
		rtb.onBackPressed();
		assertEquals(State.INTERRUPTED, rtb.getState());
		assertFalse(rtb.isFinishing());
		until(() -> AudioRecorder.audioRecorder.getState() == AudioRecorder.State.STOPPED);
	}

	@Test
	public void talksBackWhatTheMicrophoneHears() {
		open();
		await("frames");
		// After 1.5 s of silence, input.wav holds only its 44-byte header, no output.wav exists
		// and no reaction plays.
		List<String> quiet = pass(1500);
		File cache = rtb.getExternalCacheDir();
		assertEquals(44, new File(cache, "input.wav").length());
		assertFalse(new File(cache, "output.wav").exists());
		assertFalse(quiet.contains("nodding_2") || quiet.contains("talk"));

		// 88200 bytes of loud samples, which the Mic delivers in about one second.
		mic.loudBytes = 88200;
		await("nodding_2");
		assertEquals(State.LISTEN, rtb.getState());
		await("talk");
		assertEquals(State.TALK, rtb.getState());
		// The input now holds the header plus at least the loud samples, and an output has been
		// written.
		assertTrue(new File(cache, "input.wav").length() > 88200);
		assertTrue(new File(cache, "output.wav").length() > 44);
		await("frames");
		assertEquals(State.FRAME_ANIMATION, rtb.getState());
		until(() -> AudioRecorder.audioRecorder.getState() == AudioRecorder.State.RECORDING);
	}
}
