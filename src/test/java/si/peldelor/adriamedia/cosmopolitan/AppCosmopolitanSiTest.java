/*
 * Robolectric tests of the application's start-up, config handling and feed refresh, run against
 * the local servers that StandInServers opens on port 18080 around each test. Each test uses the
 * application object Robolectric created, whose onCreate has already run once with the bundled
 * config. The tests then check stored preferences, files in internal storage and the parsed feed,
 * both online and offline.
 */
package si.peldelor.adriamedia.cosmopolitan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import si.peldelor.adriamedia.cosmopolitan.handler.ApiHandler;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSFeed;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSItem;
import si.peldelor.adriamedia.cosmopolitan.rss.XMLHandler;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AppCosmopolitanSiTest {

	private AppCosmopolitanSi app;

	@Before
	public void startStandIns() throws Exception {
		app = (AppCosmopolitanSi) RuntimeEnvironment.getApplication();
		StandInServers.start(18080);
	}

	@After
	public void stopStandIns() {
		StandInServers.stop();
	}

	@Test
	public void firstStartStoresTheBundledConfigAndCopiesAssets() {
		// Version 1 and the values below come from the bundled config stored at first start.
		assertEquals("1", app.getConfigVersion());
		assertEquals("Vse", app.getAllCategoriesLabelName());
		assertEquals(18, app.getConfigFontListItemTitleSize());
		assertEquals("DejaVuSerif.ttf", app.getConfigFontSectionLabelName());
		assertEquals(Color.parseColor("#ad1457"), app.getConfigColorsSectionBackground());
		assertEquals(Color.WHITE, app.getConfigColorsSectionText());
		assertTrue(app.getTemplate().contains("#ffffff"));
		assertNotNull(app.getLogo());
		assertTrue(app.isInternet());
		assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("DejaVuSerif.ttf", "ic_video_icon.png", "config.json")));

		// a later start leaves what the first one set up
		app.deleteFile("logo.png");
		app.getSharedPreferences("config", 0).edit().putString("colorssectionText", "000000").commit();
		app.onCreate();
		// A later onCreate must not restore the deleted logo or reset the stored text color.
		assertNull(app.getLogo());
		assertEquals(Color.BLACK, app.getConfigColorsSectionText());
	}

	@Test
	public void refreshFeedTakesTheNewerConfigAndParsesTheFeed() throws Exception {
		// An empty article.html is planted so the test can check that the refresh's asset update
		// removes it.
		app.openFileOutput("article.html", 0).close();
		RSSFeed feed = app.refreshFeed();
		// The server config, version 2, is newer than the stored version 1, so it replaces the
		// version, the colors and the template.
		assertEquals("2", app.getConfigVersion());
		assertEquals(Color.parseColor("#00695c"), app.getConfigColorsSectionBackground());
		List<String> files = Arrays.asList(app.fileList());
		assertFalse(files.contains("article.html"));
		assertTrue(files.containsAll(Arrays.asList("about.html", "ic_video_icon.png", "splash_screen.png")));
		assertTrue(app.getTemplate().contains("#e0f2f1"));

		assertEquals("Cosmopolitan", feed.getTitle());
		assertEquals("http://127.0.0.1:18080/asset/logo.png", feed.getImage().getURL());
		assertEquals(3, feed.getItemCount());
		HashMap<String, String> categories = new HashMap<String, String>();
		categories.put("Moda", "2");
		categories.put("Lepota", "1");
		categories.put("Vse", "3");
		// Moda counts two items, Lepota counts one, and the all label counts all three.
		assertEquals(categories, app.getCategoriesAll());
		RSSItem item = feed.getItem(1);
		assertEquals("Nega kože pozimi", item.getTitle());
		assertEquals("Lepota", item.getCategoryAllString());
		assertEquals("http://127.0.0.1:18080/asset/logo.png", item.getImageURLAll().get(0).getURL());
		assertEquals("http://127.0.0.1:18080/video/nega.mp4", item.getVideoURLAll().get(0).getURL());
		assertEquals("<p>Barve sezone.</p>", feed.getItem(0).getDescription());
		// printFeed must log, under the tag AppCosmopolitanSi, three items and three under the all
		// label.
		app.printFeed();
		boolean countedUnderTheLabel = false;
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AppCosmopolitanSi")) {
			countedUnderTheLabel |= log.msg.equals("items = 3, all = 3");
		}
		assertTrue(countedUnderTheLabel);
	}

	@Test
	public void refreshFeedTakesTheServerConfigWhenNoVersionIsStored() {
		// as after a first start whose bundled config could not be read
		app.getSharedPreferences("config", 0).edit().remove("version").commit();
		// With no stored version, the server's config is taken as it stands.
		app.refreshFeed();
		assertEquals("2", app.getConfigVersion());
	}

	@Test
	public void refreshFeedFallsBackToTheSavedFeedOffline() throws Exception {
		StandInServers.stop();
		// With no server and no saved feed, refresh returns null.
		assertNull(app.refreshFeed());
		StandInServers.start(18080);
		app.refreshFeed();
		StandInServers.stop();
		// After one online refresh, an offline refresh falls back to the saved feed with its three
		// items.
		assertEquals(3, app.refreshFeed().getItemCount());
	}

	@Test
	public void failedRequestsAndTextThatIsNotRssGiveNothing() {
		// A missing path and an empty URL both give the empty string.
		assertEquals("", new ApiHandler().httpRequest("http://127.0.0.1:18080/missing"));
		assertEquals("", new ApiHandler().httpRequest(""));
		// This is well-formed XML but has no channel element, so feed stays null.
		assertNull(new XMLHandler(app).parse("<html><body/></html>"));
		// Text that is not XML makes the SAX parser throw, and parse turns that into null.
		assertNull(new XMLHandler(app).parse("not xml"));
	}
}
