/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here; ad services are not
 * rebuilt). Only the members Pocket Lists calls: an empty request made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
