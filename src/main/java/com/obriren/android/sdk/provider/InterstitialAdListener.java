/*
 * Callback contract for interstitial ads; it declares the same CODE_ constants as AdListener, but
 * onFailedReceive carries no error code, only the interstitial itself.
 */
package com.obriren.android.sdk.provider;

import com.obriren.android.sdk.ObrirenAdInterstitial;

public interface InterstitialAdListener {
	public int CODE_AD_RETRIEVED = 1337;
	public int CODE_AD_UNAVAILABLE = 0;
	public int CODE_INVALID_RESPONSE = -200;
	public int CODE_ERROR_UNKNOWN = -100;
	public int CODE_ERROR_SDK_INTERNAL = -500;

	public void onSuccessfulReceive(ObrirenAdInterstitial adInterstitial);
	public void onFailedReceive(ObrirenAdInterstitial adInterstitial);
}
