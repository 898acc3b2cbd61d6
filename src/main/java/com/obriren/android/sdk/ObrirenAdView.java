package com.obriren.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.obriren.android.sdk.creative.ObrirenBaseCreative;
import com.obriren.android.sdk.creative.ObrirenRichCreative;
import com.obriren.android.sdk.creative.ObrirenShopCreative;
import com.obriren.android.sdk.creative.ObrirenTptCreative;
import com.obriren.android.sdk.provider.AdListener;
import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.DemographyDataProvider;
import com.obriren.android.sdk.provider.DemographyDefaultDataProvider;
import com.obriren.android.sdk.util.LocationManager;
import com.obriren.android.sdk.util.ObrirenAnimation;
import com.obriren.android.sdk.util.ObrirenExtra;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Base view class for the Obriren Ad SDK library. The class transparently provides
 * predetermined set of utilities needed for the ad lifecycle flow - retrieving, 
 * archiving in memory and displaying ads from the Obriren advertising server. 
 */
public abstract class ObrirenAdView extends ViewFlipper {

	private final Context context;
	private String mFormat;
	
	private final AdResponseHandler handler = new AdResponseHandler();
	private final ServerResponseHandler serverHandler = new ServerResponseHandler();
	
	private long refreshRate = 0;
	private Timer timer = null;
	private String zoneId = null;
	private boolean isTest = false;
	private boolean isGeoAware = false;
	private String adServerUrl = ObrirenUtil.AD_SERVER_URL;
	private String locale;
	private String deviceIdHash;
	private HashSet<AdListener> adListeners = new HashSet<AdListener>();
	private ContentProvider contentProvider = null;
	private DemographyDataProvider demographyProvider = new DemographyDefaultDataProvider();
	private Location lastLocation;
	private ObrirenExtra extras;
	private ObrirenBaseCreative nextCreative;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	// Transition animation types - set using setAdTransitionAnimation method
	/** No animation transition between consecutive ads */
	public static final int ANIMATION_NONE = 0;
	/** Randomly select animation type for each ad transition (fade in, slide up or down) */
	public static final int ANIMATION_RANDOM = 1;
	/** Slide ad updates up */
	public static final int ANIMATION_SLIDE_UP = 2;											
	/** Slide ad updates down */
	public static final int ANIMATION_SLIDE_DOWN = 3;
	/** Fade ad updates in */
	public static final int ANIMATION_FADE_IN = 4;
	
	
	/**
	 * Responsible for handling all asynchronous callbacks from class instances
	 */
	private class AdResponseHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			
	        try {   
		        switch (msg.what) {
			        case ObrirenBaseCreative.HANDLER_ON_CREATIVE_LOADED_ID:										        	

		        		setVisibility(View.VISIBLE);
		        		addView(nextCreative);
		        		showNext();
		        		if (getChildCount() > 3) {
			        		// Drop old views once more than 3 are attached
			        		for (int i = 0; i < getChildCount(); i++) {
			        			removeViewAt(0);
			        		}
		        		}
		        		
		        		// Notify and feed listeners objects
		        		for (AdListener listener : new HashSet<AdListener>(adListeners)) {
		        			if (listener != null) {
		        				listener.onSuccessfulLoad(ObrirenAdView.this);
		        			}
		        		}
		        		break;
			      }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	dispatchFailure(AdListener.CODE_ERROR_SDK_INTERNAL);
	        	Log.w("Obriren Ad SDK", "Failed to attach creative to ad view holder");
	        }
		}
	};
	
	
	/**
	 * Responsible for querying the ad server for new offers while
	 * passing on any available Demography and Content data to it
	 */
	private class AdLoader extends TimerTask implements Runnable {
			
		public void run() {
			
			try {
				
				if (zoneId == null || zoneId.length() == 0) {
					throw new Exception("Missing required zone_id parameter");
				}
				
				// Build up ad server request params
				StringBuffer data = new StringBuffer(adServerUrl);
				data.append("?sdkid=").append(URLEncoder.encode("android", "UTF-8"));
				data.append("&sdkver=").append(ObrirenUtil.SDK_VERSION);
				data.append("&d_os=").append(URLEncoder.encode("android", "UTF-8"));
				data.append("&d_os_ver=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
				data.append("&d_bn=").append(URLEncoder.encode(ObrirenUtil.getManufacturer(), "UTF-8"));
				data.append("&d_mn=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
				data.append("&d_res=").append(URLEncoder.encode(Integer.toString(screenWidth) + "x" + Integer.toString(screenHeight), "UTF-8"));
				data.append("&did=").append(URLEncoder.encode(deviceIdHash, "UTF-8"));
				data.append("&zid=").append(URLEncoder.encode(zoneId, "UTF-8"));
				data.append("&format=").append(URLEncoder.encode(mFormat, "UTF-8"));
				data.append("&loc=").append(URLEncoder.encode(locale, "UTF-8"));
				data.append("&rtype=").append("inline");
				data.append("&fh=").append("1");
				
				if (isTest) {
					data.append("&test=").append("1");
				}
																				
				// Supply available geo location setting to query fetcher
				if (lastLocation != null) {
					data.append("&geo_lat=").append(URLEncoder.encode(Double.toString(lastLocation.getLatitude()), "UTF-8"));
					data.append("&geo_lng=").append(URLEncoder.encode(Double.toString(lastLocation.getLongitude()), "UTF-8"));
					data.append("&geo_acc=").append(URLEncoder.encode(Double.toString(lastLocation.getAccuracy()), "UTF-8"));
				}

				// Read available demography data from provider object (not mandatory!)
				if (demographyProvider.getGender() > -1) {
					data.append("&dd_gnd=").append(URLEncoder.encode(Integer.toString(demographyProvider.getGender()), "UTF-8"));
				}
				if (demographyProvider.getAge() > -1) {
					data.append("&dd_age=").append(URLEncoder.encode(Integer.toString(demographyProvider.getAge()), "UTF-8"));	
				}
				if (demographyProvider.getHouseholdSize() > -1) {
					data.append("&dd_hhs=").append(URLEncoder.encode(Integer.toString(demographyProvider.getHouseholdSize()), "UTF-8"));
				}
				if (demographyProvider.getInfants() > -1) {
					data.append("&dd_inf=").append(URLEncoder.encode(Integer.toString(demographyProvider.getInfants()), "UTF-8"));
				}
				if (demographyProvider.getSchoolChildren() > -1) {
					data.append("&dd_sch=").append(URLEncoder.encode(Integer.toString(demographyProvider.getSchoolChildren()), "UTF-8"));
				}
				if (demographyProvider.getYoungAdults() > -1) {	
					data.append("&dd_yth=").append(URLEncoder.encode(Integer.toString(demographyProvider.getYoungAdults()), "UTF-8"));
				}
				if (demographyProvider.getMainIncomeEarnerInHousehold() > -1) {	
					data.append("&dd_mnc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getMainIncomeEarnerInHousehold()), "UTF-8"));
				}
				if (demographyProvider.getResponsibleForHousehold() > -1) {	
					data.append("&dd_hsh=").append(URLEncoder.encode(Integer.toString(demographyProvider.getResponsibleForHousehold()), "UTF-8"));
				}
				if (demographyProvider.getLevelOfEducation() > -1) {
					data.append("&dd_edc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getLevelOfEducation()), "UTF-8"));
				}
				if (demographyProvider.getEmploymentStatus() > -1) {
					data.append("&dd_emp=").append(URLEncoder.encode(Integer.toString(demographyProvider.getEmploymentStatus()), "UTF-8"));
				}
				if (demographyProvider.getPersonalIncome() > -1) {
					data.append("&dd_inc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getPersonalIncome()), "UTF-8"));
				}
				if (demographyProvider.getHouseholdIncome() > -1) {
					data.append("&dd_hin=").append(URLEncoder.encode(Integer.toString(demographyProvider.getHouseholdIncome()), "UTF-8"));
				}
				
				// Fetch & append custom parameters
				try {
					Iterator<String> keyIterator = ((DemographyDefaultDataProvider)demographyProvider).customParams.keySet().iterator();
					while (keyIterator.hasNext()){
						String key = keyIterator.next();
						String value = ((DemographyDefaultDataProvider)demographyProvider).customParams.get(key);
						if (key != null && key.length() > 0 && value != null && value.length() > 0) {
							data.append("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
						}
					}
				} catch (Exception e) {
					Log.w("Obriren Ad SDK", "Failed to append custom demography parameter/s");
				}
				
				// Read available content data (not mandatory!)
				if (contentProvider != null) {
					if (contentProvider.getContent() != null) {
						String cnt = contentProvider.getContent();
						if (cnt.length() > 500) {
							// Trim long content to keep the request short
							cnt = cnt.substring(0, 500);
						}
						data.append("&cn=").append(URLEncoder.encode(cnt, "UTF-8"));
					}
					if (contentProvider.getLanguage() != null) {				
						if (contentProvider.getLanguage().length() == 2) {
							// i.e. two-letter language code
							data.append("&lng=").append(URLEncoder.encode(contentProvider.getLanguage(), "UTF-8"));
						} else {
							Log.w("Obriren Ad SDK", "Language code must be 2 chars long: " + contentProvider.getLanguage());
						}
					}
				}
				
				Log.d("Obriren Ad SDK", data.toString());
				
				// Create a new HttpClient and GET request
		        HttpGet httpGet = new HttpGet(data.toString());
		        
		        HttpParams httpParameters = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		        HttpClient httpclient = new DefaultHttpClient(httpParameters);
	        
		        //Execute HTTP Get Request
		        HttpResponse response = httpclient.execute(httpGet);
				
		        // Enforce 200 Successful status code check
		        if(response.getStatusLine().getStatusCode() == 200) {
		        	
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						
					    InputStream instream = entity.getContent();
		
					    // Read response data 
					    String out = ObrirenUtil.convertStreamToString(instream);
					    httpclient.getConnectionManager().shutdown();
					
					    // Dispatch success message
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("type", "success");
						bundle.putString("response", out);
						msg.setData(bundle);
						serverHandler.sendMessage(msg);
						
					    return;
					}
		        } else {		          
		        	httpclient.getConnectionManager().shutdown();
		        	throw new Exception("Response status code not 200 OK");
		        }
		        
			} catch (Exception e) {
				Log.e("Obriren Ad SDK", "Failed to query ad server with message: " + e.getMessage());
			}
			
			dispatchFailure(AdListener.CODE_INVALID_RESPONSE);
		}
	}
	
	
	/**
	 * Responsible for processing and deploying results from ad server 
	 * into new {@link ObrirenBaseCreative} ready for attachment to the current UI.  
	 */
	private class ServerResponseHandler extends Handler {		
		
		@Override
		public void handleMessage(Message msg) {
		  
			String messageType = msg.getData().getString("type");
		   
		    if (messageType.equals("success")) {
		    	
        		try {
        			
        			JSONObject root = new JSONObject(msg.getData().getString("response"));
        			
        			if (root.getInt("status") == AdListener.CODE_AD_RETRIEVED) {
        				        				
        				// Store & apply inbound extra params if available
        				ObrirenUtil.storeExtras(context, zoneId, root.getJSONObject("extra").toString());   				       				
        				applyExtras();

        				// Initialize the respective creative
        				if (root.getString("ad_type").equals("rich")) {
        					nextCreative = new ObrirenRichCreative(context, mFormat, handler, root.getString("image_url"), root.getString("impression_url"), root.getString("click_url"), root.getString("redirect_url"));
        				} else if (root.getString("ad_type").equals("shop")) {
        					nextCreative = new ObrirenShopCreative(context, mFormat, handler, extras, root.getString("content"), root.getString("image_url"), root.getString("impression_url"), root.getString("click_url"), root.getString("redirect_url"));
        				} else if (root.getString("ad_type").equals("tpt") || root.getString("ad_type").equals("ms")) {
        					nextCreative = new ObrirenTptCreative(context, mFormat, handler, root.getString("content"), root.getString("impression_url"));
        				} else {
        					throw new Exception("Unknown creative type: " + root.getString("ad_type"));
        				}
        				
        				Log.i("Obriren Ad SDK", "Successfully retrieved creative data for zone: " + zoneId);
        				
        			} else {
        				
        				onFailure(root.getInt("status"));

        			}

        		} catch (Exception e) {
        			
        			onFailure(AdListener.CODE_ERROR_UNKNOWN);
        		}
		      
		    } else if (messageType.equals("failure")) {
		    	
		    	onFailure(msg.getData().getInt("status"));
		    }
		}
		
		private void onFailure(int errorCode) {
			
			// Notify and feed listeners objects
    		for (AdListener listener : new HashSet<AdListener>(adListeners)) {
    			if (listener != null) {
    				listener.onFailedLoad(ObrirenAdView.this, errorCode);
    			}
    		}
    		
    		Log.w("Obriren Ad SDK", "Failed to retrieve creative data with status code: " + errorCode + " for zone: " + zoneId);
		}
	}
	
	
	/**
	 * Overwrites local fields with any inbound extra information set
	 * 
	 * @see ObrirenExtra
	 */
	private void applyExtras() {				
			
		try {
			extras = new ObrirenExtra(ObrirenUtil.getStoredExtras(context, zoneId));
			setAdTransitionAnimation(extras.getAnimationTransition());
			if (extras.getRefreshTime() != refreshRate) {
				setRefreshIntervalMillis(extras.getRefreshTime());
			}				
		} catch (Exception e) {
			Log.e("Obriren Ad SDK", "Extra params failed to apply - will use defaults");
		}				
	}
	
	
	/**
	 * Use extended class and set mandatory values on super to perform
	 * subsequent ad requests
	 * 
	 * @param context - The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param format - Ad size or format for this specific ad object
	 */
	public ObrirenAdView(Context context, String format) {
		this(context, format, null);
	}
	
	
	/**
	 * Use extended class and set mandatory values on super to perform
	 * subsequent ad requests
	 * 
	 * @param context - The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param format - Ad size or format for this specific ad object
	 * @param attrs - It is expected a valid zoneId is set as xml argument
	 */
	public ObrirenAdView(Context context, String format, AttributeSet attrs) {
		
		super(context, attrs);
		this.context = context;
		mFormat = format;
		
		if (attrs != null) {    		
			
			try {
				String backgroundColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
				if (backgroundColor == null || backgroundColor.length() == 0) {
					// Apply transparent background by default
					setBackgroundColor(getResources().getColor(android.R.color.transparent));
				} else {
					setBackgroundColor(Color.parseColor(backgroundColor));
				}
			} catch (Exception e) {
				Log.w("Obriren Ad SDK", "Background can only be a valid color.");
			}
					        	
        	String xmlns = "http://schemas.android.com/apk/res/" +  context.getPackageName();
        	
        	setZoneId(attrs.getAttributeValue(xmlns, "zoneId"));
        	
    		if (TextUtils.isEmpty(mFormat)) {
    			mFormat = attrs.getAttributeValue(xmlns, "adFormat");
    		}
    	}  
    	
    	if (TextUtils.isEmpty(mFormat)) {
    		Log.e("Obriren Ad SDK", "AdFormat is required and has not been set!");
    	}
		
		initialize();
	}
	
	
	/**
	 * Initialize basic objects and fields
	 */
	private void initialize() {
		
		// Assign any inbound extra parameters, if available, or apply defaults for 
		// ad view appearance and behavior configuration
		applyExtras();
		
		// Read device locale
		locale = Locale.getDefault().toString();
		deviceIdHash = ObrirenUtil.getDeviceId(context);
		
		try {
			// Optional - check for applied Test Mode flag
			isTest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("com.obriren.TEST_MODE", false);
			if (isTest) {
				Log.w("Obriren Ad SDK", "*** TEST MODE enabled! Don't forget to disable it before publishing your application!");
			}
			} catch (Exception e) { }

		try {
			// Optional - the ad server's address
			String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.obriren.AD_SERVER_URL");
			if (url != null) {
				adServerUrl = url;
			}
		} catch (Exception e) { }

		try {
			// Optional - check for GEO awareness flag
			isGeoAware = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("com.obriren.GEO_AWARE", false);
		} catch (Exception e) { }
		
		// Pull updated location data
		if (isGeoAware) {
			lastLocation = LocationManager.getInstance(context).getLastLocation();
		}
		
		setPadding(0, 0, 0, 0);
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
			
	
	/**
	 * Set a specific ContentProvider implementation for the ad view.
	 */
	public void setContentProvider(ContentProvider cp) {
		contentProvider = cp;
	}
	
	
	/**
	 * Detach the current ContentProvider implementation from the ad view.
	 */
	public void removeContentProvider() {
		contentProvider = null;
	}
	
	
	/**
	 * Add AdListener object to be dispatched when ad events occur (i.e. successful ad load)
	 */
	public boolean addAdListener(AdListener listener) {
	
		if (listener == null) return false;
		
		return adListeners.add(listener);
	}
	
	
	/**
	 * Remove existing AdListener instance
	 */
	public boolean removeAdListener(AdListener listener) {
		
		return adListeners.remove(listener);
	}
	
	
	/**
	 * Set a specific DemographyDataProvider implementation for the ad view.
	 */
	public void setDemographyDataProvider(DemographyDataProvider dp) {
		demographyProvider = dp;
	}
	
	
	/**
	 * Detach any previously attached DemographyDataProvider implementation 
	 * and revert to default, empty behavior.
	 */
	public void removeDemographyDataProvider() {
		demographyProvider = new DemographyDefaultDataProvider();
	}
		
	
	/**
	 * Set ad refresh rate in milliseconds. Positive values below 15 seconds are raised to 15 seconds.
	 * @param ms - Ad refresh rate in milliseconds
	 */
	private void setRefreshIntervalMillis(long ms) {
		
		if (ms == refreshRate) return;
		long previousRate = refreshRate;
		
		// Non-positive values disable automatic refreshing
		if (ms <= 0) {
			refreshRate = 0;
			Log.i("Obriren Ad SDK", "Automatic ad refreshing disabled");
		} else {
			// Limit ad refresh rate to every 15 seconds, if below that value
			refreshRate = Math.max(15 * 1000, ms);
			Log.i("Obriren Ad SDK", "Refresh rate set: " + Integer.toString((int)refreshRate/1000) + " seconds");
		}
		
		// A running timer, or a view on screen, fetches at the new rate from the next refresh on
		if (refreshRate != previousRate && (isTimerRunning() || getWindowVisibility() == View.VISIBLE)) {
			stopFetchAdRequestTimer();
			if (refreshRate > 0) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new AdLoader(), refreshRate, refreshRate);
			}
		}
	}
	
	
	/**
	 * Set Obriren Zone ID
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	
	
	/**
	 * Apply the in and out animations of the given transition type to the view flipper.
	 * 
	 * @param animType - {@link ObrirenAdView#ANIMATION_NONE}, {@link ObrirenAdView#ANIMATION_RANDOM}, {@link ObrirenAdView#ANIMATION_SLIDE_UP}, {@link ObrirenAdView#ANIMATION_SLIDE_DOWN} or {@link ObrirenAdView#ANIMATION_FADE_IN}
	 */
	private void setAdTransitionAnimation(int animType) {
		
		// Set transition animation for ad updates
		switch (animType) {						
			case ANIMATION_NONE:
				setInAnimation(null);
				setOutAnimation(null);
				break;
			case ANIMATION_RANDOM:
				int min = ANIMATION_SLIDE_UP;
				int max = ANIMATION_FADE_IN;
				Random randomizer = new Random(System.currentTimeMillis());
	            int randomType = randomizer.nextInt(max-min+1) + min;	            
	            setAdTransitionAnimation(randomType);
				break;
			case ANIMATION_FADE_IN:
				setInAnimation(ObrirenAnimation.fadeIn());
            	setOutAnimation(ObrirenAnimation.fadeOut());
				break;
			case ANIMATION_SLIDE_DOWN:
				setInAnimation(ObrirenAnimation.inFromTopAnimation());
	        	setOutAnimation(ObrirenAnimation.outToBottomAnimation());
				break;
			case ANIMATION_SLIDE_UP:
				setInAnimation(ObrirenAnimation.inFromBottomAnimation());
	        	setOutAnimation(ObrirenAnimation.outToTopAnimation());
				break;
		}
	}
	
	
	/**
	 * Set current ad to be transitioned with no animating effects.
	 */
	public void removeAdTransitionAnimation() {
		
		// Remove animation
		setAdTransitionAnimation(ANIMATION_NONE);
	}
	
	
	/**
	 * Generate and dispatch error message
	 * 
	 * @param errorCode
	 */
	private void dispatchFailure(int errorCode) {
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", "failure");
		bundle.putInt("status", errorCode);
		msg.setData(bundle);
		serverHandler.sendMessage(msg);
	}
	
	
	/**
	 * Declare if timer is running or not
	 * 
	 * @see Timer
	 * @see TimerTask
	 */
	private boolean isTimerRunning() {
		return (timer != null);
	}
	
	
	/**
	 * Start periodic ad fetching, or fetch a single ad when no refresh rate is set.
	 * 
	 * @see Timer
	 * @see TimerTask
	 */
	public void startFetchAdRequestTimer() {
		
		if (refreshRate <= 0) {
			// Non-periodic ad fetching - will retrieve a single ad creative only, off the main thread
			new Thread(new AdLoader()).start();
		} else if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new AdLoader(), 0, refreshRate);
			Log.i("Obriren Ad SDK", "Ad fetching timer enabled for zone: " + zoneId);
		}
	}
	
	
	/**
	 * Stop any running ad fetch timers.
	 * 
	 * @see Timer
	 * @see TimerTask
	 */
	public void stopFetchAdRequestTimer() {
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			Log.i("Obriren Ad SDK", "Ad fetching timer disabled for zone: " + zoneId);
		}
	}
	
	
	/**
	 * Set ad refresh rate in seconds.
	 * @param seconds - Ad refresh rate in seconds
	 */
	protected void setRefreshRate(int seconds) {
		
		refreshRate = (seconds * 1000);
	}
	
	
	/**
	 * Enable/disable automatic (timer based) ad fetches whenever visibility state changes.
	 */
	@Override 
	protected void onWindowVisibilityChanged (int visibility) {
		
		if (visibility == View.VISIBLE) {
			if (!isTimerRunning()) {
				startFetchAdRequestTimer();
			}
		} else {
			stopFetchAdRequestTimer();
		}
		
		return;
	}
	
	
	/**
	 * Stops flipping when ViewFlipper throws an IllegalArgumentException on detach.
	 */
	@Override
	protected void onDetachedFromWindow() {
	     try {
	    	 super.onDetachedFromWindow();
	     } catch (IllegalArgumentException e) {
	         stopFlipping();
	     }
    }
}
