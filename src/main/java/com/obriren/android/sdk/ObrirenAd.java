package com.obriren.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Both constructors pass null as ObrirenAdView's second argument.
 */
public class ObrirenAd extends ObrirenAdView {

	public ObrirenAd(Activity context) {
		super(context, null);
	}

	public ObrirenAd(Context context, AttributeSet attrs)
	{
		super(context, null, attrs);
	}
	
}
