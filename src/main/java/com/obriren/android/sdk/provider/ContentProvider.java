/*
 * Supplies content text and its language through two getters.
 */
package com.obriren.android.sdk.provider;

public interface ContentProvider {
	public String getContent();
	public String getLanguage();
}
