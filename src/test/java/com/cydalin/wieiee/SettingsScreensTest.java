/*
 * Tests the audio setting screen and the info screen. The setting's spinner offers thresholds:
 * 5000 is selected by default and index 2 gives 2000. Its keep button and the back key store the
 * choice under recorderThreshold, while cancel stores nothing. Every press must finish the screen.
 * The first test checks that a resumed main screen applies the new threshold to the recorder.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsScreensTest extends AppTest {

	private final SharedPreferences preference = RuntimeEnvironment.getApplication()
			.getSharedPreferences("preference", Context.MODE_PRIVATE);

	private AudioSetting openSetting() {
		AudioSetting setting = Robolectric.buildActivity(AudioSetting.class).setup().get();
		setting.spFrequency.setSelection(2);
		return setting;
	}

	private void press(AudioSetting setting, int button) {
		((ViewGroup) setting.spFrequency.getParent()).getChildAt(button).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void keepStoresTheChosenThresholdAndGivesItToTheRecorder() {
		ActivityController<RTB_MainActivity> main = Robolectric.buildActivity(RTB_MainActivity.class).setup();
		screen = main.get();
		// Waits until the recorder exists and records, so the main screen has started listening
		// before it is paused.
		until(() -> AudioRecorder.audioRecorder.getState() == AudioRecorder.State.RECORDING);
		main.pause();

		AudioSetting setting = Robolectric.buildActivity(AudioSetting.class).setup().get();
		assertEquals(5000, setting.spFrequency.getSelectedItem());
		setting.spFrequency.setSelection(2);
		press(setting, 1);
		assertEquals(2000, preference.getInt("recorderThreshold", 0));
		main.resume();
		// 3000 lies between the new 2000 and the default 5000, so a nod shows that the recorder
		// uses the stored value.
		mic.level = 3000;
		mic.loudBytes = 44100;
		await("nodding_2");
		main.pause().stop().destroy();
		// A new setting screen preselects the stored 2000.
		assertEquals(2000, Robolectric.buildActivity(AudioSetting.class).setup().get().spFrequency.getSelectedItem());
	}

	@Test
	public void cancelStoresNothingAndBackStoresLikeKeep() {
		press(openSetting(), 2);
		assertFalse(preference.contains("recorderThreshold"));
		AudioSetting setting = openSetting();
		// onKeyDown must take the back key, close the screen and store index 2's value.
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(setting.isFinishing());
		assertEquals(2000, preference.getInt("recorderThreshold", 0));
	}

	@Test
	public void infoShowsItsImageAndItsButtonCloses() {
		infoactivity info = Robolectric.buildActivity(infoactivity.class).setup().get();
		assertEquals(View.VISIBLE, info.findViewById(R.id.imageView1).getVisibility());
		info.findViewById(R.id.button1).performClick();
		assertTrue(info.isFinishing());
	}
}
