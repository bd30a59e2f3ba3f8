/*
 * Stand-in for the ad service's banner (outside code that can't be had here): a plain view of a
 * banner's size that takes a request and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing in this stub, unlike the real AdView, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
