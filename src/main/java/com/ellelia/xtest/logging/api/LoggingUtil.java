package com.ellelia.xtest.logging.api;

import java.io.File;
import java.util.Properties;

/**
 * Where the program keeps its local files (logs, temporary files, caches).
 */
public final class LoggingUtil
{
  /** The setting (or system property) naming the local storage folder. */
  private static final String LOCAL_STORAGE_DIR = "local.storage.dir"; //$NON-NLS-1$

  /** The local storage folder under the user's home when nothing names one. */
  private static final String DEFAULT_DIR_NAME = ".jtest"; //$NON-NLS-1$

  private LoggingUtil()
  {
  }

  /**
   * @param props settings; their <code>local.storage.dir</code> wins over the system property of
   *        that name, and the default is <code>.jtest</code> in the user's home
   * @return the absolute local storage folder
   */
  public static File getLocalStorageDir(Properties props)
  {
    String sDir = props.getProperty(LOCAL_STORAGE_DIR, System.getProperty(LOCAL_STORAGE_DIR));
    File dir = ((sDir != null) && (sDir.trim().length() > 0)) ? new File(sDir.trim())
        : new File(System.getProperty("user.home"), DEFAULT_DIR_NAME); //$NON-NLS-1$
    return dir.getAbsoluteFile();
  }
}
