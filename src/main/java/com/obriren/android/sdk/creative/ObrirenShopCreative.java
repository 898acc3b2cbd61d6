/*
 * Builds an app-promotion ad from a box of the given size with a white-to-background gradient. The
 * box holds a 32-dip icon at the left and the bold app name beside it, coloured from the
 * ObrirenExtra. The icon image is fetched with AsyncImageLoader. On the first callback it is
 * clipped by a mask bitmap bundled as a class-path resource, shown, and then the creative is
 * reported ready. Taps go through the base class, which opens redirectUrl and reports the click
 * only when that succeeds.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obriren.android.sdk.util.AdUtil;
import com.obriren.android.sdk.util.AsyncImageLoader;
import com.obriren.android.sdk.util.ObrirenExtra;

import java.io.IOException;
import java.io.InputStream;

public final class ObrirenShopCreative extends ObrirenBaseCreative implements
		View.OnClickListener {
	private ImageView iconImageView;
	private boolean initiated = false;

	public ObrirenShopCreative(final Context context, final String adDimension,
			Handler handler, ObrirenExtra extra, String appName, String imageUrl,
			String impressionUrl, String clickUrl, String redirectUrl) {
		super(context, handler, impressionUrl, clickUrl, redirectUrl);
		String[] adSize = adDimension.split("x");
		int width = Integer.parseInt(adSize[0]);
		int height = Integer.parseInt(adSize[1]);

		final LayoutParams imgLayoutParams = new LayoutParams(
				AdUtil.dip2px(context, width), AdUtil.dip2px(context, height));

		RelativeLayout iconView = new RelativeLayout(context);
		iconView.setLayoutParams(imgLayoutParams);

		int backgroundColor = extra.getBackgroundColor();
		// Background gradient from white at the top into the background
		// color
		GradientDrawable blend = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xffffffff, backgroundColor, backgroundColor,
						backgroundColor });
		ImageView blendView = new ImageView(context);
		blendView.setBackgroundDrawable(blend);

		LayoutParams blendViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		iconView.addView(blendView, blendViewParams);

		iconImageView = new ImageView(context);
		iconImageView.setImageDrawable(null);
		// An id is required so the text view's RIGHT_OF rule below can refer to this icon.
		iconImageView.setId(10);
		LayoutParams iconViewParams = new LayoutParams(AdUtil.dip2px(context, 32), AdUtil.dip2px(context, 32));
		iconViewParams.addRule(ALIGN_PARENT_TOP);
		iconViewParams.addRule(ALIGN_PARENT_BOTTOM);
		iconViewParams.addRule(CENTER_VERTICAL);
		iconViewParams.setMargins(AdUtil.dip2px(context, 5), 0, 0, 0);
		iconView.addView(iconImageView, iconViewParams);
		
		TextView iconTextView = new TextView(context);
		iconTextView.setText(appName);
		iconTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		iconTextView.setTextColor(extra.getTextColor());
		iconTextView.setPadding(AdUtil.dip2px(context, 5), 0, AdUtil.dip2px(context, 5), 0);
		LayoutParams textViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Placing the text right of the icon keeps the name from overlapping it; the text fills
		// the remaining width and height and is centred vertically by its gravity.
		textViewParams.addRule(RIGHT_OF, iconImageView.getId());
		textViewParams.addRule(ALIGN_PARENT_TOP);
		textViewParams.addRule(ALIGN_PARENT_BOTTOM);
		textViewParams.addRule(CENTER_VERTICAL);
		textViewParams.addRule(CENTER_IN_PARENT);
		iconTextView.setGravity(Gravity.CENTER_VERTICAL);
		iconView.addView(iconTextView, textViewParams);
		
		addView(iconView);

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (!ObrirenShopCreative.this.initiated) {
					ObrirenShopCreative.this.initiated = true;
					// DST_IN keeps the icon pixels drawn first and multiplies their alpha by the
					// mask's alpha, so transparent parts of the mask cut the icon away.
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));

					InputStream drawableStream = getClass()
							.getResourceAsStream(
									"/com/obriren/android/assets/ad_mask_red.png");
					Bitmap mask = BitmapFactory
							.decodeStream(drawableStream);
					try {
						drawableStream.close();
					} catch (IOException e) {
					}
					// The mask is stretched to the downloaded bitmap's size so its pixels line up
					// one-to-one with the icon drawn at (0, 0).
					mask = Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), true);

					// ARGB_8888 keeps an alpha channel, which the masked result needs.
					Bitmap imageMasked = Bitmap.createBitmap(
							bitmap.getWidth(), bitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(imageMasked);
					canvas.drawBitmap(bitmap, 0, 0, null);
					canvas.drawBitmap(mask, 0, 0, paint);

					iconImageView.setImageBitmap(imageMasked);
					// Ready is reported only after the masked icon is in place.
					reportCreativeReady();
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
