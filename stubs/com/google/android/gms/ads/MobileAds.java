/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here; ad services are not
 * rebuilt). Only the members Pocket Lists calls; nothing is contacted and no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** Accepts the app id and does nothing: there is no ad service behind this stand-in. */
	public static void initialize(Context context, String applicationCode) {
	}
}
