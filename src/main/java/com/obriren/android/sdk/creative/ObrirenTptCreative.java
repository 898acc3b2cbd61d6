/*
 * Renders an HTML ad, supplied as a string, in a fixed-size WebView centred in the view.
 * JavaScript is on, while zoom, scroll bars, focus, plugins, pop-up windows and saved form data
 * and passwords are off. The first finished page load reports the creative ready. Every navigation
 * the page attempts is passed to the base class's click handler instead of loading in the WebView.
 * Only the impression address is kept; the click and redirect addresses are null.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obriren.android.sdk.util.AdUtil;

public final class ObrirenTptCreative extends ObrirenBaseCreative {
	private final WebView webView;
	private boolean initiated = false;
	
	public ObrirenTptCreative(final Context context, final String adDimension,
			Handler handler, String htmlCode, String impressionUrl) {
		super(context, handler, impressionUrl, null, null);
		String[] adSize = adDimension.split("x");
		int width = Integer.parseInt(adSize[0]);
		int height = Integer.parseInt(adSize[1]);

		final LayoutParams webViewLayoutParams = new LayoutParams(
				AdUtil.dip2px(context, width), AdUtil.dip2px(context, height));
		webViewLayoutParams.addRule(CENTER_IN_PARENT);
		webView = new WebView(context);
		webView.setLayoutParams(webViewLayoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginsEnabled(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollContainer(false);
		webView.setFocusable(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example on redirects, so the flag
				// limits the ready report to the first.
				if (!ObrirenTptCreative.this.initiated) {
					ObrirenTptCreative.this.initiated = true;
					reportCreativeReady();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				onBannerClickAction(url);
				// Returning true stops the WebView from loading the address itself, whether or not
				// onBannerClickAction handled it.
				return true;
			}
		});
		// With a null base URL and the text/html type, the markup is rendered directly from the
		// string as UTF-8.
		webView.loadDataWithBaseURL(null, htmlCode, "text/html", "UTF-8", null);
		addView(webView);
	}
}
