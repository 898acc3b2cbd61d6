/*
 * Fetches a fullscreen HTML ad from an ad server and opens it through BrowserActivity, reporting
 * one impression per loaded ad. The constructor gathers device, screen, locale and manifest
 * meta-data settings. loadAd starts LoadAdTask, whose background step builds a query URL from
 * those fields plus the optional location, demographic and content providers, runs an HTTP GET and
 * stores the JSON reply's HTML and impression URL. The task's UI-thread steps keep the isLoading,
 * isReady and impressionReported flags and notify listeners. show returns false until a load has
 * succeeded.
 */
package com.obriren.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.DemographyDataProvider;
import com.obriren.android.sdk.provider.DemographyDefaultDataProvider;
import com.obriren.android.sdk.provider.InterstitialAdListener;
import com.obriren.android.sdk.util.LocationManager;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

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
 * Creates fullscreen interstitial ads.
 */
public class ObrirenAdInterstitial {
	/**
	 * Sent unchanged as the format query parameter on every request.
	 */
	private final String format = "320x50";
	private Context context;
	private String zoneId = null;
	private String locale;
	private String deviceIdHash;
	/**
	 * Set only in the constructor, and only when GEO_AWARE meta-data is true; otherwise it stays
	 * null and the geo parameters are left out of every request.
	 */
	private Location lastLocation;
	private boolean isGeoAware;
	/**
	 * The screen size is read once in the constructor and sent as d_res, e.g. a 720 by 1280
	 * display gives "720x1280".
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean isTest = false;
	/**
	 * Replaced in the constructor when the manifest meta-data holds com.obriren.AD_SERVER_URL.
	 */
	private String adServerUrl = ObrirenUtil.AD_SERVER_URL;

	private ContentProvider contentProvider = null;
	/**
	 * Being a set, a listener registered twice is still notified once per load.
	 */
	private HashSet<InterstitialAdListener> adListeners = new HashSet<InterstitialAdListener>();
	/**
	 * removeDemographyDataProvider installs a fresh default instead of null, so the demographic
	 * checks in the request builder have a provider to call.
	 */
	private DemographyDataProvider demographyProvider = new DemographyDefaultDataProvider();

	/**
	 * Both flags are written in the task's onPreExecute and onPostExecute; isReady is false from
	 * the start of every load until that load succeeds.
	 */
	private boolean isReady = false;
	private boolean isLoading = false;

	/**
	 * Filled by the background step from the server's JSON; after a failed reload these keep the
	 * old values, but isReady stays false, so show ignores them.
	 */
	private String htmlAdContent = null;
	private String impUrl = null;
	/**
	 * Cleared at the start of every load, so each newly loaded ad reports its impression once,
	 * however often it is shown.
	 */
	private boolean impressionReported = false;

	/**
	 * Each of the three meta-data reads below sits in its own try block, so a failure in one
	 * leaves the fields it would set at their defaults and does not skip the others.
	 */
	public ObrirenAdInterstitial(Context context, String zoneId) {
		this.isGeoAware = false;
		this.context = context;
		this.zoneId = zoneId;
		// Locale.toString gives a form such as "en_US", sent as the loc parameter.
		this.locale = Locale.getDefault().toString();
		this.deviceIdHash = ObrirenUtil.getDeviceId(context);
		Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.screenWidth = d.getWidth();
		this.screenHeight = d.getHeight();

		try {
			final ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the application has no meta-data bundle, this throws, the exception is swallowed,
			// and isTest keeps its initial value of false, as with a bundle but no key.
			this.isTest = ai.metaData.getBoolean("com.obriren.TEST_MODE",
					false);
			if (this.isTest) {
				Log.w("Obriren Ad SDK",
						"*** TEST MODE enabled! Don't forget to disable it before publishing your application!");
			}
		} catch (Exception e) {
		}

		try {
			final ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// getString returns null when the key is absent, and the null check then keeps the
			// default server URL.
			final String url = ai.metaData.getString("com.obriren.AD_SERVER_URL");
			if (url != null) {
				this.adServerUrl = url;
			}
		} catch (Exception e) {
		}

		try {
			final ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			this.isGeoAware = ai.metaData.getBoolean("com.obriren.GEO_AWARE",
					false);
		} catch (Exception e) {
		}

		// The location is read only here, so every later load reuses this one fix.
		if (this.isGeoAware) {
			lastLocation = LocationManager.getInstance(context)
					.getLastLocation();
		}
	}

	/**
	 * Sets a provider whose content and language are sent with ad requests
	 * for better ad targeting.
	 * 
	 * @param contentProvider
	 */
	public void setContentProvider(ContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void removeContentProvider() {
		this.contentProvider = null;
	}

	/**
	 * Get notified about an ad being loaded by implementing this listener and
	 * attaching it to the interstitial
	 * 
	 * @param adListener
	 * @return true if the listener was added
	 */
	public boolean addAdListener(InterstitialAdListener adListener) {
		if (adListener == null) {
			return false;
		}
		// HashSet.add returns false when the listener is already registered.
		return this.adListeners.add(adListener);
	}

	/**
	 * Returns false when the listener was not registered.
	 */
	public boolean removeAdListener(InterstitialAdListener adListener) {
		return this.adListeners.remove(adListener);
	}

	/**
	 * Sets the provider of the demographic data sent with ad requests.
	 * 
	 * @param demographyProvider
	 */
	public void setDemographyDataProvider(
			DemographyDataProvider demographyProvider) {
		this.demographyProvider = demographyProvider;
	}

	public void removeDemographyDataProvider() {
		this.demographyProvider = new DemographyDefaultDataProvider();
	}

	/**
	 * Tells the interstitial to load an ad
	 */
	public void loadAd() {
		// AsyncTask runs onPreExecute on the calling thread before execute returns, so isLoading
		// is already true if loadAd is called again right away and no second request starts.
		if (!this.isLoading) {
			new LoadAdTask().execute();
		}
	}
	
	/**
	 * Ready-to-show ads will return true
	 * 
	 * @return whether an ad is loaded
	 */
	public boolean isReady() {
		return this.isReady;
	}
	
	/**
	 * Displays the interstitial window immediately
	 */
	public boolean show(){
		// False until a load succeeds, and again from the start of each new load until it
		// finishes.
		if(!isReady()){
			return false;
		}
		// The launch result decides both the return value and whether an impression is reported.
		boolean success = BrowserActivity.launchInterstitialWebView(context, htmlAdContent);
		// Checking and setting the flag here means repeated show calls on the same ad open it
		// again without reporting again.
		if(success && !impressionReported){
			this.impressionReported = true;
			// The impression GET runs on its own thread so the network call stays off the caller's
			// thread; a failure is only logged and, since the flag is already set, is not retried.
			Thread reportThread = new Thread(){
				@Override
				public void run(){
					try{
						Log.i("Obriren Ad SDK", "Ad impression reported");
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(ObrirenAdInterstitial.this.impUrl);
						httpClient.execute(httpGet);
						httpClient.getConnectionManager().shutdown();
					}catch(Exception ex){
						Log.e("Obriren Ad SDK", "Failed to report ad impression", ex);
					}
				}
			};
			reportThread.start();
		}
		return success;
	}

	/**
	 * ASyncTask to fetch the ad
	 * 
	 */
	private class LoadAdTask extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			ObrirenAdInterstitial.this.isLoading = true;
			ObrirenAdInterstitial.this.isReady = false;
			ObrirenAdInterstitial.this.impressionReported = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ObrirenAdInterstitial.this.isLoading = false;

			if (result) {
				ObrirenAdInterstitial.this.isReady = true;
				// Iterating over a copy lets a listener add or remove listeners from inside its
				// callback without disturbing this loop.
				for (InterstitialAdListener l : new HashSet<InterstitialAdListener>(ObrirenAdInterstitial.this.adListeners)) {
					if (l != null) {
						l.onSuccessfulReceive(ObrirenAdInterstitial.this);
					}
				}
			} else {
				// On failure isReady keeps the false value set in onPreExecute.
				for (InterstitialAdListener l : new HashSet<InterstitialAdListener>(ObrirenAdInterstitial.this.adListeners)) {
					if (l != null) {
						l.onFailedReceive(ObrirenAdInterstitial.this);
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// checking required params
				if (ObrirenAdInterstitial.this.zoneId == null
						|| ObrirenAdInterstitial.this.zoneId.length() == 0) {
					throw new Exception("Missing required zone_id parameter");
				}

				// building the request url
				StringBuffer adServerRequest = new StringBuffer(
						ObrirenAdInterstitial.this.adServerUrl);
				adServerRequest.append("?sdkid=").append(
						URLEncoder.encode("android", "UTF-8"));
				adServerRequest.append("&sdkver=").append(
						URLEncoder.encode(Integer.toString(ObrirenUtil.SDK_VERSION), "UTF-8"));
				adServerRequest.append("&d_os=").append(
						URLEncoder.encode("android", "UTF-8"));
				adServerRequest
						.append("&d_os_ver=")
						.append(URLEncoder.encode(Build.VERSION.RELEASE,
								"UTF-8"));
				adServerRequest.append("&d_bn=").append(
						URLEncoder.encode(ObrirenUtil.getManufacturer(),
								"UTF-8"));
				adServerRequest.append("&d_mn=").append(
						URLEncoder.encode(Build.MODEL, "UTF-8"));
				adServerRequest.append("&d_res=").append(
						URLEncoder.encode(Integer
								.toString(ObrirenAdInterstitial.this.screenWidth)
								+ "x"
								+ Integer
										.toString(ObrirenAdInterstitial.this.screenHeight),
								"UTF-8"));
				adServerRequest.append("&did=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.deviceIdHash, "UTF-8"));
				adServerRequest.append("&zid=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.zoneId, "UTF-8"));
				adServerRequest.append("&format=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.format, "UTF-8"));
				adServerRequest.append("&loc=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.locale, "UTF-8"));
				adServerRequest.append("&rtype=").append(
						"interstital");
				adServerRequest.append("&fh=").append(
						"1");

				// isTest starts as false and stays false if the meta-data lookup in the constructor
				// throws.
				if (ObrirenAdInterstitial.this.isTest) {
					adServerRequest.append("&test=1");
				}

				// adding optional geografical targeting data
				if (ObrirenAdInterstitial.this.lastLocation != null) {
					adServerRequest.append("&geo_lat=").append(
							URLEncoder.encode(Double
									.toString(ObrirenAdInterstitial.this.lastLocation
											.getLatitude()), "UTF-8"));
					adServerRequest.append("&geo_lng=").append(
							URLEncoder.encode(Double
									.toString(ObrirenAdInterstitial.this.lastLocation
											.getLongitude()), "UTF-8"));
					adServerRequest.append("&geo_acc=").append(
							URLEncoder.encode(Double
									.toString(ObrirenAdInterstitial.this.lastLocation
											.getAccuracy()), "UTF-8"));
				}

				// adding the demographical data
				if (ObrirenAdInterstitial.this.demographyProvider.getGender() > -1) {
					adServerRequest
							.append("&dd_gnd=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getGender()), "UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider.getAge() > -1) {
					adServerRequest
							.append("&dd_age=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getAge()), "UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getHouseholdSize() > -1) {
					adServerRequest
							.append("&dd_hhs=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getHouseholdSize()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider.getInfants() > -1) {
					adServerRequest
							.append("&dd_inf=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getInfants()), "UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getSchoolChildren() > -1) {
					adServerRequest
							.append("&dd_sch=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getSchoolChildren()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getYoungAdults() > -1) {
					adServerRequest
							.append("&dd_yth=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getYoungAdults()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getMainIncomeEarnerInHousehold() > -1) {
					adServerRequest
							.append("&dd_mnc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getMainIncomeEarnerInHousehold()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getResponsibleForHousehold() > -1) {
					adServerRequest
							.append("&dd_hsh=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getResponsibleForHousehold()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getLevelOfEducation() > -1) {
					adServerRequest
							.append("&dd_edc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getLevelOfEducation()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getEmploymentStatus() > -1) {
					adServerRequest
							.append("&dd_emp=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getEmploymentStatus()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getPersonalIncome() > -1) {
					adServerRequest
							.append("&dd_inc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getPersonalIncome()),
											"UTF-8"));
				}

				if (ObrirenAdInterstitial.this.demographyProvider
						.getHouseholdIncome() > -1) {
					adServerRequest
							.append("&dd_hin=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getHouseholdIncome()),
											"UTF-8"));
				}

				// appending custom demographical parameters (if applicable)
				try {
					// The custom parameters are read by casting the provider to
					// DemographyDefaultDataProvider; any other provider type makes the cast throw,
					// the catch below logs a warning, and the request goes on without custom
					// parameters.
					for (Iterator<String> keyIterator = ((DemographyDefaultDataProvider) ObrirenAdInterstitial.this.demographyProvider)
							.customParams.keySet().iterator(); keyIterator
							.hasNext();) {
						String key = keyIterator.next();
						String value = ((DemographyDefaultDataProvider) ObrirenAdInterstitial.this.demographyProvider)
								.customParams.get(key);
						// Entries whose key or value is null or empty are skipped; both key and
						// value are URL-encoded.
						if ((key != null && key.length() > 0)
								&& (value != null && value.length() > 0)) {
							adServerRequest
									.append("&" + URLEncoder.encode(key, "UTF-8")
											+ "="
											+ URLEncoder.encode(value, "UTF-8"));
						}
					}
				} catch (Exception ex) {
					Log.w("Obriren Ad SDK",
							"Failed to append custom demography parameter/s");
				}

				// adding optional content parameters
				if (ObrirenAdInterstitial.this.contentProvider != null) {
					if (ObrirenAdInterstitial.this.contentProvider
							.getContent() != null) {
						String cnt = ObrirenAdInterstitial.this.contentProvider
								.getContent();
						if (cnt.length() > 500) {
							// Content longer than 500 characters is cut to its first 500, so a
							// 600-character text is sent as 500 characters.
							cnt = cnt.substring(0, 500);
						}
						adServerRequest.append("&cn=").append(
								URLEncoder.encode(cnt, "UTF-8"));
					}
					if (ObrirenAdInterstitial.this.contentProvider
							.getLanguage() != null) {
						// Only a code of exactly two characters such as "en" is sent; "eng" is
						// logged and left out.
						if (ObrirenAdInterstitial.this.contentProvider
								.getLanguage().length() == 2) {
							adServerRequest
									.append("&lng=")
									.append(URLEncoder
											.encode(ObrirenAdInterstitial.this.contentProvider
													.getLanguage(), "UTF-8"));
						} else {
							Log.w("Obriren Ad SDK",
									"Language code must be 2 chars long: "
											+ ObrirenAdInterstitial.this.contentProvider
													.getLanguage());
						}
					}
				}

				Log.d("Obriren Ad SDK", adServerRequest.toString());
				HttpGet httpGet = new HttpGet(adServerRequest.toString());
				HttpParams httpParameters = new BasicHttpParams();
				// The connection must open within 10 seconds and reads may wait at most 30
				// seconds; a timeout throws into the catch and the load fails.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpClient.execute(httpGet);

				// The client is shut down before throwing, since the catch does not close it.
				if (response.getStatusLine().getStatusCode() != 200) {
					httpClient.getConnectionManager().shutdown();
					throw new Exception("Response status code not 200 OK");
				}
				HttpEntity entity = response.getEntity();
				// A response with no entity skips this block and the method returns false.
				if (entity != null) {
					String out = ObrirenUtil.convertStreamToString(entity
							.getContent());
					httpClient.getConnectionManager().shutdown();
					JSONObject json = new JSONObject(out);
					// getString throws when content or impression_url is missing, which also ends
					// the load as a failure.
					if (json.has("status") && json.getInt("status") == InterstitialAdListener.CODE_AD_RETRIEVED) {
						ObrirenAdInterstitial.this.htmlAdContent = json
								.getString("content");
						ObrirenAdInterstitial.this.impUrl = json.getString("impression_url");
					} else {
						throw new Exception("Ad not loaded successfully");
					}
					return true;
				}
			} catch (Exception ex) {
				Log.e("Obriren Ad SDK",
						"Failed to query ad server with message: "
								+ ex.getMessage());
			}
			return false;
		}
	}
}
