/*
 * Robolectric base for the screen tests. Before each test it gives every media file a 500 ms
 * duration, feeds all recordings from the Mic, clears the static recorder and leaves no SKU owned.
 * A test sets screen and drives it with click, tap and swipe. It checks what the IView view showed
 * with await and pass. Both pump the main looper through until, which records every change of
 * IView's background into shown. checked marks how far earlier waits have used that list, so each
 * await only looks past earlier matches.
 */
package com.cydalin.wieiee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.cydalin.wieiee.utils.IabHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the phone: a decoder that knows every sound, a microphone that delivers samples in
 * real time, and a user who touches the screen and watches what IView shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The microphone: loudBytes of samples at level, then silence, as fast as a real one. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		volatile int level = 0x3000;
		/**
		 * Volatile because the test thread sets these while the recorder's thread reads them.
		 */
		volatile int loudBytes;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Sleeps about one ms per 88 bytes to pace reads like a live microphone; for
				// example, 4096 bytes take 46 ms.
				Thread.sleep(size / 88);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the reading thread can still see it.
				Thread.currentThread().interrupt();
			}
			int sample = loudBytes > 0 ? level : 0;
			// Writes each 16-bit sample low byte first; the i + 1 bound leaves an odd last byte
			// untouched.
			for (int i = offset; i + 1 < offset + size; i += 2) {
				data[i] = (byte) sample;
				data[i + 1] = (byte) (sample >> 8);
			}
			// The count may go below zero; from then on every read stays silent until a test sets
			// it again.
			loudBytes -= size;
			return size;
		}
	}

	final Mic mic = new Mic();
	/** Names of the drawables that IView showed, in order. */
	final List<String> shown = new ArrayList<String>();
	/**
	 * Index into shown up to which earlier waits have used the entries.
	 */
	private int checked;
	/**
	 * Compared by identity, so only a new Drawable object counts as a change.
	 */
	private Drawable lastBackground;
	Activity screen;

	@Before
	public void setUpPhone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowAudioRecord.setSourceProvider(record -> mic);
		// Clears the recorder left in the static field by an earlier test, so waits on its state
		// see this test's recorder.
		AudioRecorder.audioRecorder = null;
		// With no arguments the store holds nothing as owned.
		IabHelper.setOwnedSkus();
	}

	/** Runs the main looper, in step with real time, until the condition holds. */
	void until(BooleanSupplier condition) {
		// Fails after 20 seconds of real time.
		long last = System.nanoTime(), end = last + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				fail("timed out; IView showed " + shown.subList(checked, shown.size()));
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.nanoTime();
			// Moves the looper clock by the real time that passed, so delayed posts run on the
			// same schedule as on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
			// Samples IView once per step, so two changes within one step show up only as the
			// later one.
			note();
		}
	}

	/** Waits until IView has shown each name, in this order, since the last wait. */
	void await(String... names) {
		for (String name : names) {
			until(() -> shown.subList(checked, shown.size()).contains(name));
			// Moves checked just past the first match; for example, with [a, frames, b] after
			// checked, awaiting frames adds 1 + 1 = 2.
			checked += shown.subList(checked, shown.size()).indexOf(name) + 1;
		}
	}

	/** Lets ms of time pass and returns what IView showed meanwhile. */
	List<String> pass(long ms) {
		long end = System.nanoTime() + ms * 1_000_000;
		int from = shown.size();
		until(() -> System.nanoTime() > end);
		// Everything shown so far counts as seen, so the next await looks only at later changes.
		checked = shown.size();
		return new ArrayList<String>(shown.subList(from, shown.size()));
	}

	private void note() {
		Drawable background = screen.findViewById(R.id.IView).getBackground();
		if (background != lastBackground) {
			// A background that no resource made gives id 0 and is recorded as none, as is a
			// missing background.
			int id = background == null ? 0 : shadowOf(background).getCreatedFromResId();
			shown.add(id == 0 ? "none" : screen.getResources().getResourceEntryName(id));
		}
		lastBackground = background;
	}

	void click(int id) {
		// Lets the screen settle for 100 ms first, as a user would wait before the press.
		pass(100);
		screen.findViewById(id).performClick();
	}

	/** A tap at a point of the 240x320 reference screen that the touch zones are drawn on. */
	void tap(double x, double y) {
		DisplayMetrics m = screen.getResources().getDisplayMetrics();
		// Scales from the 240-wide grid; for example, x = 120 on a 480-pixel-wide screen gives 240
		// px.
		float px = (float) (x * m.widthPixels / 240);
		touch(px, (float) (y * m.heightPixels / 320), px);
	}

	/** A horizontal swipe across the middle of the screen, dx pixels long. */
	void swipe(float dx) {
		DisplayMetrics m = screen.getResources().getDisplayMetrics();
		// Starts and ends dx / 2 either side of the centre; a positive dx moves right.
		touch(m.widthPixels / 2f - dx / 2, m.heightPixels / 2f, m.widthPixels / 2f + dx / 2);
	}

	/** A user's touch comes a moment after what the screen showed last. */
	private void touch(float downX, float y, float upX) {
		pass(100);
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, y, 0));
		// Both events share down time t, and the lift comes 50 ms later.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, y, 0));
		// Runs whatever the touch posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
