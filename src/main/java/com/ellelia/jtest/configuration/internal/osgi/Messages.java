/*
 * Holds localized message texts as public static String fields that NLS.initMessages fills in when
 * the class loads. Code in this package reads the fields directly, for example
 * Messages.PATH_DOES_NOT_EXIST, instead of looking texts up by key.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
  public static String PATH_DOES_NOT_EXIST;
  public static String PROJECT_FILE_CREATED;
  public static String MACHINE_ID;
  public static String ENCRYPTED_PASSWORD;
  public static String AVAILABLE_TEST_CONFIGURATIONS;
  public static String LIST_CONFIGURATIONS_FILTERED_BY__FORMAT;
  public static String SETTINGS;
  public static String PROJECT_LOCATION_PATH_SHOULD_POINT_TO_DIRECTORY;
  public static String PROJECT_JSON_PATH_SHOULD_POINT_TO_EXISTING_DIRECTORY;
  public static String PROJECT_LOCATION_DOES_NOT_EXIST;
  public static String PROJECT_JSON_PATH_IS_NOT_JSON;
  public static String PROJECT_JSON_PATH_DOES_NOT_EXIST;
  public static String PROJECT_LOCATION_PATH_NOT_VALID;
  public static String PROJECT_JAVAHOME_IS_OBLIGATORY;
  public static String PROJECT_ENCODING_IS_OBLIGATORY;
  public static String PROJECT_LOCATION_IS_OBLIGATORY;
  public static String MACHINE_ID_UNAVAILABLE;
  public static String ENCODEPASS_PASSWORD_CANNOT_BE_ENCRYPTED_UNAVAILABLE_SERVICE;
  public static String ENCODEPASS_MISSING_PASSWORD;
  public static String ENCODEPASS_PASSWORD_CANNOT_BE_ENCRYPTED;
  public static String EULA_NOT_ACCEPTED;
  public static String LICENSE_MAIN_FEATURE_NOT_FOUND;
  public static String CONSOLE_SERVICE_NOT_AVAILABLE;
  public static String NOT_JTEST_CONFIGURATION;
  public static String TEST_CONFIGURATION_NOT_SPECIFIED;
  public static String TEST_CONFIGURATION_CANNOT_BE_LOADED;
  public static String AUTOCONFIG_INVALID_FORMAT;
  public static String AUTOCONFIG_INVALID_PORT_FORMAT;
  public static String PROJECT_CLASSPATH_JAR_DIR_PARAMETER_NOT_EXISTS;
  public static String PROJECT_CLASSPATH_JAR_DIR_PARAMETER_NOT_DIRECTORY;
  public static String PROJECT_FILE_CANNOT_BE_CREATED;
  public static String PROJECT_FILE_CANNOT_BE_CREATED_CHECK_OPTIONS;
  public static String SOURCE_LEVEL_IS_UNSUPPORTED;
  public static String JAVA_VERSION_PROPERTY_IS_NOT_DECLARED;

  static {
    // Runs once, at class initialization, so every field is assigned before any code can read it.
    NLS.initMessages(Messages.class);
  }

  /**
   * The private constructor prevents instantiation; the class only serves as a holder for its
   * static fields.
   */
  private Messages() {}
}
