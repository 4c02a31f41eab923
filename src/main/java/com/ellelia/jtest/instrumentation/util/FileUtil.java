package com.ellelia.jtest.instrumentation.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

public final class FileUtil {

  private static final int BUFFER_SIZE = 32768; // 32k

  private FileUtil() {
    // do not instantiate
  }

  /**
   * SimpleDateFormat is not thread-safe; it is only used inside the synchronized
   * generateSessionId.
   */
  private static final DateFormat _SESSION_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmm");
  private static final String _UNDERSCORE = "_";
  public static final String _SESSION_DATA_EXTENSION = ".data";

  /**
   * Builds prefix + minute timestamp + "_" + counter and takes the first counter from 0 with no
   * existing ".data" file. For example, prefix p gives p<yyyyMMdd_HHmm>_0, or _1 if that file
   * exists.
   */
  private static synchronized String generateSessionId(File runtimeStorageDir, String runtimePrefix) {
    final String timestamp = _SESSION_TIMESTAMP_FORMAT.format(new GregorianCalendar().getTime());
    int index = -1;
    final String nameBegining = runtimePrefix + timestamp + _UNDERSCORE;
    String sessionId;
    File coverageData;
    do {
      sessionId = nameBegining + (++index);
      coverageData = new File(runtimeStorageDir, sessionId + _SESSION_DATA_EXTENSION);
    }
    while(coverageData.exists());
    return sessionId;
  }

  /**
   * The returned file is not created here; its name only differs from the files that existed at
   * the time of the check.
   */
  public static synchronized RuntimeFile getRuntimeFile(File runtimeStorageDir, String runtimePrefix) {
    String sessionId = generateSessionId(runtimeStorageDir, runtimePrefix);
    File runtimeData = new File(runtimeStorageDir, sessionId + _SESSION_DATA_EXTENSION);
    return new RuntimeFile(runtimeData, sessionId);
  }

  /**
   * Assumes the name ends with ".data" and cuts the last five characters without checking; a
   * shorter name throws.
   */
  public static String getSessionIdFromFile(File file, String sPrefix) { // NOPMD sPrefix unused
    String filename = file.getName();
    String sessionId = filename.substring(0, filename.length() - _SESSION_DATA_EXTENSION.length());
    return sessionId;
  }

  public static List getSessionFiles(File storageDir, final String sPrefix) {
    return getSessionFiles(storageDir, sPrefix, "__default__");
  }

  /**
   * Looks in the channelId subdirectory and returns null, not an empty list, when it is missing.
   * The list is fixed-size.
   */
  public static List getSessionFiles(File storageDirParam, final String sPrefix, final String channelId) {
    final File storageDir = new File(storageDirParam + "/" + channelId);
    if(!storageDir.exists()) {
      return null;
    }

    final File[] listFiles = storageDir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if(pathname.isFile() && pathname.getName().startsWith(sPrefix)
            && pathname.getName().endsWith(_SESSION_DATA_EXTENSION)) {
          return true;
        } else {
          return false;
        }
      }
    });
    return Arrays.asList(listFiles);
  }

  public static List getAvailableChannels(File storageDir) {
    final File[] availableChannelsDirs = getAvailableChannelsDirs(storageDir);
    List result = new ArrayList();
    if(availableChannelsDirs == null) {
      return result;
    }
    for(int i = 0; i < availableChannelsDirs.length; i++) {
      File file = availableChannelsDirs[i];
      result.add(file.getName());
    }
    return result;
  }
  
  /**
   * File.listFiles returns null when storageDir cannot be listed; directories ending in
   * "__debug__" are left out.
   */
  public static File[] getAvailableChannelsDirs(File storageDir) {
    final File[] files = storageDir.listFiles(new FileFilter() {
        // exclude dirs which end with __debug__ (e.g. __agent__debug__)
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() &&
                !pathname.getName().endsWith("__debug__")) {
              return true;
            }
            return false;
        }
    });
    return files;
  }

  /**
   * Appends a counter straight to the full path with no separator, e.g. "a.data" becomes
   * "a.data0", then "a.data1", until the name is free.
   */
  public static File getAnotherIfExists(File file) {
    if(!file.exists()) {
      return file;
    }
    File newFile = file;
    int i = 0;
    while(newFile.exists()) {
      String sName = file.getAbsolutePath() + i;
      newFile = new File(sName);
      i++;
    }

    return newFile;
  }

  // ---- Public utility methods ------------------------------------------------------------
  public static boolean isClassFile(File file) {
    return isClassFile(file.getName());
  }

  public static boolean isClassFile(String sFilename) {
    return "class".equalsIgnoreCase(getExtension(sFilename));
  }

  /**
   * Null and whitespace-only strings both count as empty.
   */
  public static boolean isEmptyStringTrimmed(String sTarget) {
    if(null == sTarget || 0 == sTarget.trim().length()) {
      return true;
    }

    return false;
  }

  public static boolean isJarWarFile(File file) {
    String sExtension = getExtension(file);
    if(!"jar".equalsIgnoreCase(sExtension) && !"war".equalsIgnoreCase(sExtension)) {
      return false;
    }

    return true;
  }

  public static boolean isJavaFile(String sFilename) {
    return "java".equalsIgnoreCase(getExtension(sFilename));
  }

  public static boolean isReadable(File file) {
    if((null == file) || !file.exists() || file.isDirectory() || !file.canRead()) {
      return false;
    }

    return true;
  }

  /**
   * A file that does not exist yet counts as writable; only an existing directory or an unwritable
   * file fails.
   */
  public static boolean isWritable(File file) {
    if(null == file) {
      return false;
    }

    if(file.exists() && (file.isDirectory() || !file.canWrite())) {
      return false;
    }

    return true;
  }

  /**
   * The name must contain a dot. Otherwise lastIndexOf returns -1 and substring throws. "A.class"
   * gives "A".
   */
  public static String trimExtension(String sFileName) {
    String sExtension = "." + getExtension(sFileName);
    return sFileName.substring(0, sFileName.lastIndexOf(sExtension));
  }

  /**
   * Truncates the file (append is false) and writes only the header; IO errors are logged, not
   * thrown.
   */
  public static void initOutput(File outputParam, boolean isJacocoEnabled) {
    if(outputParam == null) {
      RuntimeLogger.warn("Cannot initialize coverage header for null outputFile!");
      return;
    }

    FileOutputStream fileOutput = null;
    ObjectOutputStream objectOutput = null;
    try {
      fileOutput = new FileOutputStream(outputParam.getAbsolutePath(), false);
      objectOutput = new ObjectOutputStream(fileOutput);
      writeCoverageVersion(objectOutput, isJacocoEnabled);

      objectOutput.flush();
    }
    catch(IOException ioe) {
      RuntimeLogger.error(ioe);
    }
    finally {
      Helper.close(objectOutput);
      Helper.close(fileOutput);
    }
  }

  /**
   * Writes four objects in a fixed order: the magic string, "JCRD" or "CRD", the Integer 3, then
   * the build id or "NA" when the property is unset.
   */
  protected static void writeCoverageVersion(ObjectOutputStream objectOutput, boolean isJacocoEnabled) throws IOException {
    final String agentBuildId = System.getProperty("parasoft.jtest.agent.build.id");
    objectOutput.writeObject("PSJT"); // magic
    objectOutput.writeObject(isJacocoEnabled ? "JCRD" : "CRD"); // type
    objectOutput.writeObject(3); // version
    if (agentBuildId != null) {
      objectOutput.writeObject(agentBuildId);
    } else {
      objectOutput.writeObject("NA");
    }
  }

  /**
   * Only equal File paths are caught here; the destination is otherwise overwritten.
   */
  public static void copyFile(File source, File destination) throws IOException {
    if(source.equals(destination)) {
      RuntimeLogger.warn("Trying to copy file onto itself!");
      return;
    }

    FileInputStream in = null;
    FileOutputStream out = null;
    BufferedOutputStream bufferedOut = null;
    BufferedInputStream bufferedIn = null;
    try {
      in = new FileInputStream(source);
      bufferedIn = new BufferedInputStream(in, BUFFER_SIZE);
      out = new FileOutputStream(destination);
      bufferedOut = new BufferedOutputStream(out, BUFFER_SIZE);
      byte[] aBuffer = new byte[BUFFER_SIZE];

      int numOfBytes = 0;
      while((numOfBytes = bufferedIn.read(aBuffer)) != -1) {
        bufferedOut.write(aBuffer, 0, numOfBytes);
      }
      bufferedOut.flush();
    }
    finally {
      // The buffered wrappers close first, so bufferedOut flushes into out before the raw streams
      // are closed.
      close(bufferedIn);
      close(bufferedOut);
      close(in);
      close(out);
    }
  }

  /**
   * Flush and close failures are swallowed separately, so close still runs when flush fails.
   */
  private static void close(OutputStream os) {
    if(null != os) {
      try {
        os.flush();
      }
      catch(IOException e) {
        // do nothing, flush is the best effort
      }
      try {
        os.close();
      }
      catch(IOException e) {
        // do nothing, close is the best effort
      }
    }
  }

  private static void close(InputStream is) {
    if(null != is) {
      try {
        is.close();
      }
      catch(IOException e) {
        // do nothing, close is the best effort
      }
    }
  }

  // ---- Helper methods ---------------------------------------------------------------------

  private static String getExtension(File file) {
    String sFileName = file.getName();
    return getExtension(sFileName);
  }

  /**
   * Returns the text after the last dot, or "" for null or blank names and names without a dot;
   * "a.tar.gz" gives "gz".
   */
  private static String getExtension(String sFileName) {
    if(Helper.isEmptyStringTrimmed(sFileName)) {
      return "";
    }

    int i = sFileName.lastIndexOf('.');
    if(i > -1) {
      return sFileName.substring(i + 1);
    }

    return "";
  }
}
