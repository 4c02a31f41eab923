package com.ellelia.xtest.logging.internal;

import com.ellelia.xtest.logging.api.LoggingUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

/**
 * The folders the logs are stored in.
 */
public final class LoggingStorageUtil
{
  private static final String LOGS_DIR_NAME = "logs"; //$NON-NLS-1$

  private LoggingStorageUtil()
  {
  }

  /**
   * @return the <code>logs</code> folder of the local storage folder of these settings
   */
  public static File getLogsDir(Properties props)
  {
    return new File(LoggingUtil.getLocalStorageDir(props), LOGS_DIR_NAME);
  }

  /**
   * @return the date and time of now, as a part of a folder name (for example
   *         <code>20240131-154502-123</code>)
   */
  public static String getLogDatePart()
  {
    return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()); //$NON-NLS-1$
  }

  /**
   * Deletes the oldest entries of the folder that the filter accepts, so that at most iPreserve of
   * them are left.
   */
  public static void clearOldSession(File logsDir, FilenameFilter filter, int iPreserve)
  {
    File[] sessions = logsDir.listFiles(filter);
    if ((sessions == null) || (sessions.length <= iPreserve)) {
      return;
    }
    Arrays.sort(sessions, Comparator.comparingLong(File::lastModified));
    for (int i = 0; i < sessions.length - iPreserve; i++) {
      delete(sessions[i]);
    }
  }

  private static void delete(File file)
  {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }
}
