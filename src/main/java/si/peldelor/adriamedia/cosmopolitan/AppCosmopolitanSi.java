/*
 * Application subclass that holds the app's remote configuration, cached assets and news feed. On
 * the first start, onCreate seeds shared preferences from a manifest meta-data URL and from the
 * bundled assets and config.json. Later, refreshFeed first calls newConfig, which replaces the
 * stored config, preferences and downloaded assets when the server reports a higher version. It
 * then downloads the feed, or falls back to the saved copy, and parses it. setPreferences flattens
 * the config JSON into preference keys built by concatenating a group, an element and a property
 * name, and the many getters read those keys back or load named images from internal storage.
 */
package si.peldelor.adriamedia.cosmopolitan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import si.peldelor.adriamedia.cosmopolitan.handler.ApiHandler;
import si.peldelor.adriamedia.cosmopolitan.handler.InternalStorageHandler;
import si.peldelor.adriamedia.cosmopolitan.helpers.MCalendar;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSFeed;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSImage;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSVideo;
import si.peldelor.adriamedia.cosmopolitan.rss.XMLHandler;

public class AppCosmopolitanSi extends Application {

	static private final String TAG = "AppCosmopolitanSi";
	static private final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	static private final String fbAppID = "YOUR_FACEBOOK_APP_ID";
	
	static private final int TWITT_LEN = 128;	// twitt length
	
	// general settings
	static private final String SETTING_SHAREDPREFS = "config";
	/**
	 * These keys name entries in the "config" preferences file. Several of them are also keys in
	 * the config JSON, so setPreferences copies each value under the same name it had in the JSON.
	 */
	static private final String SETTING_CONFIGURL = "configurl";
	static private final String SETTING_ASSET_URL = "asseturl";
	static private final String SETTING_VERSION = "version";
	static private final String SETTING_FEEDURL = "feed";
	static private final String SETTING_ALLCATEGORIES = "all";
	static private final String SETTING_AD_URL = "adurl";
	static private final String AD_SPLASH_URL = "sponsoradimg";
	static private final String AD_SPLASH_TIME = "adSplashTime";

	// files and directories for local storage
	static private final String APP_DIR = "asset";
	/**
	 * Names of files in the app's files directory; fileList and deleteFile in newConfig act on
	 * these same names.
	 */
	static private final String FILE_CONFIG = "config.json";
	static private final String FILE_FEED = "feed.xml";
	static private final String FILE_TEMPLATE = "default.html";
	static private final String FILE_TEMPLATE_ABOUT= "about.html";
	static private final String FILE_SPLASH = "splash_screen.png";
	
	static private final String FILE_LOGO = "logo.png";
	static private final String FILE_LOGO_ARTICLE = "logo_article.png";
	static private final String FILE_ICON_VIDEO = "ic_video.png";
	static private final String FILE_ICON_GALLERY = "ic_gallery.png";
	static private final String FILE_BUTTON_VIDEO_PLAY = "ic_video_icon.png";
	
	static private final String FILE_HEADER_BG = "header_bg.png";
	static private final String FILE_HEADER_ARTICLE_BG = "header_article_bg.png";
	
	static private final String FILE_BUTTON_ABOUT_DEFAULT = "ic_about_default.png";
	static private final String FILE_BUTTON_ABOUT_PRESSED = "ic_about_pressed.png";
	static private final String FILE_BUTTON_REFRESH_DEFAULT = "ic_refresh_default.png";
	static private final String FILE_BUTTON_REFRESH_PRESSED = "ic_refresh_pressed.png";
	static private final String FILE_BUTTON_BACK_DEFAULT = "ic_back_default.png";
	static private final String FILE_BUTTON_BACK_PRESSED = "ic_back_pressed.png";
	static private final String FILE_BUTTON_SHARE_DEFAULT = "ic_share_default.png";
	static private final String FILE_BUTTON_SHARE_PRESSED = "ic_share_pressed.png";
	
	/**
	 * Group, element and property names serve both as nested keys in the config JSON and,
	 * concatenated, as preference keys; for example FONTS+LIST_ITEM_TITLE+SIZE gives
	 * "fontslistItemTitlesize".
	 */
	static private final String FONTS= "fonts";
	static private final String NAME = "name";
	static private final String STYLE= "style";
	static private final String SIZE= "size";
	static private final String TRANSF= "transf";
	
	static private final String LIST_ITEM_TITLE= "listItemTitle";
	static private final String LIST_ITEM_SUBTITLE= "listItemSubtitle";
	static private final String LIST_ITEM_DATE= "listItemDate";
	static private final String SECTION_LABEL= "sectionLabel";

	static private final String COLORS= "colors";
	static private final String LIST_ITEM_BACKGROUND= "listItemBackground";
	static private final String SECTION_BACKGROUND= "sectionBackground";
	static private final String SECTION_TEXT= "sectionText";
	static private final String SECTION_TEXT_SELECTED= "sectionTextSelected";
	
	static private final String BUTTON_ABOUT_BG= "buttonAboutBackground";
	static private final String BUTTON_SHARE_BG= "buttonShareBackground";
	static private final String BUTTON_BACK_BG= "buttonBackBackground";
	static private final String BUTTON_REFRESH_BG= "buttonRefreshBackground";
	
	static private final String SHOW_SECTION = "showSection";
	static private final String SHOW_DESCRIPTION= "showDescription";
	
	
	
	/**
	 * Set to this application in onCreate and passed to helpers that need a Context.
	 */
	Context context;
	/**
	 * Holds the last result parsed by refreshFeed. A refresh that finds no feed at all returns
	 * null without touching this field, so it keeps the earlier feed.
	 */
	RSSFeed feed = null;
	/**
	 * Assigned only on a first start from the bundled config.json, or when newConfig accepts a
	 * newer server config; on other starts it stays null.
	 */
	JSONObject config = null;
	SharedPreferences sharedPrefs;
	File appDir = null;

	
	/**
	 * Sets up storage and preferences. The seeding below runs only when the preferences file is
	 * empty, which is the case on first start or after app data is cleared.
	 */
	@Override
	public void onCreate() {
		super.onCreate();		

		appDir = getDir(APP_DIR, MODE_PRIVATE);
		context = this;

		// get shared preferences
		sharedPrefs = getSharedPreferences(SETTING_SHAREDPREFS, MODE_PRIVATE);
				
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		// The editor is created first so that the meta-data URL and the initial keys all go
		// through it.
		if(sharedPrefs.getAll().size() == 0) { // check if sharedPreferences file is empty(has size),probably first start
		
			// Drops any cached ad image before a fresh configuration is loaded.
			clearCacheAd();

			// read configuration url from meta-data in AndroidManifest
			String configUrl = null;
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				// The config URL comes from the manifest meta-data. If the package lookup fails,
				// onCreate returns with nothing stored, so the next start is treated as a first
				// start again.
				configUrl = ai.metaData.getString(SETTING_CONFIGURL);
				editor.putString(SETTING_CONFIGURL, configUrl);
				editor.commit();
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}
	                
	        // Removing these keys keeps the size check below at exactly the two keys written here.
	        editor.remove(SHOW_SECTION);
	        editor.remove(SHOW_DESCRIPTION);
	        
	    	// save initial config load time
	        editor.putString(AD_SPLASH_TIME, (new MCalendar()).getDateYes());

	        editor.commit();
	        
	        // copy video button from assest of app to internal storage
	        InternalStorageHandler storage = new InternalStorageHandler(this);
	        // The video play button is copied from the assets under the same name; getVideoPlay
	        // hands out this name, and newConfig deletes the file on update.
	        storage.copy(FILE_BUTTON_VIDEO_PLAY, FILE_BUTTON_VIDEO_PLAY);

			// check if preferences that are set right now are just initial config
			sharedPrefs = getSharedPreferences(SETTING_SHAREDPREFS, MODE_PRIVATE);
			// Worked case: after the steps above the file holds configurl and adSplashTime, so the
			// size is 2 and the bundled setup runs.
			if(sharedPrefs.getAll().size() == 2) { // sharedPrefs hold only configurl and adSplashTime, so nothing else is configured yet

				// copy bundled assets and fonts to internal storage
				try {
					try {
				        // Each file under assets/asset is copied under its bare name, so
				        // "asset/logo.png" becomes "logo.png". Root assets are then scanned for
				        // font files.
				        String[] files = getAssets().list(APP_DIR);
				        for (int i = 0;i<files.length;i++)
				        {
				            storage = new InternalStorageHandler(this);
				            storage.copy(APP_DIR+"/"+files[i], files[i]);
				        }
				        files = getAssets().list("");
				        for (int i = 0;i<files.length;i++)
				        {
				        	if(files[i].endsWith("otf") || files[i].endsWith("ttf")) {
					            storage = new InternalStorageHandler(this);
					            storage.copy(files[i], files[i]);
				        	}
				        }
			        
			        } catch (FileNotFoundException fNF) {
					} catch (IOException iOE) {
					}
			        
			        
					// load custom config
					String configRAW = "";

					// read bundled config from assets
					try {
						// If the bundled config cannot be read, configRAW stays empty; a parse
						// failure then skips setPreferences and leaves config null until a
						// download succeeds.
						InputStream is = context.getAssets().open(FILE_CONFIG);
						configRAW = new InternalStorageHandler().ReadFile(is);
						
						InternalStorageHandler configStorage = new InternalStorageHandler(this);
				        // The bundled config is also copied into storage under config.json, the
				        // same name newConfig writes downloaded configs to.
				        configStorage.copy(FILE_CONFIG, FILE_CONFIG);
					} catch (FileNotFoundException fNF) {
					} catch (IOException iOE) {
					}
		
					// config must be set before setPreferences, which reads the field rather than
					// taking a parameter.
					config = (JSONObject) new JSONParser().parse(configRAW);
                    
					// set preferences
					setPreferences();
					
			        
				} catch (ParseException pE) {
					// config is not loaded until download has been done
				} 	     	
			}
		}
	}

	// check if is there internet connection
	public boolean isInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isConnected = false;
		// With no active network the result is false. A network in CONNECTING state counts as
		// connected, just like CONNECTED.
		if (connectivity.getActiveNetworkInfo() != null) {
			int activeNetworkType = connectivity.getActiveNetworkInfo().getType();
			if ((connectivity.getNetworkInfo(activeNetworkType).getState() == NetworkInfo.State.CONNECTED) || (connectivity.getNetworkInfo(activeNetworkType).getState() == NetworkInfo.State.CONNECTING)) { isConnected = true; }
		    	else { isConnected = false; }
		}
		return isConnected;
	}
	
	/**
	 * Builds a WebImageView keyed by the SETTING_AD_URL name and resets it, then clears the
	 * droidfu ImageLoader cache so that ad images are fetched again under the new configuration.
	 */
	private void clearCacheAd() {
		// prepare for clearing cache of old add in case if another was set
		WebImageView webImage= new WebImageView(this, SETTING_AD_URL, false);
		webImage.reset();
		
		ImageLoader.clearCache();
	}
	

	// check if there is new config from server and update config.json
	private void newConfig() {
		Log.i(TAG, "sharedPrefs.getString(SETTING_CONFIGURL = "+sharedPrefs.getString(SETTING_CONFIGURL, ""));
	
		ApiHandler api = new ApiHandler();
		// An empty string from httpRequest is treated as no response and only logged.
		String result = api.httpRequest(sharedPrefs.getString(SETTING_CONFIGURL, ""));
     
		if (!result.equals("")) {
			try {
				JSONObject serverConfig = (JSONObject) new JSONParser().parse(result);
			
				// compare old and new version number; with no stored version any server config is newer
				if ( Integer.parseInt(sharedPrefs.getString(SETTING_VERSION, "0")) < Integer.parseInt(serverConfig.get("version").toString())) {

					clearCacheAd();
					
					// write into global config var new config and into local file system
					config = serverConfig;
					InternalStorageHandler storage = new InternalStorageHandler(this);
					storage.write(FILE_CONFIG, result);
			
					// set preferences
					setPreferences();
					
                    // save current time for the delay between splash ad and feed load
					SharedPreferences.Editor editor = sharedPrefs.edit();
			        // Resets the stored time after each accepted config, alongside the first-start
			        // value written in onCreate.
			        editor.putString(AD_SPLASH_TIME, (new MCalendar()).getDateYes());
			        editor.commit();

					// things to do if there is update:
					clearCacheAd();
					
					//delete previous saved articles and img
					String[] files = fileList();
					// Every .html file except the two templates is deleted; for example
					// "1234.html" goes, while default.html and about.html stay.
					for (int i=0; i<files.length; i++) {
						if (files[i].endsWith("html") == true && !files[i].equals(FILE_TEMPLATE) && !files[i].equals(FILE_TEMPLATE_ABOUT) ) {
							deleteFile(files[i]);
						}
					}
                     
					// The splash image and the video button copy are removed before the asset
					// archive is requested.
					deleteFile(FILE_SPLASH);
					deleteFile(FILE_BUTTON_VIDEO_PLAY);

					// Read after setPreferences has stored the new value, so the archive comes
					// from the URL in the new config.
					String assetURL = sharedPrefs.getString(SETTING_ASSET_URL, "");	

					api.httpRequestZip(assetURL, this);
				}
			} catch (Exception e) {
				// Any failure here, whether in parsing, casting, or in storage or network calls,
				// is logged. Steps already done are kept, so a partial update can remain.
				Log.d(TAG, "Big fat exception ",e);
			}			
		} else {
			Log.d(TAG, "have no result");
		}
	}
	
	/**
	 * newConfig runs first so that the feed URL read below is the one from the newest accepted
	 * config. The return value is the parsed feed, or null when neither a download nor a saved
	 * copy exists.
	 */
	public RSSFeed refreshFeed() {	

		// first check if there is new config 
		newConfig(); 
	
		// try to download feed
		ApiHandler api = new ApiHandler();
		String rss = api.httpRequest(sharedPrefs.getString(SETTING_FEEDURL, ""));
				
		if (!rss.equals("")) {
			// save in files
			InternalStorageHandler storage = new InternalStorageHandler(this);
			// A successful download overwrites feed.xml, so a later failed download can fall back
			// to it.
			storage.write(FILE_FEED, rss);
		}
		// no feed, check locally again
		else {
			InternalStorageHandler storage = new InternalStorageHandler(this);
			// The download gave nothing, so the last saved copy is used instead.
			rss = storage.getContent(FILE_FEED);
			
			// there is no feed, exit
			if (rss.equals("")) {
				// Returns null without clearing the feed field, so getFeed still returns the
				// earlier result.
				return null;
			}
		}
		
		XMLHandler rssXmlHandler = new XMLHandler(context);	
		// The parsed feed is cached in the field for getFeed, getCategoriesAll and printFeed.
		feed = rssXmlHandler.parse(rss);
		return feed;
	}
	
	
	/**
	 * Needs config to be non-null. Its feed, version, asseturl, adurl and sponsoradimg values must
	 * be strings, because each is cast with (String). Every fonts and colors entry read below must
	 * be present, or the method throws partway and only the blocks committed before that point
	 * stay stored.
	 */
	private void setPreferences() {
		SharedPreferences.Editor editor = sharedPrefs.edit();

		String sTemp = "";
		// START GENERAL CONFIG
		editor.putString(SETTING_FEEDURL, (String) config.get("feed"));
		editor.putString(SETTING_VERSION, (String) config.get("version"));
        // The label is stored through its own editor and commit, separate from this editor.
        setAllCategoriesLabelName( (String) config.get(SETTING_ALLCATEGORIES) );
        editor.putString(SETTING_ASSET_URL, (String) config.get(SETTING_ASSET_URL));
		editor.putString(SETTING_AD_URL, (String) config.get(SETTING_AD_URL));
		editor.putString(AD_SPLASH_URL, (String) config.get(AD_SPLASH_URL));
		editor.commit();
		
		// START FONT PARAMS
		// GET ALL FONTS PARAMS READY TO BE SAVED
		JSONObject fontParams = (JSONObject) config.get(FONTS);
		// LIST_ITEM_TITLE
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_TITLE))).get(NAME).toString().trim();
		editor.putString(FONTS+LIST_ITEM_TITLE+NAME, sTemp);
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_TITLE))).get(STYLE).toString().trim();
		editor.putString(FONTS+LIST_ITEM_TITLE+STYLE, sTemp);
		int iTemp = Integer.parseInt( ( (JSONObject) (fontParams.get(LIST_ITEM_TITLE))).get(SIZE).toString().trim() );
		editor.putInt( FONTS+LIST_ITEM_TITLE+SIZE,  iTemp);

		// LIST_ITEM_SUBTITLE
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_SUBTITLE))).get(NAME).toString().trim();
		editor.putString(FONTS+LIST_ITEM_SUBTITLE+NAME, sTemp);
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_SUBTITLE))).get(STYLE).toString().trim();
		editor.putString(FONTS+LIST_ITEM_SUBTITLE+STYLE, sTemp);
		iTemp = Integer.parseInt( ( (JSONObject) (fontParams.get(LIST_ITEM_SUBTITLE))).get(SIZE).toString().trim() );
		editor.putInt( FONTS+LIST_ITEM_SUBTITLE+SIZE,  iTemp);

		// SECTION_LABEL
		sTemp = ((JSONObject) (fontParams.get(SECTION_LABEL))).get(NAME).toString().trim();
		editor.putString(FONTS+SECTION_LABEL+NAME, sTemp);
		sTemp = ((JSONObject) (fontParams.get(SECTION_LABEL))).get(STYLE).toString().trim();
		editor.putString(FONTS+SECTION_LABEL+STYLE, sTemp);
		iTemp = Integer.parseInt( ( (JSONObject) (fontParams.get(SECTION_LABEL))).get(SIZE).toString().trim() );
		editor.putInt( FONTS+SECTION_LABEL+SIZE,  iTemp);
		// Only the section label group has a transf property.
		sTemp = ((JSONObject) (fontParams.get(SECTION_LABEL))).get(TRANSF).toString().trim();
		editor.putString(FONTS+SECTION_LABEL+TRANSF, sTemp);

		// LIST_ITEM_DATE
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_DATE))).get(NAME).toString().trim();
		editor.putString(FONTS+LIST_ITEM_DATE+NAME, sTemp);
		sTemp = ((JSONObject) (fontParams.get(LIST_ITEM_DATE))).get(STYLE).toString().trim();
		editor.putString(FONTS+LIST_ITEM_DATE+STYLE, sTemp);
		iTemp = Integer.parseInt( ( (JSONObject) (fontParams.get(LIST_ITEM_DATE))).get(SIZE).toString().trim() );
		editor.putInt( FONTS+LIST_ITEM_DATE+SIZE,  iTemp);
		editor.commit();

		// START COLOR PARAMS 
		JSONObject colorParams = (JSONObject) config.get(COLORS);
		editor.putString(COLORS+LIST_ITEM_TITLE, colorParams.get(LIST_ITEM_TITLE).toString().trim());
		editor.putString(COLORS+LIST_ITEM_SUBTITLE, colorParams.get(LIST_ITEM_SUBTITLE).toString().trim());
		editor.putString(COLORS+LIST_ITEM_DATE, colorParams.get(LIST_ITEM_DATE).toString().trim());
		editor.putString(COLORS+LIST_ITEM_BACKGROUND, colorParams.get(LIST_ITEM_BACKGROUND).toString().trim());
		editor.putString(COLORS+SECTION_BACKGROUND, colorParams.get(SECTION_BACKGROUND).toString().trim());
		editor.putString(COLORS+SECTION_TEXT, colorParams.get(SECTION_TEXT).toString().trim());
		editor.putString(COLORS+SECTION_TEXT_SELECTED, colorParams.get(SECTION_TEXT_SELECTED).toString().trim());
			
		editor.putString(COLORS+BUTTON_ABOUT_BG , colorParams.get(BUTTON_ABOUT_BG).toString().trim());
		editor.putString(COLORS+BUTTON_SHARE_BG , colorParams.get(BUTTON_SHARE_BG).toString().trim());
		editor.putString(COLORS+BUTTON_BACK_BG , colorParams.get(BUTTON_BACK_BG).toString().trim());
		editor.putString(COLORS+BUTTON_REFRESH_BG , colorParams.get(BUTTON_REFRESH_BG).toString().trim());
		editor.commit();
	}

	// prints shared preferences
	private void printPreferencesSettings() {
		Log.d(TAG, "customPref, "+SETTING_CONFIGURL+": "+sharedPrefs.getString(SETTING_CONFIGURL, "")+", "+SETTING_VERSION+": "+sharedPrefs.getString(SETTING_VERSION, "")+", "+SETTING_FEEDURL+": "+sharedPrefs.getString(SETTING_FEEDURL, "")+", "+SETTING_ALLCATEGORIES+": "+sharedPrefs.getString(SETTING_ALLCATEGORIES, "")+", "+SETTING_ASSET_URL+": "+sharedPrefs.getString(SETTING_ASSET_URL, "")+", "+SETTING_AD_URL+": "+sharedPrefs.getString(SETTING_AD_URL, "")+", "+AD_SPLASH_URL+": "+sharedPrefs.getString(AD_SPLASH_URL, ""));
	}
	
	/**
	 * Returns the text of the default.html article template. newConfig's cleanup of .html files
	 * spares this file, so it survives config updates.
	 */
	public String getTemplate() {
		File fileDefaultTmpl = new File("file://" + context.getFilesDir().getAbsolutePath() + "/" + FILE_TEMPLATE);
		
		if(fileDefaultTmpl.exists()) {
			return (new InternalStorageHandler(this)).getContent(fileDefaultTmpl.getAbsolutePath());
		} else {
			return (new InternalStorageHandler(this)).getContent(FILE_TEMPLATE);
		}
	}
	
	/**
	 * Reads about.html, the other template spared by newConfig's cleanup.
	 */
	public String getTemplateAbout() {
		return (new InternalStorageHandler(this)).getContent(FILE_TEMPLATE_ABOUT);
	}
	
	/**
	 * The splash file is deleted by newConfig on each accepted update.
	 */
	public Bitmap getSplash() {
		return (new InternalStorageHandler(this)).getImage(FILE_SPLASH);
	}
	
	/**
	 * Returns only the file name, not an image; the file is copied in onCreate and deleted by
	 * newConfig on update.
	 */
	public String getVideoPlay() {
		return FILE_BUTTON_VIDEO_PLAY;
	}

	/**
	 * Each image getter opens a new InternalStorageHandler and loads the file by name; this class
	 * keeps no bitmap between calls.
	 */
	public Bitmap getLogo() {
		return (new InternalStorageHandler(this)).getImage(FILE_LOGO);
	}

	public Bitmap getLogoArticle() {
		return (new InternalStorageHandler(this)).getImage(FILE_LOGO_ARTICLE);
	}
	public Bitmap getIconVideo() {
		return (new InternalStorageHandler(this)).getImage(FILE_ICON_VIDEO);
	}
	
	public Bitmap getIconGallery() {
		return (new InternalStorageHandler(this)).getImage(FILE_ICON_GALLERY);
	}
	
	public Bitmap getHeaderBackground() {
		return (new InternalStorageHandler(this)).getImage(FILE_HEADER_BG);
	}
	
	public Bitmap getHeaderArticleBackground() {
		return (new InternalStorageHandler(this)).getImage(FILE_HEADER_ARTICLE_BG);
	}
	
	public Bitmap getButtonAboutDefault() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_ABOUT_DEFAULT);
	}
	
	public Bitmap getButtonAboutPressed() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_ABOUT_PRESSED);
	}

	public Bitmap getButtonRefreshDefault() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_REFRESH_DEFAULT);
	}
	
	public Bitmap getButtonRefreshPressed() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_REFRESH_PRESSED);
	}
	
	public Bitmap getButtonBackDefault() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_BACK_DEFAULT);
	}
	
	public Bitmap getButtonBackPressed() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_BACK_PRESSED);
	}
	
	public Bitmap getButtonShareDefault() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_SHARE_DEFAULT);
	}
	
	public Bitmap getButtonSharePressed() {
		return (new InternalStorageHandler(this)).getImage(FILE_BUTTON_SHARE_PRESSED);
	}


	/**
	 * Holds the "all" label taken from the config by setPreferences; returns an empty string
	 * before any config is applied.
	 */
	public String getAllCategoriesLabelName() {
		return sharedPrefs.getString(SETTING_ALLCATEGORIES, "");
	}

	public void setAllCategoriesLabelName(String label) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(SETTING_ALLCATEGORIES, label);
		editor.commit();
	}
	
	/**
	 * Font getters return -1 for sizes and an empty string for names, styles and transforms until
	 * setPreferences has stored them.
	 */
	public int getConfigFontListItemTitleSize() {		
		return sharedPrefs.getInt(FONTS+LIST_ITEM_TITLE+SIZE, -1);
	}
	public String getConfigFontListItemTitleName() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_TITLE+NAME, "");
	}
	public String getConfigFontListItemTitleStyle() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_TITLE+STYLE, "");
	}

	public int getConfigFontListItemSubtitleSize() {		
		return sharedPrefs.getInt(FONTS+LIST_ITEM_SUBTITLE+SIZE, -1);
	}
	public String getConfigFontListItemSubtitleName() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_SUBTITLE+NAME, "");
	}
	public String getConfigFontListItemSubtitleStyle() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_SUBTITLE+STYLE, "");
	}
	
	public int getConfigFontListItemDateSize() {		
		return sharedPrefs.getInt(FONTS+LIST_ITEM_DATE+SIZE, -1);
	}
	public String getConfigFontListItemDateName() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_DATE+NAME, "");
	}
	public String getConfigFontListItemDateStyle() {		
		return sharedPrefs.getString(FONTS+LIST_ITEM_DATE+STYLE, "");
	}

	public int getConfigFontSectionLabelSize() {		
		return sharedPrefs.getInt(FONTS+SECTION_LABEL+SIZE, -1);
	}
	public String getConfigFontSectionLabelName() {		
		return sharedPrefs.getString(FONTS+SECTION_LABEL+NAME, "");
	}
	public String getConfigFontSectionLabelStyle() {		
		return sharedPrefs.getString(FONTS+SECTION_LABEL+STYLE, "");
	}
	public String getConfigFontSectionLabelTransf() {		
		return sharedPrefs.getString(FONTS+SECTION_LABEL+TRANSF, "");
	}
    
	/**
	 * Color getters pass the stored string through parseColor, so a missing or invalid entry
	 * yields 1.
	 */
	public int getConfigColorsListItemBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+LIST_ITEM_BACKGROUND, "") );
	}
	public int getConfigColorsListItemTitle() {		
		return parseColor( sharedPrefs.getString(COLORS+LIST_ITEM_TITLE, "") );
	}
	public int getConfigColorsListItemSubtitle() {		
		return parseColor( sharedPrefs.getString(COLORS+LIST_ITEM_SUBTITLE, "") );
	}
	public int getConfigColorsListItemDate() {		
		return parseColor( sharedPrefs.getString(COLORS+LIST_ITEM_DATE, "") );
	}
	public int getConfigColorsSectionBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+SECTION_BACKGROUND, "") );
	}
	public int getConfigColorsSectionText() {		
		return parseColor( sharedPrefs.getString(COLORS+SECTION_TEXT, "") );
	}
	public int getConfigColorsSectionTextSelected() {		
		return parseColor( sharedPrefs.getString(COLORS+SECTION_TEXT_SELECTED, "") );
	}

	public int getConfigColorButtonAboutBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+BUTTON_ABOUT_BG, "") );
	}	
	public int getConfigColorButtonRefreshBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+BUTTON_REFRESH_BG, "") );
	}
	public int getConfigColorButtonBackBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+BUTTON_BACK_BG, "") );
	}
	public int getConfigColorButtonShareBackground() {		
		return parseColor( sharedPrefs.getString(COLORS+BUTTON_SHARE_BG, "") );
	}
	
	
	/**
	 * Can be null on starts where neither the bundled config nor a newer server config was loaded.
	 */
	public JSONObject getConfig() {
		return config;
	}
	
	/**
	 * Returns the version string stored by setPreferences, or an empty string if none is stored.
	 */
	public String getConfigVersion() {
		return sharedPrefs.getString(SETTING_VERSION, "");
	}

	public RSSFeed getFeed() {
		return feed;
	}

	/**
	 * Dereferences feed, so it needs a feed loaded by a successful refreshFeed.
	 */
	public HashMap<String, String> getCategoriesAll() {
		return feed.getCategoriesAll();
	}	

	public String getFBAppID() {
		return fbAppID;
	}	

	public String getAddURL() {
		return sharedPrefs.getString(SETTING_AD_URL, "");
	}
	/**
	 * Exposes the key name so other components can read the time that onCreate and newConfig
	 * store.
	 */
	public String getAdSplashTimePrefName() {
		return AD_SPLASH_TIME;
	}

	
	/**
	 * Lets other components open the same preferences file that this class writes.
	 */
	public String getSharedPrefFileName() {
		return SETTING_SHAREDPREFS;
	}
	public String getAddSplashURL() {
		return sharedPrefs.getString(AD_SPLASH_URL, "");
	}
	
	/**
	 * Logs the cached feed's metadata, image, items with their image and video URLs, and
	 * categories; with no feed it logs a single notice.
	 */
	public void printFeed() {
		Log.d(TAG, "printFeed");
		Log.d(TAG, "META");

		if (feed != null) {
			Log.d(TAG, "meta link = " + feed.getLink());
			Log.d(TAG, "title = " + feed.getTitle());
			Log.d(TAG, "description = " + feed.getDescription());
			Log.e(TAG, "categories = " + feed.getCategoriesAllString());
	
			if (feed.getImage() != null ) {
				Log.d(TAG, "IMAGE");
				Log.d(TAG, "link = " + feed.getImage().getLink());
				Log.d(TAG, "title = " + feed.getImage().getTitle());
				Log.d(TAG, "url = " + feed.getImage().getURL());
			}
	
			Log.d(TAG, "ITEMS, count = " + feed.getItemCount());
			for (int i = 0; i < feed.getItemCount(); i++) {
				Log.d(TAG, "items (" + i + "), " + "title = " + feed.getItem(i).getTitle());
				Log.d(TAG, "description = " + feed.getItem(i).getDescription());
				Log.d(TAG, "date = " + feed.getItem(i).getPubDate());
				Log.d(TAG, "link = " + feed.getItem(i).getLink());
	         	Log.d(TAG, "categories = " + feed.getItem(i).getCategoryAllString());
	            
	            Iterator<RSSImage> iterImageURL = feed.getItem(i).getImageURLAll().iterator(); 
	            while (iterImageURL.hasNext()) {
	            	Log.d(TAG, "i = "+i+", imageURL = " + iterImageURL.next().getURL() );
	            }
	            Iterator<RSSVideo> iterVideoURL = feed.getItem(i).getVideoURLAll().iterator(); 
	            while (iterVideoURL.hasNext()) {
	            	Log.d(TAG, "i = "+i+", videoURL = " + iterVideoURL.next().getURL() );
	            }
			}
	       
			Log.d(TAG, "CATEGORIES");
			Log.d(TAG, "distinct categories = "+ feed.getCategoriesAll().size());			
			// The item count stored under the localized "all" string is logged next to the total
			// item count.
			Log.d(TAG, "items = "+ feed.getItemCount() + ", all = " + feed.getCategoriesAll().get( context.getString(R.string.all)) );
	     		          
			Set<String> categoryPairs = feed.getCategoriesAll().keySet();	
			Iterator<String> iterator = categoryPairs.iterator();
			while  ( iterator.hasNext()) { 
				String category = iterator.next();
				Log.d(TAG,"categories = " + category);
			}
		} 
		else {
			Log.d(TAG, "FEED IS NULL!!");
		}
	}

	
	/**
	 * Returns 1 for an empty or unparsable string. Otherwise it returns the ARGB int from
	 * Color.parseColor, after adding a "#" when none is present.
	 */
	private int parseColor(String color) {
		int iReturn = 1;
		if( !color.equals("")) {

			String cTemp = color;			

			// Example: "ff0000" becomes "#ff0000", which Color.parseColor turns into 0xFFFF0000,
			// opaque red.
			if(!cTemp.contains("#")) { cTemp = "#"+cTemp; }

			try {
				iReturn = Color.parseColor(cTemp);
			} 
			catch (IllegalArgumentException iAE) {
			}
		}
		return iReturn;
	}

	public static String getFlurryKey() {
		return FLURRY_KEY;
	}
	
	/**
	 * Static, so it can be read without the application instance.
	 */
	public static int getTwittLen() {
		return TWITT_LEN;
	}
	
}
