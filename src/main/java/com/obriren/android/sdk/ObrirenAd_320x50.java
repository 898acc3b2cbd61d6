package com.obriren.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Initialize a 320x50 XBANNER inline size Obriren ad object.
 */
public final class ObrirenAd_320x50 extends ObrirenAdView {

	/**
	 * Use class overload to perform subsequent ad requests.
	 * @param context - The {@link Activity} the view is running in.
	 */
	public ObrirenAd_320x50(Activity context) {
		super(context, "320x50");
	}
	
	
	/**
	 * Use class overload to perform subsequent ad requests.
	 * @param context - The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param attrs - Valid XML tag attributes. It is expected a valid zone_id parameter is presented.
	 */
	public ObrirenAd_320x50(Context context, AttributeSet attrs) {
		super(context, "320x50", attrs);
	}	
}
