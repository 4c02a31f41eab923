package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Localized messages for problems that might occur during test engine execution.
 */
public final class Messages extends NLS {

  /**
   * Holds only static fields, so it is never instantiated.
   */
  private Messages() {}

  /**
   * Compilation problem title.
   */
  public static String Compilation_Problem_Title;
  
  /**
   * Project problem title.
   */
  public static String Project_Problem_Title;
  
  /**
   * Project problem description.
   */
  public static String Project_Problem_Description;
  
  /**
   * Title for problems related with dependency.
   */
  public static String Dependency_Problem_Title;

  /**
   * Title for problems related with configuration.
   */
  public static String Configuration_Problem_Title;
  
  /**
   * Title for problems related with test configuration.
   */
  public static String Test_Configuration_Problem_Title;

  /**
   * Title for problems related with source path.
   */
  public static String Source_Path_Problem_Title;

  /**
   * Title for problems related with coverage.
   */
  public static String Coverage_Merging_Problem_Title;
  
  /**
   * Title for problems related with no tests information for selected file.
   */
  public static String Coverage_No_Tests_Info_Problem_Title;
  
  /**
   * Title for problems related with inability to check some rules.
   */
  public static String Not_Licensed_Rules_Problem_Title;
  public static String Configuration_Info_Title;
  public static String Other_Problem_Title;

  static {
    // The title fields above are assigned nowhere else in this class, so their values come from
    // this call. It runs on first use of Messages, before any problem constructor reads a title.
    NLS.initMessages(Messages.class);
  }
  
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
