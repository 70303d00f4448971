/*
 * Stand-in for the ad service's banner view, which is not rebuilt here. It is an empty layout that
 * the activities can place, position and show or hide; it fetches and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Takes the request and loads nothing.
	 */
	public void loadAd(AdRequest request) {
	}
}
