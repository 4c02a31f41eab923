/*
 * Compares two argument-list strings; null and empty count as equal only to each other. A single
 * argument matches on trimmed text or on the simple name after its last dot. Comma lists must
 * split into the same count and match element by element.
 */
package com.ellelia.jtest.context.util;

public class ArgumentsMatcherUtil {

  public static boolean areEquals(String sArguments1, String sArguments2) {
    boolean bConstruct1Empty = isNullOrEmpty(sArguments1);
    boolean bConstruct2Empty = isNullOrEmpty(sArguments2);

    if (bConstruct1Empty && bConstruct2Empty) {
      return true;
    }

    if (bConstruct1Empty || bConstruct2Empty) {
      return false;
    }

    // e.g. "java.lang.String" and " String" both reduce to "String" and match.
    if (!sArguments1.contains(",") && !sArguments2.contains(",")) {
      if (!sArguments1.trim().equals(sArguments2.trim())) {
        if (!getClassName(sArguments1.trim()).equals(getClassName(sArguments2.trim()))) {
          return false;
        }
      }
      return true;
    }

    // Each piece is compared recursively: "int, java.util.List" and "int,List" give two pieces
    // each, and they match.
    String[] cArg1 = sArguments1.split(",");
    String[] cArg2 = sArguments2.split(",");

    if (cArg1.length != cArg2.length) {
      return false;
    }

    for (int i = 0; i < cArg1.length; i++) {
      if (!areEquals(cArg1[i], cArg2[i])) {
        return false;
      }
    }
    return true;

  }

  private static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  private static String getClassName(String s) {
    int lastDotIndex = s.lastIndexOf('.');
    if (lastDotIndex == -1) {
      return s;
    }
    return s.substring(lastDotIndex + 1);

  }

}
