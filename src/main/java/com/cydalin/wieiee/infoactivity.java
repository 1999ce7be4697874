/*
 * Shows the info layout with its image and button raised above sibling views; the button just
 * finishes the activity and returns to the caller.
 */
package com.cydalin.wieiee;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class infoactivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);

		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		Button next = (Button) findViewById(R.id.button1);

		iv.bringToFront();
		next.bringToFront();

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
