/*
 * Downloads bitmaps from URLs on a background thread with retries and hands the result to a
 * callback on the thread that started the load. loadDrawable returns the given default at once;
 * its worker thread calls loadImageFromUrl and posts the bitmap, possibly null, through a Handler.
 * RETRY_ATTEMPTS and RETRY_SLEEP_TIME_MILLIS are mutable statics shared by every load.
 */
package com.obriren.android.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public final class AsyncImageLoader {
	public static int RETRY_ATTEMPTS = 3;
	public static int RETRY_SLEEP_TIME_MILLIS = 1500;
	
	/** Image loader */
    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }
    
    /** Simple interface to load image background */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
    	return loadDrawable(imageUrl, imageCallback, null);
    }
    
    /**
     * Run asynchronously a loader of image background
     * @param imageUrl
     * @param imageCallback
     * @param imageDefault
     * @return image drawable
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, Bitmap imageDefault) {
        // The Handler binds to the calling thread's Looper, so the caller needs one, typically the
        // UI thread, where imageLoaded then runs.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        new Thread() {
            public void run() {
                Bitmap bitmap = loadImageFromUrl(imageUrl);
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
            }
        }.start();
        
        // Returned before the download finishes; the two-argument form returns null here.
        return imageDefault;
    }
    
    /**
     * Load image from the url, retrying
     * on failure
     * @param url
     * @return image bitmap (or null)
     */
    public static Bitmap loadImageFromUrl(String url) {
        Bitmap bitmap = null;
        
        int timesTried = 1;
        
        // With the defaults, three failures mean three 1500 ms pauses, about 4.5 s, before null is
        // returned, since a sleep also follows the last failure.
        while(timesTried <= RETRY_ATTEMPTS) {
	        try {
	        	InputStream stream = new URL(url).openStream();
	        	// A null result from decodeStream is not an exception, so undecodable data ends
	        	// the loop at once with a null bitmap.
	        	bitmap = BitmapFactory.decodeStream(stream);
	        	stream.close();
	        	break;
	        } catch (Exception e) {
	        	Log.w("Obriren Ad SDK", "Download for " + url + " failed (attempt " + timesTried + ")");
	            try {
					Thread.sleep(RETRY_SLEEP_TIME_MILLIS);
				} catch (InterruptedException e1) {
				}
	        }
	        timesTried++;
        }
        
        return bitmap;
    }
}
