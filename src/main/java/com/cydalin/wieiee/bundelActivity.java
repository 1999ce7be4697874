/*
 * Gives subclasses a navigator bound to this activity, made anew on each call, and a short toast.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base activity of the purchase screens: navigation and short messages.
 */
public class bundelActivity extends Activity {

	protected navigator navigate() {
		return new navigator(this);
	}

	protected void popToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
