package com.ellelia.jtest.controller;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Message constants of the controller.
 */
final class Messages extends NLS
{
  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {}

  public static String Controller_COMMAND_LINE;
  public static String Controller_COMPUTING_CONTEXT;
  public static String Controller_CONFIGURATION__FORMAT;
  public static String Controller_EMPTY_SCOPE;
  public static String Controller_ERROR_COLON;
  public static String Controller_EXCEPTION_IN_CONTROLLER;
  public static String Controller_FINALIZING_REPORTERS;
  public static String Controller_INVALID_FORMAT_FILTER;
  public static String Controller_NUMBER_OF_EXCLUDED_ELEMENTS_PREANALYSIS__FORMAT;
  public static String Controller_NUMBER_OF_EXCLUDED_ELEMENTS__FORMAT;
  public static String Controller_SKIPPED_PROJECTS;
}
