/*
 * Shared string constants for the project data file: JSON key names, type values, and the file
 * name and encoding.
 */
package com.ellelia.jtest.data.api;

public interface IDataConsts {

  public static final String DATA_FILE_TYPE_KEY = "type";

  public static final String DATA_FILE_LOCATION_KEY = "location";
  
  public static final String DATA_FILE_TYPE_KEY_WORKSPACE = "workspace";
  
  public static final String TYPE_CLASSPATH_PROJECT = "classpath_project";
  
  public static final String DATA_FILE_NAME_PREFIX = "jtest.data";

  public static final String DATA_FILE_EXTENSION = "json";
  
  /**
   * Joins prefix and extension with a dot, giving "jtest.data.json".
   */
  public static final String DATA_FILE_NAME = DATA_FILE_NAME_PREFIX+"."+DATA_FILE_EXTENSION;

  public static final String DATA_FILE_ENCODING = "UTF-8";
  
  public static final String REPORT_TYPE_JUNIT = "junit";
}
