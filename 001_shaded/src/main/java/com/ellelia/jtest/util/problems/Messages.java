/*
 * Holds the localized titles and texts that the setup problem classes read.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Nls strings.
 */
public final class Messages extends NLS {

  static {
    // Runs once, when the class loads, before any field is read. initMessages is relied on to set
    // the public static String fields below, since nothing else assigns them.
    initMessages( Messages.class );
  }

  /**
   * Private, so the class is used only through its static fields.
   */
  private Messages() {}

  public static String Compilation_Problem_Title;
  public static String Project_Problem_Title;
  public static String Project_Problem_Description;
  public static String Dependency_Problem_Title;
  public static String Configuration_Problem_Title;
  public static String Configuration_Info_Title;
  public static String Test_Configuration_Problem_Title;
  public static String Source_Path_Problem_Title;
  public static String Coverage_Merging_Problem_Title;
  public static String Coverage_No_Tests_Info_Problem_Title;
  public static String Not_Licensed_Rules_Problem_Title;
  public static String Other_Problem_Title;

  private final static Object UNMATCHED_COV_WORKAROUND = new Object();

}
