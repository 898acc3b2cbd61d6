package si.peldelor.adriamedia.cosmopolitan.handler;

import android.content.Context;
import android.util.Log;

import com.obriren.android.sdk.util.ObrirenUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Requests to the publisher's server: config, feed and the asset zip.
 */
public class ApiHandler {

	static private final String TAG = "ApiHandler";

	/** Returns the body of a GET, or "" on any failure. */
	public String httpRequest(String url) {
		try {
			HttpURLConnection connection = open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			String body = ObrirenUtil.convertStreamToString(connection.getInputStream());
			return body == null ? "" : body;
		} catch (Exception e) {
			Log.w(TAG, "Request failed: " + url, e);
			return "";
		}
	}

	/** Downloads a zip and unpacks each file entry into internal storage under its bare name. */
	public void httpRequestZip(String url, Context context) {
		try {
			HttpURLConnection connection = open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Status " + connection.getResponseCode());
			}
			ZipInputStream zip = new ZipInputStream(connection.getInputStream());
			InternalStorageHandler storage = new InternalStorageHandler(context);
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					storage.save(zip, entry.getName().substring(entry.getName().lastIndexOf('/') + 1));
				}
			}
			zip.close();
		} catch (Exception e) {
			Log.e(TAG, "Asset download failed: " + url, e);
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		return connection;
	}
}
