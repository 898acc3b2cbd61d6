/*
 * Holds one feed item as XMLHandler fills it in: text fields, categories in document order, and
 * image and video enclosures. The list getters return the item's own lists, so changes made
 * through them show in the item.
 */
package si.peldelor.adriamedia.cosmopolitan.rss;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RSSItem {

	String title;
	String description;
	String pubDate;
	String link;
	final List<String> categories = new ArrayList<String>();
	final List<RSSImage> images = new ArrayList<RSSImage>();
	final List<RSSVideo> videos = new ArrayList<RSSVideo>();

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Gives the empty string when the item had no category.
	 */
	public String getCategoryAllString() {
		return TextUtils.join(", ", categories);
	}

	public List<RSSImage> getImageURLAll() {
		return images;
	}

	public List<RSSVideo> getVideoURLAll() {
		return videos;
	}
}
