/*
 * Shared helpers for the SDK: platform constants, a persistent hashed device identifier, per-zone
 * extras storage, drawable builders, and stream and hex conversion. The identifier and the extras
 * live in one private SharedPreferences file, under the key GUID and under keys built as EXTRA_
 * plus a zone id. getDeviceId reads the stored value first and only on a miss derives, hashes and
 * stores a new one, so it relies on hash, convertToHex and setGUID together.
 */
package com.obriren.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class ObrirenUtil {
    public final static int SDK_VERSION = 100;
	public final static String SDK_PLATFORM = "android";
	public static final int ANDROID_API_LEVEL;
	public static final boolean DEBUG = true;
	public static final String AD_SERVER_URL = "https://a.mobile.adserver.example/get";
	public static final String TAG = "Obriren Ad SDK";
	
	private static final String TAG_PREFERENCES = "TBA_STORAGE";

	static {
		int apiLevel;
		try {
			// SDK_INT is looked up by reflection at runtime; if the lookup fails, the older string
			// field SDK is parsed instead.
			apiLevel = Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e) {
			apiLevel = Integer.parseInt(Build.VERSION.SDK);
		}
		ANDROID_API_LEVEL = apiLevel;
	}
	
    /** Store UUID. */
    public static void setGUID(Context context, String guid){
    	SharedPreferences guidStore = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
		// Save user preferences
		SharedPreferences.Editor guidEditor = guidStore.edit();
		guidEditor.putString("GUID", guid);
		// commit blocks until the write completes; its boolean result is ignored.
		guidEditor.commit();
    }
    
    /** Get UUID. */
    public static String getGUID(Context context){
    	SharedPreferences guidStore = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
		// Load user preferences
		return guidStore.getString("GUID", null);
    }
    
    /** Get hashed UUID. */
    public static String getDeviceId(Context context){
    	String deviceID = getGUID(context);
    	
    	// An empty or missing stored value triggers derivation: the platform ANDROID_ID, or a
    	// random UUID when that is empty or the lookup throws.
    	if (TextUtils.isEmpty(deviceID)) {
    		// Create ID if it doesn't exists
            try {
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
                if(TextUtils.isEmpty(deviceID)){
                	throw new Exception("Invalid UUID");
                }
            } catch (Exception e) {
                deviceID = UUID.randomUUID().toString();
            }
            
            // Only the hash is persisted, so later calls return it directly without hashing again.
            deviceID = hash(deviceID);
            setGUID(context, deviceID);
        }
    	
    	return deviceID;
    }

    /** @return Manufacturer Name. */
	public static String getManufacturer() {
		
	    String result = "Android";
	    try {
	        // Read by reflection; any failure keeps the default "Android".
	        result = Build.class.getField("MANUFACTURER").get(null).toString();

	    } catch (Exception e) {
	    }
	    return result;
	}
	
	/**
	 * Appends a fixed suffix, digests the bytes in the platform default charset with MD5 and
	 * returns 32 lowercase hex characters for the 16-byte digest; if MD5 is unavailable the input
	 * comes back unchanged.
	 */
	public static String hash(String in){
		String out = in;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer deviceIDString = new StringBuffer(in);
			deviceIDString.append("salties");
			
			byte[] digest = md.digest(deviceIDString.toString().getBytes());  

			out = convertToHex(digest);
		} catch(NoSuchAlgorithmException e) {
			
		}
		return out;
	}
	
	/** Get resource image. */
    public static Drawable getDrawable(Context context, String imgName){
    	Drawable drawable = null;
    	
    	try {
		    // An absolute class-path resource found through the context's class, not an Android
		    // resource; any exception is printed and null is returned unless the drawable was
		    // already built.
		    InputStream stream = context.getClass().getResourceAsStream("/com/obriren/android/assets/" + imgName);
		    drawable = new BitmapDrawable(stream);
		    stream.close();
		}
		catch(Exception ex) {
		    ex.printStackTrace();
		}
    	return drawable;
    }
    
    /** Get gradient drawable. */
    public static GradientDrawable getGradientDrawable(int colorStart, int colorEnd){
    	// Colors run from colorStart at the top to colorEnd at the bottom.
    	GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {colorStart, colorEnd});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setDither(true);
        
        return gd;
    }
    
    /**
     * Convert input stream to a string
     * @param is
     * @return string (or null)
     */
    public static String convertStreamToString(InputStream is){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        String line = null;
        StringBuilder sb = new StringBuilder();

        // The stream is always closed; a read error or a close error makes the method return null
        // instead of partial text.
        try {
            while ((line = reader.readLine()) != null) {
                // Every line gets a newline after it, so input lacking a final newline gains one
                // and CR LF pairs come back as LF.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "Caught IOException in convertStreamToString()", e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }
        return sb.toString();
	}
    
    /**
     * Convert bytes into hex strings
     * @param data
     * @return lowercase hex string of the bytes
     */
    public static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
            // Shift and mask isolate the high nibble even for negative bytes, which widen with
            // sign bits; the do-while runs exactly twice, high nibble then low, so a byte 0xAF
            // yields 10 then 15, giving "af".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 
    
    /**
     * Store extras json string (if any).
     * @param context
     * @param zoneId
     * @param extras
     */
    public static void storeExtras(Context context, String zoneId, String extras) {
    	// A null zone id stores nothing; the string goes under EXTRA_ plus the zone id, the same
    	// key getStoredExtras reads.
    	if(zoneId != null){
			SharedPreferences settings = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putString("EXTRA_" + zoneId, extras);
			settingsEditor.commit();
		}
    }
    
    /**
     * Get extras json string (if any).
     * 
     * @param context
     * @param zoneId
     * @return extras or null
     */
    public static String getStoredExtras(Context context, String zoneId) {
    	SharedPreferences settings = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
    	// Returns null when nothing has been stored for that zone.
    	return settings.getString("EXTRA_" + zoneId, null);
    }
}
