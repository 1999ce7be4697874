/*
 * Tests second_Activity, opened through its own MAIN/LAUNCHER intent. It checks the button
 * animations and their loops that wait for a tap, and the touch zones, which here switch to the
 * eye after three single taps. It also checks the idle sequence, the toggling panels, and the
 * buttons that open other screens. Two more tests cover releasing the microphone on pause and
 * talking back. open waits for the first frames. opened gives each button a freshly opened screen
 * and closes it again.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class second_ActivityTest extends AppTest {

	private ActivityController<second_Activity> controller;
	private second_Activity second;

	/** Opens the second screen through its own launcher entry. Its back key ends the process. */
	private void open() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(second_Activity.class, intent).setup();
		screen = second = controller.get();
		await("frames");
	}

	@After
	public void close() {
		if (controller != null)
			controller.pause().stop().destroy();
		// Cleared so that the @After close does not destroy a screen that opened already closed.
		controller = null;
	}

	/** The screen that a button opens from a freshly opened second screen. */
	private Intent opened(int button) {
		open();
		click(button);
		Intent intent = shadowOf(second).getNextStartedActivity();
		// Closes the screen so that the next opened call builds a fresh one.
		close();
		return intent;
	}

	@Test
	public void buttonsPlayAndTheirLoopsWaitForATap() {
		open();
		click(R.id.b5);
		MediaPlayer drink = second.mp;
		await("btn_milk_11", "milk");
		MediaPlayer loop = second.mp;
		// Starting the milk loop releases the drinking sound's player, which ends in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(drink).getState());
		tap(20, 300);
		// A tap elsewhere during the milk loop plays btn_milk_no, releases the loop's player and
		// returns to the loop; a tap on (100, 100) ends it.
		await("btn_milk_no_14", "milk");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
		tap(100, 100);
		await("btn_milk_tap_32", "frames");
		click(R.id.b3);
		await("dopunch_33", "dogepunch");
		tap(20, 300);
		await("dopunchtap_16", "frames");
		// A second punch press plays hitbypunches instead of the dodge.
		click(R.id.b3);
		await("hitbypunches_1");
	}

	@Test
	public void touchZonesAndSwipesPlayTheirAnimations() {
		open();
		for (int i = 0; i < 3; i++) {
			tap(109, 88);
			await("single_6", "frames");
		}
		tap(109, 88);
		await("eye_19", "eye");
		tap(20, 300);
		await("eyetapa_27", "frames");
		for (String fart : new String[] { "fartlong_45", "idealfart_27", "fartshort_43", "fartsilent_33" }) {
			tap(117, 160);
			await(fart, "frames");
		}
		swipe(200);
		await("btn_pulintlft_31", "frames");
		swipe(-200);
		await("btn_pulintrgt_30", "frames");
	}

	@Test
	public void leavingTheScreenOutlivesAReactionAndReleasesTheMicrophone() {
		open();
		click(R.id.b5);
		await("btn_milk_1");
		controller.pause();
		// The reaction keeps running through a pause until it reaches its loop image.
		await("milk");
		controller.resume();
		until(() -> second.recorder != null && second.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
		AudioRecord recording = second.recorder;
		controller.pause();
		// Pausing releases the recording, which leaves it uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recording.getState());
	}

	@Test
	public void everyThirdBlinkPlaysAnIdleAnimation() {
		open();
		await("idealfart_27", "frames", "idealsleeping_4", "sleeprepeat");
		tap(20, 300);
		await("idealsleepingtap_44", "frames");
	}

	@Test
	public void panelsToggleAndButtonsOpenTheirScreens() {
		open();
		click(R.id.button1);
		assertTrue(second.rl.isShown());
		click(R.id.button1);
		assertFalse(second.rl.isShown());
		click(R.id.Button03);
		assertTrue(second.rl2.isShown());
		click(R.id.Button03);
		assertFalse(second.rl2.isShown());
		close();
		assertEquals(Share.class.getName(), opened(R.id.Button01).getComponent().getClassName());
		assertEquals(infoactivity.class.getName(), opened(R.id.Button02).getComponent().getClassName());
		Intent rate = opened(R.id.Button12);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.cydalin.wieiee", rate.getDataString());
		assertEquals(mainActivity.class.getName(), opened(R.id.buy).getComponent().getClassName());

		open();
		// The fifth child of the second panel opens the audio setting.
		second.rl2.getChildAt(4).performClick();
		Intent settings = shadowOf(second).getNextStartedActivity();
		AudioSetting setting = Robolectric.buildActivity(AudioSetting.class, settings).setup().get();
		setting.spFrequency.setSelection(2);
		setting.closeActivity(null);
		// Pause and resume make the screen read the threshold chosen above; a level of 3000 then
		// makes it nod.
		controller.pause().resume();
		mic.level = 3000;
		mic.loudBytes = 44100;
		await("nodding_2");
	}

	@Test
	public void talksBackWhatTheMicrophoneHears() {
		open();
		mic.loudBytes = 44100;
		await("nodding_2", "talk");
		// The recorder is released while the screen talks.
		assertNull(second.recorder);
		File cache = second.getExternalCacheDir();
		assertTrue(new File(cache, "input.wav").length() > 44);
		assertTrue(new File(cache, "output.wav").length() > 44);
		await("frames");
	}
}
