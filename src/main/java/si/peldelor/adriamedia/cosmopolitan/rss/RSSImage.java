package si.peldelor.adriamedia.cosmopolitan.rss;

/** The channel's image, or an item's image enclosure (URL only). */
public class RSSImage {

	String url;
	String title;
	String link;

	public String getURL() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
