package si.peldelor.adriamedia.cosmopolitan.rss;

/** An item's video enclosure. */
public class RSSVideo {

	String url;

	public String getURL() {
		return url;
	}
}
