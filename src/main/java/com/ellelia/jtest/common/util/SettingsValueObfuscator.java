package com.ellelia.jtest.common.util;

import java.util.Locale;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks sensitive setting values (passwords, tokens, secrets) before settings are logged or kept
 * in the settings history. A value is masked whole when its key names a sensitive value, for
 * example {@code dtp.password}. In any other value only the sensitive parts are masked: the value
 * of an embedded {@code key=value} pair with a sensitive key, and the argument of a sensitive
 * switch such as {@code -encodepass secret}, as they appear in a command line. Other values are
 * left as they are.
 */
public final class SettingsValueObfuscator
{
  private static final String _MASK = "*****"; //$NON-NLS-1$

  /** Key words that name a sensitive value when a key part ends with them. */
  private static final String[] _SENSITIVE_SUFFIXES = { "password", "passwd", "passphrase", "token", "secret", "apikey", "credentials" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

  /** Key words that name a sensitive value only as a whole key part, or at the end of a switch. */
  private static final String[] _SENSITIVE_WORDS = { "pass", "pwd" }; //$NON-NLS-1$ //$NON-NLS-2$

  private static final Pattern _KEY_PART_SEPARATOR = Pattern.compile("[._\\-\\s]+"); //$NON-NLS-1$

  /** An embedded assignment: key, '=' or ':', then a quoted or unquoted value. */
  private static final Pattern _ASSIGNMENT = Pattern.compile("([A-Za-z0-9_.\\-]+)(\\s*[=:]\\s*)(\"[^\"]*\"|'[^']*'|[^\\s,;]+)"); //$NON-NLS-1$

  /** A switch with its argument: -name or --name, blanks, then a value not starting with '-'. */
  private static final Pattern _SWITCH = Pattern.compile("(^|\\s)(--?)([A-Za-z0-9_.]+)(\\s+)(\"[^\"]*\"|'[^']*'|[^\\s\\-]\\S*)"); //$NON-NLS-1$

  private SettingsValueObfuscator()
  {
  }

  public static SettingsValueObfuscator create()
  {
    return new SettingsValueObfuscator();
  }

  /**
   * @return a copy of the properties with every value masked as {@code obfuscateSensitiveValue}
   *         does
   */
  public Properties obfuscateSensitiveValues(Properties properties)
  {
    return obfuscateSensitiveValues(properties, sKey -> true);
  }

  /**
   * @return a copy of the properties in which only the values of the keys that the filter accepts
   *         are masked; all other values are copied unchanged
   */
  public Properties obfuscateSensitiveValues(Properties properties, Predicate<String> keyFilter)
  {
    Properties result = new Properties();
    if (properties == null) {
      return result;
    }
    for (String sKey : properties.stringPropertyNames()) {
      String sValue = properties.getProperty(sKey);
      result.setProperty(sKey, keyFilter.test(sKey) ? obfuscateSensitiveValue(sKey, sValue) : sValue);
    }
    return result;
  }

  /**
   * @return the mask for a non-empty value of a sensitive key, otherwise the value with its
   *         embedded sensitive parts masked
   */
  public String obfuscateSensitiveValue(String sKey, String sValue)
  {
    if (sValue == null || sValue.isEmpty()) {
      return sValue;
    }
    if (isSensitiveKey(sKey)) {
      return _MASK;
    }
    return maskSwitches(maskAssignments(sValue));
  }

  static boolean isSensitiveKey(String sKey)
  {
    if (sKey == null) {
      return false;
    }
    for (String sPart : _KEY_PART_SEPARATOR.split(sKey.toLowerCase(Locale.ENGLISH))) {
      for (String sSuffix : _SENSITIVE_SUFFIXES) {
        if (sPart.endsWith(sSuffix)) {
          return true;
        }
      }
      for (String sWord : _SENSITIVE_WORDS) {
        if (sPart.equals(sWord)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isSensitiveSwitch(String sName)
  {
    if (isSensitiveKey(sName)) {
      return true;
    }
    String sLower = sName.toLowerCase(Locale.ENGLISH);
    for (String sWord : _SENSITIVE_WORDS) {
      if (sLower.endsWith(sWord)) {
        return true;
      }
    }
    return false;
  }

  private static String maskAssignments(String sValue)
  {
    Matcher matcher = _ASSIGNMENT.matcher(sValue);
    StringBuffer sb = null;
    while (matcher.find()) {
      if (!isSensitiveKey(matcher.group(1))) {
        continue;
      }
      if (sb == null) {
        sb = new StringBuffer(sValue.length());
      }
      matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + _MASK));
    }
    if (sb == null) {
      return sValue;
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  private static String maskSwitches(String sValue)
  {
    Matcher matcher = _SWITCH.matcher(sValue);
    StringBuffer sb = null;
    while (matcher.find()) {
      if (!isSensitiveSwitch(matcher.group(3))) {
        continue;
      }
      if (sb == null) {
        sb = new StringBuffer(sValue.length());
      }
      matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + matcher.group(3) + matcher.group(4) + _MASK));
    }
    if (sb == null) {
      return sValue;
    }
    matcher.appendTail(sb);
    return sb.toString();
  }
}
