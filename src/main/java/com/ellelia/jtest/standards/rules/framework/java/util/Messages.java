/*
 * Declares public static message strings, and its static initializer passes this class to
 * NLS.initMessages, so that call runs once, when the class is first initialized, before any field
 * is read.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS
{
  private Messages() {}

  public static String Annotation;
  public static String PreferenceVariables_The_name_of_the_project_2;
  public static String PreferenceVariables_The_name_of_the_class_4;
  public static String PreferenceVariables_The_name_of_the_package_6;
  public static String PreferenceVariables_A_literal_dollar_sign_8;
  public static String PreferenceVariables_The_source_folder_10;
  
  static 
  {
    NLS.initMessages (Messages.class);
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
