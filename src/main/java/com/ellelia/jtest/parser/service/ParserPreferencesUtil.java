/*
 * Turns a compiler-options preference string into a key/value map.
 */
package com.ellelia.jtest.parser.service;

import java.util.HashMap;
import java.util.Map;

public class ParserPreferencesUtil {

  private static final  String _OPTIONS_SEPARATOR = ",";
  private static final  String _KEYVALUE_SEPARATOR = ":";

  private ParserPreferencesUtil() {
  }

  /**
   * @param sOptions "option_key:option_value,option_key:option_value"
   * @return parsed Map
   */
  public static Map<String, String> parseCompilerOptions(String sOptions) {
    Map<String, String> hMap = new HashMap<>();
    if (sOptions == null) {
      return hMap;
    }

    String[] aOptions = sOptions.split(_OPTIONS_SEPARATOR);
    for (String sKeyValue : aOptions) {
      // Only pieces with exactly one colon are kept, trimmed: "a:1, b : 2,c,d:e:f" gives {a=1,
      // b=2}, and a later duplicate key replaces an earlier one.
      String[] aKeyValue = sKeyValue.split(_KEYVALUE_SEPARATOR);
      if (aKeyValue.length != 2) {
        continue;
      }
      String sKey = aKeyValue[0];
      String sValue = aKeyValue[1];
      if (sKey == null || sValue == null) {
        continue;
      }
      hMap.put(sKey.trim(), sValue.trim());
    }
    return hMap;
  }
}
