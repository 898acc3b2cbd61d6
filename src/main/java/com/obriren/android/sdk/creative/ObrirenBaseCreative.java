/*
 * Provides the shared behaviour of an ad view. It keeps the impression, click and redirect
 * addresses given at construction. The first time its window becomes visible, it fires an HTTP GET
 * to the impression address on a background thread. It also gives subclasses helpers to fire the
 * click GET, to route a tapped address to the browser or dialer, and to tell the supplied Handler
 * that the creative has loaded. Subclasses build their content in their constructors and call
 * reportCreativeReady once it is usable, and the reports ignore the server's reply.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.obriren.android.sdk.util.AdUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ObrirenBaseCreative extends RelativeLayout {
	public String redirectUrl;
	protected Context context;
	private String impressionUrl;
	private String clickUrl;
	/**
	 * Set before the request thread starts, so later visibility changes skip the report even if
	 * that request fails.
	 */
	private boolean impressionReported = false;
	private Handler handler;
	/**
	 * Value put in Message.what by reportCreativeReady so the owner's Handler can tell this
	 * message apart from others.
	 */
	public static final int HANDLER_ON_CREATIVE_LOADED_ID = 1337;
	public ObrirenBaseCreative(Context context, Handler handler, String impressionUrl, String clickUrl, String redirectUrl) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.impressionUrl = impressionUrl;
		this.clickUrl = clickUrl;
		this.redirectUrl = redirectUrl;
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			// Report the impression only once, the first time the ad
			// becomes visible
			if (!impressionReported) {
				impressionReported = true;
				// The GET runs on a new thread because this callback arrives on the UI thread;
				// failures are only logged and never retried.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Log.i("Obriren Ad SDK", "Ad impression reported");
							DefaultHttpClient httpclient = new DefaultHttpClient();
							HttpGet httpget = new HttpGet(impressionUrl);
							httpclient.execute(httpget);
							httpclient.getConnectionManager().shutdown();
						} catch (ClientProtocolException e) {
							Log.e("Obriren Ad SDK",
									"Caught ClientProtocolException in countImpressionThreaded()",
									e);
						} catch (IOException e) {
							Log.e("Obriren Ad SDK",
									"Caught IOException in countImpressionThreaded()",
									e);
						}
					}
				};
				thread.start();
			}
		}
	}

	protected void reportClick() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Log.i("Obriren Ad SDK", "Ad click reported");
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(clickUrl);
					httpclient.execute(httpget);
					httpclient.getConnectionManager().shutdown();
				} catch (ClientProtocolException e) {
					Log.e("Obriren Ad SDK",
							"Caught ClientProtocolException in countClickThreaded()",
							e);
				} catch (IOException e) {
					Log.e("Obriren Ad SDK",
							"Caught IOException in countClickThreaded()", e);
				}
			}
		};
		thread.start();
	}

	protected boolean onBannerClickAction(String url) {
		Uri u = Uri.parse(url);
		String scheme = u.getScheme();

		if (scheme != null) {
			scheme = scheme.toLowerCase().trim();
		}
		if (scheme != null && scheme.indexOf("http") > -1) {
			return AdUtil.openUrlInInternalBrowser(context, u);
		} else if (scheme != null && scheme.equals("tel")) {
			return AdUtil.makeCall(context, u);
		} else {
			return false;
		}
	}
	
	protected void reportCreativeReady() {
		Message msg = new Message();
		msg.what = HANDLER_ON_CREATIVE_LOADED_ID;
		// The message is delivered on the handler's own thread, so subclasses may call this from
		// any thread.
		handler.sendMessage(msg);
	}
}
