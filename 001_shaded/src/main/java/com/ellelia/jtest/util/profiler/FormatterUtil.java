package com.ellelia.jtest.util.profiler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatter contains method that converting number to human readable form.
 */
public class FormatterUtil {
  /**
   * Method create string from given time period.
   * <p/>
   * Example: 12345ms converts to 12s345ms
   * 
   * @param timeInMillis
   * @return time period in format
   */
  public static String formatTimePeriod(final long timeInMillis) {
    // Each part is the remainder below the next larger unit. For example, 3725042ms gives hour 1,
    // min 2, sec 5 and millis 42.
    long millis = timeInMillis % 1000;
    long sec = timeInMillis % 60000 / 1000;
    long min = timeInMillis % 3600000 / 60000;
    long hour = timeInMillis / 3600000;
    // Only the two largest units are printed and the rest are dropped, so 3725042ms becomes
    // "1h02m".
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

  /**
   * Method format given time in milliseconds to second format.
   * <p/>
   * Example 12345ms converts to 12.345
   * 
   * @param timeInMillis
   * @return
   */
  public static String formatTimePeriodInSecond(final long timeInMillis) {
    // The seconds are not capped at 60. The millis are zero-padded, so 5ms gives "0.005" and
    // 61000ms gives "61.000".
    long millis = timeInMillis % 1000;
    long sec = timeInMillis / 1000;
    return String.format("%d.%03d", sec, millis);
  }

  public static synchronized String formatDate(final long dateInMillis) {
    return formatDate(dateInMillis, null);
  }

  /**
   * The shared SimpleDateFormat has its zone changed for the duration of one call. Both overloads
   * are synchronized on the class so no other call can format with a borrowed zone. The finally
   * block restores the original zone even if format throws.
   */
  public static synchronized String formatDate(final long dateInMillis, TimeZone timeZone) {
    TimeZone currentTZ = _DATE_FORMAT.getTimeZone();
    timeZone = (timeZone != null ? timeZone : currentTZ);
    try {
      _DATE_FORMAT.setTimeZone(timeZone);
      return _DATE_FORMAT.format(new Date(dateInMillis));
    } finally {
      _DATE_FORMAT.setTimeZone(currentTZ);
    }
  }

  /**
   * Formatting date pattern.
   * 
   * @see SimpleDateFormat#applyPattern(String)
   * @see FormatterUtil#formatDate(long)
   */
  private static final String _DATE_FORMAT_PATTERN = "yyyyMMdd-HH:mm:ss.SSS";

  /**
   * Use for formatting date with {@link FormatterUtil#_DATE_FORMAT_PATTERN}.
   */
  private static final SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat(_DATE_FORMAT_PATTERN);

  /**
   * Determine is used comma (,) or point in decimal separation while formatting sizes (.) or percentage.
   * 
   * @see FormatterUtil#formatPercent(long, long)
   * @see FormatterUtil#formatSize(long)
   */
  private static final DecimalFormatSymbols _FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.US);

  /**
   * Return human readable form of given size.
   * <p/>
   * Examples:<br/>
   * 1023 {@code ->} 1,023B<br/>
   * 20480 {@code ->} 20kB<br/>
   * 2621440 {@code ->} 2.5MB<br/>
   * 3355443200 {@code ->} 3.1GB
   * 
   * @param size
   * @return
   */
  public static String formatSize(final long size) {
    // Math.log10 is undefined for zero and negative values, so those never reach it.
    if (size <= 0) {
      return "0B";
    }
    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
    // This is the floor of log base 1024. For 2621440: 6.4185 / 3.0103 = 2.13, so digitGroups is 2
    // and the value is 2621440 / 1048576 = 2.5, giving "2.5MB".
    final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    // The pattern keeps at most one fraction digit and US symbols group thousands with a comma, so
    // 1023 gives "1,023B".
    return new DecimalFormat("#,##0.#", _FORMAT_SYMBOLS).format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
  }

  /**
   * Return percent form value passed as parameters.
   * 
   * @param current
   * @param max
   * @return percentage representation of <b>current</b> compared to <b>max</b> or N/A if <b>max</b> is zero or
   *         negative value
   */
  public static String formatPercent(final long current, final long max) {
    if (max < 1) {
      return "N/A";
    }
    // The value is in tenths of a percent using truncating integer math. For current 1 and max 3
    // it is 333, giving "33.3%".
    long percent = current * 1000 / max;
    return percent / 10 + "." + (percent % 10) + "%";
  }

}
