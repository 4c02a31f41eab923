package com.ellelia.jtest.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Utility class for managing {@link Properties}.
 */
public class PropertiesUtil {

  private PropertiesUtil() {}

  /**
   * Returns int extracted from string value, or default value if the string value is not defined, 
   * or on number format exception.
   * @param sValue String to parse, can be null.
   * @param defaultValue Default integer value to return if string is null.
   * @return Parsed integer value, or default value if the string value is not defined, 
   * or on number format exception.
   */
  public static int parseInt(String sValue, int defaultValue) {
    if (sValue == null) {
      return defaultValue;
    }
    try {
      // Whitespace is not trimmed, so " 5" returns the default.
      return Integer.parseInt(sValue);
    } catch (NumberFormatException exc) {
      return defaultValue;
    }
  }

  /**
   * Adds list of strings to property under provided name.
   * Values are appended to any existing values.
   * @param dest The properties to add to. Must not be null.
   * @param property The property to add the list. Must not be null or empty.
   * @param values The list of values to be added. Can be null or empty.
   */
  public static void addListProperty(Properties dest, String property, List<String> values) {
    addListProperty(dest, property, values, false);
  }

  /**
   * Adds list of strings to property under provided name.
   * @param dest The properties to add to. Must not be null.
   * @param property The property to add the list. Must not be null or empty.
   * @param values The list of values to be added. Can be null or empty.
   * @param override if true, existing values of property will be overridden,
   * otherwise, values will be appended to the existing values.
   */
  public static void addListProperty(Properties dest, String property, List<String> values,
      boolean override) {
    // Invalid arguments are ignored rather than reported.
    if (property == null || property.length() == 0 || dest == null) {
      return;
    }
    // With nothing to add, override clears the property while append mode leaves it untouched.
    if (values == null || values.isEmpty()) {
      if (override) {
        dest.remove(property);
      }
      return;
    }
    Iterator<String> valuesIter = values.iterator();
    StringBuilder propertyBuilder;
    // In override or new-property mode the first value is taken untrimmed; in append mode every
    // value passes the trim-and-skip loop. Existing "a" plus [" b", "", "c"] gives "a,b,c".
    if (override || !dest.containsKey(property)) {
      // Start with the first value so that no leading "," is inserted
      propertyBuilder = new StringBuilder(valuesIter.next());
    } else {
      propertyBuilder = new StringBuilder(dest.getProperty(property));
    }
    while (valuesIter.hasNext()) {
      String value = valuesIter.next();
      if (value == null) {
        continue;
      }
      value = value.trim();
      if (!"".equals(value)) {
        propertyBuilder.append(",");
        propertyBuilder.append(value);
      }
    }
    dest.setProperty(property, propertyBuilder.toString());

  }

  /**
   * Gets the list of values from the defined {@link Properties}.
   * If the property has no List values, the returned list will be empty.
   * @param src The properties to extract to. Must not be null.
   * @param property The property to get the list. Must not be null or empty.
   * @return List of values of the given property. It can be empty, never null. 
   */
  public static List<String> getListProperty(Properties src, String property) {
    String valuesString = src.getProperty(property);
    return parseListProperty(valuesString);
  }

  /**
   * Parses simple list property to get list of its values. 
   * Values are separated with "," (comma). Empty values are not included.
   * @param propertyValue The comma separated list of list property values. 
   * If null, returned list is empty.
   * @return List of separated values, never null.
   */
  public static List<String> parseListProperty(String propertyValue) {
    List<String> values = new ArrayList<String>();
    if (propertyValue == null) {
      // Trailing empty pieces from split and blank pieces after trimming are dropped: "a, ,b,"
      // gives [a, b].
      return new ArrayList<String>(0);
    }
    String[] aValues = propertyValue.split(",");
    for (String value : aValues) {
      if (value != null) {
        value = value.trim();
        if (!"".equals(value)) {
          values.add(value);
        }
      }
    }
    return values;
  }

  /**
   * Gets the Boolean value from the defined {@link Properties}.
   * If the property value is null, the returned boolean will be false.
   * @param src The properties to extract to.
   * @param property The property to get the list.
   * @return Boolean value of the given property.
   */
  public static Boolean getBooleanProperty(Properties src, String property) {
    // Only "true", in any case, yields true; a missing property yields false, never null.
    String valueString = src.getProperty(property);
    return Boolean.parseBoolean(valueString);
  }

}
