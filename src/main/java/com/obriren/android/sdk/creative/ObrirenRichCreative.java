/*
 * Shows a single remote image as the ad, stretched to fill a box of the given size centred in the
 * view. The image is fetched with AsyncImageLoader, and its first callback marks the creative
 * ready and sets the bitmap. A tap opens redirectUrl through the base class and reports the click
 * only if that succeeded.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.obriren.android.sdk.util.AdUtil;
import com.obriren.android.sdk.util.AsyncImageLoader;

public final class ObrirenRichCreative extends ObrirenBaseCreative implements
		View.OnClickListener {

	private ImageView adImg;
	private boolean initiated = false;

	public ObrirenRichCreative(final Context context, final String adDimension,
			Handler handler, String imageUrl, String impressionUrl,
			String clickUrl, String redirectUrl) {
		super(context, handler, impressionUrl, clickUrl, redirectUrl);
		// adDimension must be "<width>x<height>" in dips: "320x50" gives 320 and 50 before dip2px,
		// while a value without "x" or with non-numbers throws here.
		String[] adSize = adDimension.split("x");
		int width = Integer.parseInt(adSize[0]);
		int height = Integer.parseInt(adSize[1]);

		final LayoutParams imgLayoutParams = new LayoutParams(
				AdUtil.dip2px(context, width), AdUtil.dip2px(context, height));
		imgLayoutParams.addRule(CENTER_IN_PARENT);
		adImg = new ImageView(context);
		adImg.setLayoutParams(imgLayoutParams);
		adImg.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(adImg);

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The flag keeps a repeated callback from reporting ready a second time.
				if (!ObrirenRichCreative.this.initiated) {
					ObrirenRichCreative.this.initiated = true;
					reportCreativeReady();
					adImg.setImageBitmap(bitmap);
				}
			}
		});

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (onBannerClickAction(redirectUrl)) {
			reportClick();
		}
	}
}
