package si.peldelor.adriamedia.cosmopolitan.rss;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RSSFeed {

	String title;
	String link;
	String description;
	RSSImage image;
	private final List<RSSItem> items = new ArrayList<RSSItem>();
	private final HashMap<String, String> categories = new HashMap<String, String>();
	private final String allLabel;

	RSSFeed(String allLabel) {
		this.allLabel = allLabel;
		categories.put(allLabel, "0");
	}

	/** Adds the item and counts it under each of its categories and under the "all" label. */
	void addItem(RSSItem item) {
		items.add(item);
		for (String category : new HashSet<String>(item.categories)) {
			String count = categories.get(category);
			categories.put(category, Integer.toString(count == null ? 1 : Integer.parseInt(count) + 1));
		}
		categories.put(allLabel, Integer.toString(items.size()));
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public RSSImage getImage() {
		return image;
	}

	public int getItemCount() {
		return items.size();
	}

	public RSSItem getItem(int index) {
		return items.get(index);
	}

	/** Each category to the number of its items, and the "all" label to the number of all items. */
	public HashMap<String, String> getCategoriesAll() {
		return categories;
	}

	public String getCategoriesAllString() {
		return TextUtils.join(", ", categories.keySet());
	}
}
