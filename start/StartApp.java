import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obriren.android.sdk.ObrirenAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import si.peldelor.adriamedia.cosmopolitan.AppCosmopolitanSi;
import si.peldelor.adriamedia.cosmopolitan.R;
import si.peldelor.adriamedia.cosmopolitan.rss.RSSFeed;
import standin.StandInServers;

/**
 * Starts the app as Android does, under Robolectric, with the stand-ins of stubs/ on the port
 * that the manifest names: the Application from the manifest (its first-start setup), then the
 * launcher activity, whose window is made visible, until its ad is in or 20 s pass. Then the
 * magazine's refreshFeed() as its screens call it. Prints what the screen and the feed hold; the
 * stand-ins print each request they get. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServers.start(18080);
		try {
			AppCosmopolitanSi app = (AppCosmopolitanSi) RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
			ObrirenAdView ad = (ObrirenAdView) activity.findViewById(R.id.tbaAd);
			for (long end = System.currentTimeMillis() + 20000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Screen: " + launcher.getSimpleName() + ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			System.out.println("Ad view: " + (ad.getVisibility() == View.VISIBLE ? "visible" : "hidden") + ", creative "
					+ (ad.getCurrentView() == null ? "none" : ad.getCurrentView().getClass().getSimpleName()));
			Thread.sleep(500);

			RSSFeed feed = app.refreshFeed();
			System.out.println("Feed (config version " + app.getConfigVersion() + "): " + (feed == null ? "none" : feed.getTitle()));
			for (int i = 0; feed != null && i < feed.getItemCount(); i++) {
				System.out.println("  " + feed.getItem(i).getTitle() + " [" + feed.getItem(i).getCategoryAllString() + "]");
			}
			System.out.println("Categories: " + (feed == null ? "none" : feed.getCategoriesAll()));
		} finally {
			StandInServers.stop();
		}
	}
}
