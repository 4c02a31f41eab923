/*
 * Sorts JVM method names into constructors, static initializers, and the enum methods values and
 * valueOf.
 */
package com.ellelia.jtest.instrumentation.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class InstrumentationUtil {

  public static boolean isConstructor(String sName) {
    // Any name beginning with <init> matches, not only the exact name.
    if(!Helper.isEmptyStringTrimmed(sName) && sName.startsWith("<init>")) {
      return true;
    }

    return false;
  }

  public static boolean isStaticInitializer(String sName) {
    // Calling equals on the literal makes a null name return false.
    return "<clinit>".equals(sName);
  }

  private static final Set<String> _enumInternalMethods = new HashSet<String>(
      Arrays.asList("values", "valueOf"));

  /**
   * Matches by name alone, so a values or valueOf method in any class counts.
   */
  public static boolean isEnumInternalMethod(String sMethodName) {
    return _enumInternalMethods.contains(sMethodName);
  }
}
