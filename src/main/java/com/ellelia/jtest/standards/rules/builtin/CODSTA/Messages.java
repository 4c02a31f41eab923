/*
 * Holds externalized message strings for the rules in this package as public static String fields.
 * None of the fields is assigned in the Java code. Instead, the static initializer passes the
 * class to NLS.initMessages once, when the class is first loaded, so every read follows that call.
 * The private constructor keeps the class from being instantiated, and package-private access
 * limits its use to this package.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Externalized strings - NLS implementation;
 */
final class Messages extends NLS {
  public static String IMPTD_Conflicts_between_wildcard_and_single_type_thresholds;

  public static String IMPTD_Enter_a_valid_integer;

  public static String IMPTD_First_threshold_should_be_greater_than_1;

  public static String IMPTD_Second_threshold_should_be_greater_than_or_equal_to_0;

  public static String FIRST_VIOLATION;

  public static String FO_CLASS;

  public static String FO_INTERFACE;

  public static String FO_ENUM;

  public static String FO_ANNOTATION;

  public static String FO_METHOD;

  public static String FO_ANNOTATION_MEMBER_TYPE;

  public static String CCB_if_default_RE;

  public static String CCB_else_default_RE;

  public static String CCB_switch_default_RE;

  public static String CCB_do_default_RE;

  public static String CCB_for_default_RE;

  public static String CCB_while_default_RE;

  public static String FO_CONSTRUCTOR_STRING;

  public static String FO_FIELD_STRING;

  public static String FO_STATIC_INITIALIZER_STRING;

  public static String FO_STATIC_METHOD_STRING;

  public static String FO_TYPE_STRING;

  public static String FO_INITIALIZER_STRING;

  public static String FO_METHOD_OR_ANNOTATION_MEMBER_TYPE_STRING;

  public static String FO_PACKAGE_STRING;

  public static String FO_NON_FINAL_STRING;

  public static String FO_STATIC_FIELD_STRING;

  public static String FO_MEMBER_TYPE_STRING;

  public static String FO_ACCESSIBILITY_STRING;

  public static String FO_FINAL_NON_FINAL_STRING;

  public static String IMPTD_TYPE_IS;

  public static String IMPTD_TYPES_ARE;
  static {
    NLS.initMessages (Messages.class);
  }

  private Messages () {
  }
}
