package com.ellelia.jtest.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class PreferenceValuesUtil {

	private PreferenceValuesUtil(){}

	/**
	 * Any failure, including null or a value beyond the long range, yields defaultValue instead of
	 * an exception.
	 */
	public static long getLong(String sValue, long defaultValue) {
		try{
			return Long.parseLong( sValue );
		}catch( Throwable thr ){
			return defaultValue;
		}	
	}
	
	
	
	/**
	 * Same contract as getLong. "3000000000" overflows int and gives defaultValue.
	 */
	public static int getInt(String sValue, int defaultValue){
		try{
			return Integer.parseInt( sValue );
		}catch( Throwable t ){
			return defaultValue;
		}
	}
	
	
	
	public static boolean getBoolean(String sValue, boolean defaultValue){
		if( sValue==null ){
			return defaultValue;
		}
		// Only null falls back to the default. Any non-null text other than "true" (any case)
		// gives false.
		return Boolean.parseBoolean( sValue );
	}
	
	
	
	public static String[] getStringArray(String sValue, String sSeparator, String[] defaultValue){
		if( sValue==null ){
			return defaultValue;
		}
		// sSeparator is a regular expression, so "." or "|" must be escaped to split literally.
		return sValue.split( sSeparator );
	}
	
	
	
  /**
   * Collect the parts of property names that start with the given prefix sKeyPrefix, up to the last
   * occurrence of the given separator sSeparator,
   * example :  aName.SubName.AnotherSubNAme.Value
   * @param sKeyPrefix - full prefix
   * @param sSeparator - separator for sub fields
   * @param properties - properties
   * @return array of grouping keys
   */
  public static String[] collectGroupingKeys(final String sKeyPrefix, final String sSeparator,
                                             final Properties properties) {
    // A set removes duplicates, and the order of the returned array is unspecified.
    final Set<String> hsGroupingKeys = new HashSet<String>();
    for (final Enumeration<?> eNames = properties.propertyNames(); eNames.hasMoreElements();) {
      final String sKey = (String)eNames.nextElement();
      if (!sKey.startsWith(sKeyPrefix)) {
        continue;
      }
      final int iSeparatorIndex = sKey.lastIndexOf(sSeparator);
      // Requires at least one character between the prefix and the last separator. With prefix "a"
      // and separator ".", "a.b.c" gives "a.b", while "a.x" (separator at 1, below 2) is skipped.
      if ((iSeparatorIndex < 0) || (iSeparatorIndex < (sKeyPrefix.length() + 1))) {
        continue;
      }
      hsGroupingKeys.add(sKey.substring(0, iSeparatorIndex));
    }

    return hsGroupingKeys.toArray(new String[hsGroupingKeys.size()]);
  }
}
