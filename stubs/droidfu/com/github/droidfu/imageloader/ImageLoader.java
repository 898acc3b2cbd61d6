/*
 * Stand-in for droid-fu's ImageLoader (droid-fu is served by no registry here): only the member
 * that the app calls, clearing the static image cache.
 */
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	private static final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	/** Drops every cached image, so each one is fetched again. */
	public static synchronized void clearCache() {
		imageCache.clear();
	}
}
