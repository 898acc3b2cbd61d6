/*
 * Stand-in for droid-fu's WebImageView (droid-fu is served by no registry here): only the
 * members that the app calls.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.widget.ImageView;

public class WebImageView extends ImageView {

	private String imageUrl;

	public WebImageView(Context context, String imageUrl, boolean autoLoad) {
		super(context);
		this.imageUrl = imageUrl;
	}

	/** Drops the loaded image, so the image at imageUrl loads again. */
	public void reset() {
		setImageDrawable(null);
	}
}
