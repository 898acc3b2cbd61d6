/*
 * Robolectric tests that drive the demo activity's ad view, interstitials and in-app browser
 * against local servers, which StandInServers opens on port 18080 before each test and closes
 * after it. Server effects are checked through the request lines StandInServers records.
 * Asynchronous results are checked by polling with the main looper idled, and private state is
 * read through reflection. The tests depend on the demo layout's ad view, on the toasts the demo
 * shows after a load, and on the zone ids rich, shop, tpt and none.
 */
package com.obriren.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obriren.AdExample.DemoActivity;
import com.obriren.android.sdk.creative.ObrirenRichCreative;
import com.obriren.android.sdk.creative.ObrirenShopCreative;
import com.obriren.android.sdk.creative.ObrirenTptCreative;
import com.obriren.android.sdk.provider.AdListener;
import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.InterstitialAdListener;
import com.obriren.android.sdk.util.LocationManager;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import si.peldelor.adriamedia.cosmopolitan.AppCosmopolitanSi;
import si.peldelor.adriamedia.cosmopolitan.R;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ObrirenAdTest {

	/**
	 * The landing URL that the served ads carry, followed by the zone id.
	 */
	private static final String LANDING = "http://127.0.0.1:18080/landing?zid=";

	@Before
	public void startStandIns() throws Exception {
		StandInServers.start(18080);
	}

	@After
	public void stopStandIns() {
		StandInServers.stop();
	}

	/**
	 * Polls up to 300 times, 50 ms apart (about 15 seconds), idling the main looper each round so
	 * that posted callbacks run. It then fails the test if the condition still does not hold.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Copies the recorded request lines whose path starts with prefix, in recorded order, holding
	 * the list's lock while reading. A prefix such as /imp?zid=rich also matches any query that
	 * continues it.
	 */
	private static List<String> requests(String prefix) {
		List<String> found = new ArrayList<String>();
		synchronized (StandInServers.requests) {
			for (String line : StandInServers.requests) {
				if (line.startsWith("GET " + prefix)) {
					found.add(line);
				}
			}
		}
		return found;
	}

	/**
	 * Walks up the superclass chain until some class declares the field, so the name must exist
	 * somewhere in that chain.
	 */
	private static Field field(Class<?> type, String name) {
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	/**
	 * Reads a private or inherited field of the object's runtime class and turns access failures
	 * into test failures.
	 */
	private static Object field(Object owner, String name) {
		try {
			return field(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the demo with the layout's zone, or the given one, and shows its window. */
	private static DemoActivity show(String zone) {
		DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		if (zone != null) {
			// The zone is set before the window becomes visible, and the tests expect the first
			// request to use it.
			adView(activity).setZoneId(zone);
		}
		// Marking the window visible is the step the tests take before they expect a load; idling
		// then runs whatever that posted.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ObrirenAdView adView(Activity activity) {
		return (ObrirenAdView) activity.findViewById(R.id.tbaAd);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void launchInflatesTheAdViewFromTheLayout() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppCosmopolitanSi);
		ObrirenAdView ad = adView(Robolectric.buildActivity(DemoActivity.class).setup().get());
		assertTrue(ad instanceof ObrirenAd);
		// These values come from the layout's attributes.
		assertEquals("rich", field(ad, "zoneId"));
		assertEquals("320x50", field(ad, "mFormat"));
	}

	@Test
	public void bannerLoadsAndShowsWithTheDemoRequest() throws Exception {
		final DemoActivity activity = show(null);
		waitFor(() -> toast() != null);
		assertEquals("Ad loaded :)", toast());
		ObrirenAdView ad = adView(activity);
		// 0 is View.VISIBLE.
		assertEquals(0, ad.getVisibility());
		assertTrue(ad.getCurrentView() instanceof ObrirenRichCreative);
		String request = requests("/get").get(0);
		// Each parameter must follow an ampersand, so none can be the first in the query; loc= and
		// did= check only that they are present, not their values.
		for (String parameter : new String[] { "zid=rich", "format=320x50", "test=1", "rtype=inline", "dd_gnd=2", "dd_age=5",
				"lng=sl", "cn=Ob+14.+uri", "loc=", "did=" }) {
			assertTrue(parameter, request.contains("&" + parameter));
		}
		// The demo request must not carry dd_hhs.
		assertFalse(request.contains("dd_hhs"));
		// Exactly one impression is reported for the shown ad.
		waitFor(() -> requests("/imp?zid=rich").size() == 1);
	}

	@Test
	public void noAdOrNoServerEndsInFailedLoad() throws Exception {
		final List<Integer> codes = new ArrayList<Integer>();
		// each listener leaves the view in its own callback
		class Leaving implements AdListener {
			public void onSuccessfulLoad(ObrirenAdView adView) { }
			/**
			 * Each listener removes itself inside its own failure callback. Both must still be
			 * called, so removal during dispatch must not skip the next listener.
			 */
			public void onFailedLoad(ObrirenAdView adView, int errorCode) { codes.add(errorCode); adView.removeAdListener(this); }
		}
		DemoActivity unknownZone = Robolectric.buildActivity(DemoActivity.class).setup().get();
		adView(unknownZone).addAdListener(new Leaving());
		adView(unknownZone).addAdListener(new Leaving());
		adView(unknownZone).setZoneId("none");
		unknownZone.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		waitFor(() -> toast() != null);
		assertEquals("Ad not loaded", toast());
		// The unknown zone none gives CODE_AD_UNAVAILABLE to both listeners.
		assertEquals(Arrays.asList(AdListener.CODE_AD_UNAVAILABLE, AdListener.CODE_AD_UNAVAILABLE), codes);

		ShadowToast.reset();
		// With the servers stopped, the request fails outright. That failure is the third code
		// recorded (index 2, after the two above), it is CODE_INVALID_RESPONSE, and the view ends
		// GONE.
		StandInServers.stop();
		DemoActivity offline = Robolectric.buildActivity(DemoActivity.class).setup().get();
		adView(offline).addAdListener(new Leaving());
		offline.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		waitFor(() -> toast() != null);
		assertEquals("Ad not loaded", toast());
		assertEquals(AdListener.CODE_INVALID_RESPONSE, (int) codes.get(2));
		assertEquals(View.GONE, adView(offline).getVisibility());
	}

	@Test
	public void shopAndTptCreativesAttach() throws Exception {
		final ObrirenAdView shop = adView(show("shop"));
		waitFor(() -> shop.getCurrentView() instanceof ObrirenShopCreative);

		final DemoActivity activity = show("tpt");
		final ObrirenAdView tpt = adView(activity);
		// The tpt creative waits in nextCreative until its WebView finishes, and calling
		// onPageFinished by hand is what the test uses to make it the current view.
		waitFor(() -> field(tpt, "nextCreative") instanceof ObrirenTptCreative);
		ObrirenTptCreative creative = (ObrirenTptCreative) field(tpt, "nextCreative");
		WebView webView = (WebView) creative.getChildAt(0);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, null);
		waitFor(() -> tpt.getCurrentView() == creative);

		// a link in the creative goes through the click action
		assertTrue(client.shouldOverrideUrlLoading(webView, LANDING + "tpt"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(LANDING + "tpt", browser.getStringExtra(BrowserActivity.TAG_ACTION_WEB_URL));
	}

	@Test
	public void clickOpensTheInAppBrowserAndIsReported() throws Exception {
		DemoActivity activity = show(null);
		final ObrirenAdView ad = adView(activity);
		waitFor(() -> ad.getCurrentView() != null);
		// A click on the current creative must start BrowserActivity with the rich landing URL and
		// report one click.
		ad.getCurrentView().performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(LANDING + "rich", browser.getStringExtra(BrowserActivity.TAG_ACTION_WEB_URL));
		waitFor(() -> requests("/click?zid=rich").size() == 1);
	}

	@Test
	public void serverExtrasAreStoredAndApplied() throws Exception {
		DemoActivity shown = show(null);
		final ObrirenAdView first = adView(shown);
		waitFor(() -> first.getCurrentView() != null);
		// refreshRate holds a Long, so the expected value needs the L suffix; a boxed Integer
		// 15000 would not be equal.
		assertEquals(15000L, field(first, "refreshRate"));
		assertTrue(first.getInAnimation() instanceof AlphaAnimation);
		// Hiding the first window stops its view before the second activity is shown.
		shown.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);

		// the next view of the zone starts with the stored extras and fetches periodically
		DemoActivity next = show(null);
		ObrirenAdView ad = adView(next);
		assertEquals(15000L, field(ad, "refreshRate"));
		// The stored refresh rate means the timer already exists before any ad has loaded.
		assertNotNull(field(ad, "timer"));
		waitFor(() -> ad.getCurrentView() != null);
		next.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding the window and then idling must clear the timer.
		assertNull(field(ad, "timer"));
	}

	@Test
	public void interstitialLoadsAndShowsWithOneImpression() throws Exception {
		final List<String> events = new ArrayList<String>();
		InterstitialAdListener listener = new InterstitialAdListener() {
			public void onSuccessfulReceive(ObrirenAdInterstitial ad) { events.add("received"); }
			public void onFailedReceive(ObrirenAdInterstitial ad) { events.add("failed"); }
		};
		Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		ObrirenAdInterstitial none = new ObrirenAdInterstitial(activity, "none");
		for (int i = 0; i < 2; i++) {
			// each listener leaves in its own callback
			none.addAdListener(new InterstitialAdListener() {
				public void onSuccessfulReceive(ObrirenAdInterstitial ad) { }
				public void onFailedReceive(ObrirenAdInterstitial ad) { events.add("failed"); ad.removeAdListener(this); }
			});
		}
		none.loadAd();
		waitFor(() -> events.size() == 2);
		assertEquals(Arrays.asList("failed", "failed"), events);
		// show returns false when no ad was received.
		assertFalse(none.show());

		ObrirenAdInterstitial interstitial = new ObrirenAdInterstitial(activity, "tpt");
		interstitial.addAdListener(listener);
		// isReady stays false until a load succeeds.
		assertFalse(interstitial.isReady());
		interstitial.loadAd();
		waitFor(() -> events.size() == 3);
		assertEquals("received", events.get(2));
		// The second recorded /get comes from this interstitial and must carry rtype=interstital
		// exactly.
		assertTrue(requests("/get").get(1).contains("&rtype=interstital"));
		assertTrue(interstitial.show());
		// A second show also returns true; only the first started intent is inspected next.
		assertTrue(interstitial.show());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertTrue(browser.getBooleanExtra(BrowserActivity.TAG_IS_INTERSTITIAL, false));
		String html = browser.getStringExtra(BrowserActivity.TAG_ACTION_WEB_HTML);
		assertTrue(html.contains("tpt ad"));
		// the page gets the whole HTML and may finish loading more than once
		BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
		WebView webView = (WebView) field(page, "webView");
		// The page receives the whole HTML from the intent as loaded data.
		assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		// View id 5 exists after the page finishes, even with onPageFinished called twice.
		assertNotNull(page.findViewById(5));
		waitFor(() -> requests("/imp?zid=tpt").size() == 1);
		// The 300 ms pause gives a duplicate impression time to arrive, so a page that finishes
		// twice and is shown twice still counts as one impression.
		Thread.sleep(300);
		assertEquals(1, requests("/imp?zid=tpt").size());
	}

	@Test
	public void withoutMetaDataRequestsAreNotTestRequestsAndLeaveTheMainThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the application's meta-data must make the requests non-test ones, as the loop
		// at the end checks.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		ObrirenAdView banner = new ObrirenAd_320x50(activity);
		banner.setZoneId("rich");
		// adServerUrl is set through reflection so that the banner requests the local /get path.
		field(ObrirenAdView.class, "adServerUrl").set(banner, "http://127.0.0.1:18080/get");
		final AtomicBoolean onMainThread = new AtomicBoolean(true);
		banner.setContentProvider(new ContentProvider() {
			public String getContent() {
				// Records the calling thread; the assertion below expects getContent to run off
				// the main thread.
				onMainThread.set(Looper.getMainLooper().isCurrentThread());
				return null;
			}
			public String getLanguage() { return null; }
		});
		banner.startFetchAdRequestTimer();
		waitFor(() -> requests("/get").size() == 1);
		assertFalse(onMainThread.get());

		ObrirenAdInterstitial interstitial = new ObrirenAdInterstitial(activity, "tpt");
		field(ObrirenAdInterstitial.class, "adServerUrl").set(interstitial, "http://127.0.0.1:18080/get");
		interstitial.loadAd();
		waitFor(() -> requests("/get").size() == 2);
		for (String request : requests("/get")) {
			assertFalse(request.contains("test=1"));
		}
	}

	@Test
	public void geoAwareRequestsCarryTheLocationFix() throws Exception {
		// The SDK's LocationManager singleton is cleared before and after the test, so no cached
		// fix leaks into or out of it.
		Field singleton = LocationManager.class.getDeclaredField("singletonObject");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// no fix known yet: the first one that arrives is taken
		new ObrirenAdInterstitial(app, "tpt").loadAd();
		waitFor(() -> requests("/get").size() == 1);
		// Without a fix, the request carries no geo parameters.
		assertFalse(requests("/get").get(0).contains("geo_lat"));
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.05);
		fix.setLongitude(14.5);
		fix.setAccuracy(20f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listeners registered there.
		shadowOf(Looper.getMainLooper()).idle();
		new ObrirenAdInterstitial(app, "tpt").loadAd();
		waitFor(() -> requests("/get").size() == 2);
		// The values appear as Java prints them: 46.05, 14.5 and the float accuracy 20.0.
		assertTrue(requests("/get").get(1).contains("&geo_lat=46.05&geo_lng=14.5&geo_acc=20.0"));
		singleton.set(null, null);
	}

	@Test
	public void deviceIdIsHashedOnceAndKept() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new ObrirenAdInterstitial(app, "none").loadAd();
		new ObrirenAdInterstitial(app, "none").loadAd();
		waitFor(() -> requests("/get").size() == 2);
		String id = ObrirenUtil.getGUID(app);
		// The id must be 32 lowercase hex characters, and both requests must carry the same one,
		// each followed by another parameter.
		assertTrue(id.matches("[0-9a-f]{32}"));
		for (String request : requests("/get")) {
			assertTrue(request.contains("&did=" + id + "&"));
		}
	}

	@Test
	public void inAppBrowserShowsItsToolbarAndCloses() throws Exception {
		String url = LANDING + "rich";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra(BrowserActivity.TAG_ACTION_WEB_URL, url);
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		WebView webView = (WebView) field(controller.get(), "webView");
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// View id 200 appears only after the page has finished loading.
		assertNull(controller.get().findViewById(200));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertNotNull(controller.get().findViewById(200));
		// The activity consumes Back and returns true.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// the launch URL survives a configuration change
		controller.recreate();
		BrowserActivity browser = controller.get();
		WebView recreated = (WebView) field(browser, "webView");
		assertEquals(url, shadowOf(recreated).getLastLoadedUrl());
		shadowOf(recreated).getWebViewClient().onPageFinished(recreated, url);
		// View id 3 starts an intent whose data is the page URL; view id 5 finishes the browser.
		browser.findViewById(3).performClick();
		assertEquals(url, shadowOf(browser).getNextStartedActivity().getDataString());
		browser.findViewById(5).performClick();
		assertTrue(browser.isFinishing());
	}
}
