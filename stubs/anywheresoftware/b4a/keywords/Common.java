// Stand-in for the runtime's keywords: a small working replacement with only the members this program calls.
// Every member is static, since the generated code reaches them through a null __c.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final DateTime DateTime = new DateTime();
	public static final Regex Regex = new Regex();
	public static final Bit Bit = new Bit();

	public static class DateTime {
		public static final long TicksPerMinute = 60 * 1000L;
		public static final long TicksPerHour = 60 * TicksPerMinute;

		public static long getNow() {
			return System.currentTimeMillis();
		}

		public static String Date(long ticks) {
			return format("MM/dd/yyyy", ticks);
		}

		public static String Time(long ticks) {
			return format("HH:mm:ss", ticks);
		}

		private static String format(String pattern, long ticks) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			// This stub always formats in GMT, whatever the machine's zone. The runtime's
			// DateTime.Date and DateTime.Time use the current time zone, which is the machine's or
			// the one set with DateTime.SetTimeZone, so times shown here can be off by that zone's
			// offset.
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			return f.format(new Date(ticks));
		}
	}

	public static class Bit {
		public static byte[] InputStreamToBytes(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			in.close();
			return out.toByteArray();
		}
	}

	public static void LogImpl(String id, String message, int color) {
		System.out.println(message);
	}

	public static List ArrayToList(Object[] items) {
		List l = new List();
		l.Initialize();
		l.getObject().addAll(Arrays.asList(items));
		return l;
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) {
		return new String(data, start, length, Charset.forName(charset));
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static boolean Not(boolean b) {
		return !b;
	}

	public static String GetSystemProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}

	public static int Rnd(int min, int max) {
		return min + (int) (Math.random() * (max - min));
	}

	public static long Round(double d) {
		return Math.round(d);
	}

	public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance();
		f.setMinimumIntegerDigits(minimumIntegers);
		f.setMaximumFractionDigits(maximumFractions);
		f.setMinimumFractionDigits(minimumFractions);
		f.setGroupingUsed(groupingUsed);
		return f.format(number);
	}

	/** Formats value for a smart string: "" as text, "1.2" as a number with 1 to 2 decimals, "datetime" as date and time. */
	public static String SmartStringFormatter(String format, Object value) {
		// Only datetime, numeric and empty formats are handled. The runtime's smart string
		// formatter also accepts formats such as date, time and xml. Here those go, with a number
		// value, to the numeric branch, and with any other value they come back as plain text.
		if (format.equals("datetime")) {
			long t = ((Number) value).longValue();
			return DateTime.Date(t) + " " + DateTime.Time(t);
		}
		if (format.length() > 0 && value instanceof Number) {
			String[] digits = format.split("\\.");
			return NumberFormat2(((Number) value).doubleValue(), Integer.parseInt(digits[0]), Integer.parseInt(digits[1]), 0, false);
		}
		return value instanceof Number ? BA.NumberToString(((Number) value).doubleValue()) : String.valueOf(value);
	}

	/** Blocks the calling thread; events run on their own threads. */
	public static void StartMessageLoop(BA ba) throws InterruptedException {
		while (true)
			Thread.sleep(Long.MAX_VALUE);
	}

	public static void RaiseError(String message) {
		throw new RuntimeException(message);
	}

	public static void ExitApplication() {
		System.exit(0);
	}
}
