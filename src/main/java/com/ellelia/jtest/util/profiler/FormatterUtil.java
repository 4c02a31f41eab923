/*
 * Turns byte counts, ratios, durations and timestamps into short strings for log output; the
 * methods are independent static helpers, and formatDate is synchronized because every call shares
 * one SimpleDateFormat.
 */
package com.ellelia.jtest.util.profiler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatterUtil {
  public static String formatSize(long byteCount) {
    if (byteCount <= 0)
      return "0B";
    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
    // Picks the largest 1024-based unit not above the value, e.g. 1536 gives
    // log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so 1536/1024 prints as "1.5kB".
    int digitGroups = (int) (Math.log10(byteCount) / Math.log10(1024));
    return new StringBuilder().append(new DecimalFormat("#,##0.#", _FORMAT_SYMBOLS).format(byteCount / Math.pow(1024, digitGroups))).append(units[digitGroups]).toString();

  }

  public static String formatPercent(long current, long max) {
    if (max < 1) {
      return "N/A";
    }
    // Works in tenths of a percent with integer division, e.g. current 1 and max 3 give 1000/3 =
    // 333, printed as "33.3%".
    long number = (current * 1000) / max;
    return (number / 10) + "." + number % 10 + '%';
  }

  public static String formatTimePeriod(long timeInMillis) {
    // take each amount and format the value.
    long millis = timeInMillis % 1000;
    long sec = timeInMillis % 60000 / 1000;
    long min = timeInMillis % 3600000 / 60000;
    // Only the two largest non-zero units are shown, e.g. 3723004 ms gives hour 1 and min 2, so
    // "1h02m" with the seconds dropped.
    long hour = timeInMillis / 3600000;

    if (hour > 0) {
      return String.format("%dh%02dm", hour, min);
    }
    if (min > 0) {
      return String.format("%dm%02ds", min, sec);
    }
    if (sec > 0) {
      return String.format("%ds%03dms", sec, millis);
    }
    return String.format("%dms", millis);
  }

  public static String formatTimePeriodInSecond(long timeInMillis) {
    // take each amount and format the value.
    long millis = timeInMillis % 1000;
    long sec = timeInMillis / 1000;
    return String.format("%d.%03d", sec, millis);
  }

  public static synchronized String formatDate(long dateInMillis) {
    return _DATE_FORMAT.format(new Date(dateInMillis));
  }

  private static final String _DATE_FORMAT_PATTERN = "yyyyMMdd-HH:mm:ss.SSS";
  private static final SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat(_DATE_FORMAT_PATTERN);
  private static final DecimalFormatSymbols _FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.US);
}
