/*
 * Stand-in for the Google Mobile Ads AdView (an ad service, not rebuilt): a view in the layout
 * that loads and shows no real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request and shows fixed text; the real view fetches an ad.
	 */
	public void loadAd(AdRequest adRequest) {
		setText("Ad");
	}
}
