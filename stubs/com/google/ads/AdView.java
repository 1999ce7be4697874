/*
 * Stand-in for the legacy AdMob banner view. No ad network is reached here: a loaded ad is a
 * plain placeholder that reads "Ad".
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request, while the legacy AdMob view uses it to fetch an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
