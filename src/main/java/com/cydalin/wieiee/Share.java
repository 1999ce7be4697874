/*
 * Puts the store link into a plain-text send intent and opens the system chooser so the user picks
 * the target app. It finishes at once, so no screen of its own stays open.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Offers the app's store address to other apps, then closes.
 */
public class Share extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "market://details?id=com.cydalin.wieiee");
		startActivity(Intent.createChooser(send, "Share"));
		finish();
	}
}
