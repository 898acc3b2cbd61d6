/*
 * Gives the same clock time one calendar day before now, in the device's time zone, as text with
 * US-locale digits.
 */
package si.peldelor.adriamedia.cosmopolitan.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MCalendar {

	/** Yesterday's date and time, as yyyy-MM-dd HH:mm:ss. */
	public String getDateYes() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
	}
}
