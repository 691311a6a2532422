/*
 * Stand-in for the ad SDK's banner view, which no registry serves. Main's layout inflates it and
 * Main.onResume asks it for an ad; no ad service is reached, so it shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
