/*
 * Static helpers that open ad targets in an in-app browser through BrowserActivity, an external
 * viewer or the phone dialer, each reporting success as a boolean, plus a dip-to-pixel conversion.
 */
package com.obriren.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obriren.android.sdk.BrowserActivity;

public class AdUtil {
	/** Open URI in the internal browser*/
	public static boolean openUrlInInternalBrowser(Context context, Uri uri) {
		return BrowserActivity.launchWebView(context, uri);
	}
	
	/** Open web browser with URI*/
	public static boolean openUrlInExternalBrowser(Context context, Uri uri) {
		boolean success = false;
		
		try {
			Log.i(ObrirenUtil.TAG, "Ad opened in external browser");

			// NEW_TASK lets this start from a non-Activity context such as the application
			// context; any exception, for instance no app handling the URI, leaves success false.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			Log.e(ObrirenUtil.TAG, "Failed to open external browser");
		}
		
		return success;
	}
	
	/** Tel ad dialog intent*/
	public static boolean makeCall(Context context, Uri telUri) {
		boolean success = false;
		
		try {
			Log.i(ObrirenUtil.TAG, "Call dialog opened");
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, and any exception from startActivity yields false.
			Intent intent = new Intent(Intent.ACTION_DIAL).setData(telUri);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			Log.e(ObrirenUtil.TAG, "Failed to invoke call dialog", e);
		}
		
		return success;
	}
	
	/**
	 * Convert from dip to pixel.
	 * @param context
	 * @param dip
	 * @return pixel value
	 */
	public static int dip2px(Context context, int dip) {
		final float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}
}
