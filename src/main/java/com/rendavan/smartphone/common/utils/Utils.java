/*
 * Static helpers shared across the app: network and foreground checks, email validation, bitmap
 * downsampling and JPEG-to-Base64 encoding, date parsing and formatting, and unit conversion for
 * speed, distance, fuel and consumption. Every unit formatter routes its number through
 * formatValue, so the decimal and grouping separators come from Rendavan and not from the locale
 * alone. Unit codes are plain strings: "I" selects miles for speed and distance, "1" to "4" pick
 * consumption units, and "2" or "3" pick volume units. Any other code falls back to metric. The
 * class has no fields, so no call depends on an earlier one.
 */
package com.rendavan.smartphone.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Returns true only when an active network exists and reports itself connected; a missing
	 * ConnectivityManager or no active network both give false.
	 */
	public static Boolean checkConnection(Context context) {
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			NetworkInfo ni = connec.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static void convertStreamToString(InputStream in) throws Exception {

		// Reads with the platform default charset and echoes each line to standard output; nothing
		// is collected or returned to the caller.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = reader.readLine()) != null) {
			System.out.println(line);
		}
		in.close();
	}

	public static Boolean checkEmail(String email) {

		Pattern pattern;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		if (matcher != null) {
			return matcher.matches();
		}
		return false;
	}

	public static Bitmap shrinkBitmap(String file, int width, int height) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass decodes only the bounds into outWidth and outHeight, so no pixel memory
		// is allocated and the returned bitmap is null.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		// Both ratios round up and the larger one wins: a 4000x3000 image shrunk to 1000x1000
		// gives widthRatio 4 and heightRatio 3, so inSampleSize becomes 4.
		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		// The second pass decodes real pixels at the chosen sample size; when neither ratio
		// exceeds 1 the image loads at full size.
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}
	public static String encodeImage(Bitmap bitmap) {
		try {
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			// Compresses as JPEG at quality 80; any exception, including one from a null bitmap,
			// is swallowed and the method returns an empty string.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
			byte[] b = byteArrayBitmapStream.toByteArray();
			return Base64.encodeBytes(b);
		} catch (Exception e) {
		}
		return "";
	}
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	public static void setSpannableButton(Button button, String value1, String value2) {
		Spannable spannable = new SpannableString(value1 + value2);
		// Only the value2 part, from value1's length to the end, gets the sans-serif face and bold
		// style; value1 keeps the button's own look.
		spannable.setSpan(new TypefaceSpan("sans-serif"), value1.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
        spannable.setSpan(new StyleSpan(Typeface.BOLD), value1.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(spannable);
	}

	public static Boolean isEven(int value) {
		return value % 2 == 0;
	}

	public static String toCamelCase(final String init) {
		// Splitting on single spaces turns repeated spaces into empty words, which are kept as a
		// space each, while every non-blank word gains a trailing space, so "hELLO  wORLD" becomes
		// "Hello  World ".
		String[] words = init.split(" ");
		StringBuilder sb = new StringBuilder();

		for (String word : words) {
			if (word!=null && word.trim().length()>0) {
				sb.append(toProperCase(word));
			} else {
				sb.append(word).append(" ");
			}
		}
		return sb.toString();
	}

	private static String toProperCase(final String s) {
		// The caller only passes words with non-blank trimmed content, which substring(0, 1) below
		// depends on.
		String trimmed = s.trim();
		String whiteCaracters = "";
		if (trimmed.length() != s.length()) {
			// leading whitespace that precedes the trimmed text
			int i = s.indexOf(trimmed);
			whiteCaracters = s.substring(0, i);
		}

		return trimmed.substring(0, 1).toUpperCase() +
				whiteCaracters +
				trimmed.substring(1).toLowerCase() + " ";
	}

	public static String getFormatedDate(Context context, Calendar calendar) {
		String str = "";
		// A zero or negative timestamp is treated as unset and shown as a dash.
		if (calendar.getTimeInMillis()>0) {
			SimpleDateFormat dateFormatter =  new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
			// The hour is rendered in the zone saved under "timezone" in the "rendavan"
			// preferences, defaulting to Europe/Lisbon, while the day comparison below uses each
			// calendar's own zone.
			dateFormatter.setTimeZone(TimeZone.getTimeZone(context.getSharedPreferences("rendavan", Context.MODE_PRIVATE).getString("timezone", "Europe/Lisbon")));

			Calendar today = new GregorianCalendar();
			// Any earlier day, this year or before, shows the "yesterday" label instead of the hour.
			if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR) || calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& calendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
				str = context.getString(R.string.yesterday).toUpperCase();
			} else {
				str = dateFormatter.format(calendar.getTime());
			}
		} else {
			str = "-";
		}
		return str;
	}

	public static Long getDate(String str) {
		// Expects "dd/MM/yyyy"; the month is decremented because Calendar months start at 0, so a
		// month field of 3 becomes 2, March. The time of day stays at the current clock time, and
		// any parse failure returns the current moment.
		Calendar calendar = new GregorianCalendar();
		try {
			String[] objs = str.split("/");
			int day = Integer.valueOf(objs[0]);
			int month = Integer.valueOf(objs[1]);
			int year = Integer.valueOf(objs[2]);
			month--;
			calendar.set(year,month,day);
			return calendar.getTimeInMillis();
		} catch (Exception e) {
			return calendar.getTimeInMillis();
		}
	}

	public static String calculateTime(long value) {
		// Input is in seconds; days are split off and hours and minutes are the remainders, so
		// 93780 gives 1 day, 26 - 24 = 2 hours and 1563 - 1560 = 3 minutes, printed "1d 02:03".
		int d = (int)TimeUnit.SECONDS.toDays(value);
		long h = TimeUnit.SECONDS.toHours(value) - TimeUnit.DAYS.toHours(d);
		long m = TimeUnit.SECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(value));
		DecimalFormat df = new DecimalFormat("00");
		return (d > 0 ? d+"d " : "") + df.format(h) + ":" + df.format(m);
	}

	public static String calculateTimeFromMillisecons(long value) {
		// Same breakdown as calculateTime but for milliseconds; leftover seconds are dropped
		// rather than rounded.
		int d = (int)TimeUnit.MILLISECONDS.toDays(value);
		long h = TimeUnit.MILLISECONDS.toHours(value) - TimeUnit.DAYS.toHours(d);
		long m = TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value));
		DecimalFormat df = new DecimalFormat("00");
		return (d > 0 ? d+"d " : "") + df.format(h) + ":" + df.format(m);
	}

	public static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
		// Padding is captured first because setting a background resource can replace the view's
		// padding with the drawable's own.
		final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft(), paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
		v.setBackgroundResource(backgroundResId);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public static double convertSpeed(double value, String units) {
		// Only the code "I" converts kilometres to miles; any other code returns the value
		// unchanged.
		if (units.equals("I")) {
			return value * 0.621371192237334;
		} else {
			return value;
		}
	}

	public static String formatValue(double value, int numberOfDigits) {
		// Starts from the default locale's symbols but overrides both separators with the app-wide
		// ones; with numberOfDigits 2, 1234.567 keeps ".57" and 12.5 stays "12.5", since trailing
		// zeros are not forced.
		DecimalFormatSymbols symbols= new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator(Rendavan.getDecimalSeparator());
		symbols.setGroupingSeparator(Rendavan.getGroupingSeparator());
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(symbols);
		decimalFormat.setMaximumFractionDigits(numberOfDigits);
		return decimalFormat.format(value);
	}

	public static String convertSpeedUnits(double value, String units) {
		if (units.equals("I")) {
			return formatValue(value * 0.621371192237334, 0) + " mph";
		} else {
			return formatValue(value, 0) + " km/h";
		}
	}

	public static String convertMileageUnits(double value, String units) {
		if (units.equals("I")) {
			return formatValue(value * 0.621371192237334, 2) + " mi";
		} else {
			return formatValue(value, 2) + " km";
		}
	}

	public static String convertOdometerUnits(double value, String units) {
		if (units.equals("I")) {
			return formatValue(value * 0.621371192237334, 0) + " mi";
		} else {
			return formatValue(value, 0) + " km";
		}
	}

	public static String convertFuelConsumptionUnits(double value, String units) {
		// Each case divides a constant by an L/100km figure, so 5 L/100km with code "2" gives 100
		// / 5 = 20 km/L; a value of 0 gives an infinite result, and unknown codes keep L/100km.
		switch (units) {
			case "1":
				return formatValue(282.4809 / value, 2) + " mpg";
			case "2":
				return formatValue(100 / value, 2) + " km/L";
			case "3":
				return formatValue(235.2145 / value, 2) + " mpg";
			case "4":
				return formatValue(378.541 / value, 2) + " km/gal";
			default:
				return formatValue(value, 2) + " L/100km";
		}
	}

	public static double convertFuel(double value, String units) {
		// Codes "2" and "3" scale litres by two different factors, both labelled "gal" in
		// convertFuelUnits; any other code keeps litres.
		if (units.equals("2")) {
			return value * 0.26417217685798894;
		} else if (units.equals("3")) {
			return value * 0.21996924829908776;
		} else {
			return value;
		}
	}

	public static String convertFuelUnits(double value, String units) {
		if (units.equals("2")) {
			return formatValue(value * 0.26417217685798894, 2) + " gal";
		} else if (units.equals("3")) {
			return formatValue(value * 0.21996924829908776, 2) + " gal";
		} else {
			return formatValue(value, 2) + " L";
		}
	}

	public static long getTimeInMillis(String timestamp) {
		return getTimeInMillis(timestamp, "yyyy-MM-dd'T'HH:mm:ss");
	}

	/**
	 * Parses in GMT whatever the device zone; strings of length 0 or 1 and any parse failure both
	 * return 0, so 0 also serves as the failure value.
	 */
	public static long getTimeInMillis(String timestamp, String pattern) {
		long millis = 0;
		if (timestamp.length() > 1) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				millis = format.parse(timestamp).getTime();
			} catch (Exception e) {
				Log.e("WOW", "Unable to parse " + timestamp);
				e.printStackTrace();
			}
		}

		return millis;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for a process named exactly like the package with foreground importance; a null
		// process list counts as background.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
					appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
