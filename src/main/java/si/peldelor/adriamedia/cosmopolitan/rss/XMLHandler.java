/*
 * Turns RSS text into an RSSFeed through SAX callbacks. startElement opens the feed, an item or
 * the channel image. endElement files the trimmed text into whichever is open, checking the item
 * first, then the image, then the channel, and it closes that part on its end tag. Nothing is
 * recorded until a channel element starts.
 */
package si.peldelor.adriamedia.cosmopolitan.rss;

import android.content.Context;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import si.peldelor.adriamedia.cosmopolitan.R;

/** Reads RSS 2.0 text into an RSSFeed. */
public class XMLHandler extends DefaultHandler {

	private final Context context;
	private RSSFeed feed;
	private RSSItem item;
	private RSSImage image;
	private final StringBuilder text = new StringBuilder();

	public XMLHandler(Context context) {
		this.context = context;
	}

	/** Returns the feed, or null when the text is not RSS. */
	public RSSFeed parse(String rss) {
		// Cleared so that a reused handler does not carry parts over from an earlier parse,
		// including one that failed.
		feed = null;
		item = null;
		image = null;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(rss)), this);
		} catch (Exception e) {
			Log.w("XMLHandler", "Feed is not RSS", e);
			return null;
		}
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is gathered per element; a parent's text keeps only what follows its last child.
		text.setLength(0);
		if (qName.equals("channel")) {
			// The all label is read from resources and becomes the feed's first category, with
			// count "0".
			feed = new RSSFeed(context.getString(R.string.all));
		} else if (feed == null) {
			return;
		} else if (qName.equals("item")) {
			item = new RSSItem();
		} else if (qName.equals("image") && item == null) {
			image = new RSSImage();
		} else if (qName.equals("enclosure") && item != null) {
			// String.valueOf turns a missing type into "null", which matches neither prefix, so
			// that enclosure is dropped.
			String type = String.valueOf(attributes.getValue("type"));
			if (type.startsWith("image/")) {
				RSSImage enclosure = new RSSImage();
				enclosure.url = attributes.getValue("url");
				item.images.add(enclosure);
			} else if (type.startsWith("video/")) {
				RSSVideo enclosure = new RSSVideo();
				enclosure.url = attributes.getValue("url");
				item.videos.add(enclosure);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (feed == null) {
			return;
		}
		String value = text.toString().trim();
		// An open item takes precedence, so an item's title or link never overwrites the
		// channel's.
		if (item != null) {
			if (qName.equals("item")) {
				feed.addItem(item);
				item = null;
			} else if (qName.equals("title")) {
				item.title = value;
			} else if (qName.equals("description")) {
				item.description = value;
			} else if (qName.equals("pubDate")) {
				item.pubDate = value;
			} else if (qName.equals("link")) {
				item.link = value;
			} else if (qName.equals("category")) {
				item.categories.add(value);
			}
		} else if (image != null) {
			if (qName.equals("image")) {
				feed.image = image;
				image = null;
			} else if (qName.equals("url")) {
				image.url = value;
			} else if (qName.equals("title")) {
				image.title = value;
			} else if (qName.equals("link")) {
				image.link = value;
			}
		} else if (qName.equals("title")) {
			feed.title = value;
		} else if (qName.equals("link")) {
			feed.link = value;
		} else if (qName.equals("description")) {
			feed.description = value;
		}
		text.setLength(0);
	}
}
