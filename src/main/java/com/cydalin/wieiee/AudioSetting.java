/*
 * Lets the user pick AudioRecorder's noise threshold from a fixed list in a spinner. The value
 * stored under "recorderThreshold" in the "preference" store (default 5000, as in
 * AudioRecorder.getInstance) preselects the spinner and is pushed to AudioRecorder at once.
 * Closing through closeActivity or the back key saves the selection and updates the live
 * threshold; closeActivity2 leaves without saving.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class AudioSetting extends Activity {

	Spinner spFrequency;
	/**
	 * Each value is compared with the peak sample of every read, so a higher entry needs louder
	 * sound before recording begins.
	 */
	Integer[] freqset = new Integer[] { 1000, 1500, 2000, 2500, 3000,
			4000, 5000, 6000, 7000, 8000, 9000, 12000, 15000, 25000 };

	private ArrayAdapter<Integer> adapter;
	int maxThreshold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info2);

		spFrequency = (Spinner) findViewById(R.id.frequency);

		adapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, freqset);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spFrequency.setAdapter(adapter);

		Context con = getApplicationContext();
		SharedPreferences preference = con.getSharedPreferences("preference", MODE_PRIVATE);

		maxThreshold = preference.getInt("recorderThreshold", 5000);

		int i;
		// Linear search for the stored value; the default 5000 stops the loop at index 6.
		for (i = 0; i < freqset.length && freqset[i] != maxThreshold; i++)
			;
		spFrequency.setSelection(i);

		AudioRecorder.setThreshold(maxThreshold);

	}

	public void closeActivity(View v) {
		int k = (Integer) spFrequency.getSelectedItem();

		Context con;
		SharedPreferences preference;

		con = getApplicationContext();
		preference = con.getSharedPreferences("preference", MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit(); 
		editor.putInt("recorderThreshold", k);
		// commit writes synchronously, so the value is stored before finish.
		editor.commit(); 

		AudioRecorder.setThreshold(k);
		finish(); 
	}

	public void closeActivity2(View v) {
		finish(); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Other keys return false, so the system handles them as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// close using back
			int k2 = (Integer) spFrequency.getSelectedItem();
			Context activityContext = getApplicationContext();
			SharedPreferences mPrefs = activityContext.getSharedPreferences(
					"preference", MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
			prefsPrivateEditor.putInt("recorderThreshold", k2);
			AudioRecorder.setThreshold(k2);
			prefsPrivateEditor.commit();
			finish();
			result = true;
		}
		return (result);
	}
}
