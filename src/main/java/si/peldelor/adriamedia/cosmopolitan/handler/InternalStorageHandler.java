package si.peldelor.adriamedia.cosmopolitan.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obriren.android.sdk.util.ObrirenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's internal storage, where the getters read them.
 */
public class InternalStorageHandler {

	static private final String TAG = "InternalStorageHandler";

	private Context context;

	public InternalStorageHandler(Context context) {
		this.context = context;
	}

	public InternalStorageHandler() {
	}

	/** Copies an asset into internal storage. */
	public void copy(String assetPath, String fileName) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			save(in, fileName);
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "Copy failed: " + assetPath, e);
		}
	}

	/** Writes the rest of the stream into internal storage, leaving the stream open. */
	void save(InputStream in, String fileName) throws IOException {
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
	}

	public String ReadFile(InputStream is) {
		return ObrirenUtil.convertStreamToString(is);
	}

	public void write(String fileName, String content) {
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "Write failed: " + fileName, e);
		}
	}

	/** Returns the file's text, "" when it is absent. */
	public String getContent(String fileName) {
		try {
			return ObrirenUtil.convertStreamToString(context.openFileInput(fileName));
		} catch (Exception e) {
			return "";
		}
	}

	/** Returns the decoded image, null when it is absent. */
	public Bitmap getImage(String fileName) {
		try {
			InputStream in = context.openFileInput(fileName);
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			return image;
		} catch (Exception e) {
			return null;
		}
	}
}
