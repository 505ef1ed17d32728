/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here; ad services are not
 * rebuilt). The banner view of the layouts: an empty frame that takes a request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad is fetched: the banner stays empty. */
	public void loadAd(AdRequest adRequest) {
	}
}
