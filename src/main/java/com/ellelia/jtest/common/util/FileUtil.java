package com.ellelia.jtest.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for File IO and other File related utilities
 */
public class FileUtil {
  public static String LST = "lst";
  private static String DEFAULT_RUNTIME_COVERAGE_DIRECTORY = "runtime_coverage";
  /**
   * Formats a stamp of 8 date digits, a dash and 6 time digits, so a stamped name gains 16
   * characters including its leading dot.
   */
  private static final DateFormat _DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");
  private static final String _CONFIG_DIR_NAME = ".jtest";

  /**
   * Keeps the Weak reference on the absolute paths created using with the help of getCanonicalPath.
   */
  static Map<String,WeakReference<String>> canonicalPathsCache=new ConcurrentHashMap<String,WeakReference<String>>();

  private FileUtil() {}

  /**
   * Returns the extension portion of the file's name . If there is no
   * extension on the file it will return null.
   *
   * @param sFileName file to determine extension from
   *
   * @return extension without leading '.', or null if none found
   */
  public static String getExtension(String sFileName)
  {
    if (sFileName != null)
    {
      int i = sFileName.lastIndexOf('.');
      // i > 0 rejects names whose only dot is first, such as ".jtest", and the upper bound rejects
      // a trailing dot, such as "a."; both give null. "a.b.txt" gives "txt".
      if (i > 0 && i < sFileName.length() -1)
      {
        return sFileName.substring(i+1);
      }
    }
    return null;
  }

  /**
   * Returns an absolute path to a temporary file using the namePrefix parameter, and optionally
   * appending a date/time stamp.
   * 
   * @param basedir The directory this temporary file will be created.
   * @param namePrefix The beginning portion of the file's name.
   * @param extension The last portion of the file's name, will append to file name with leading period;
   *     The parameter can be null if no extension needed 
   * @param timeStamp If true then a date/time stamp will be added directly after the namePrefix.
   * 
   * @return the absolute path of the generated file
   */
  public static String generateTemporaryPath(File basedir, String namePrefix, String extension, boolean timeStamp) {

    // Only builds the string; nothing is created or checked on disk. Prefix "run", extension "lst"
    // and no stamp give "run.lst" under basedir.
    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(basedir.getAbsolutePath());
    pathBuilder.append(File.separatorChar);
    pathBuilder.append(namePrefix);

    // The stamp goes between prefix and extension, as in "run.<stamp>.lst"; two calls within the
    // same second return the same path.
    if (timeStamp) {
      pathBuilder.append(".");
      Calendar calendar = new GregorianCalendar();
      pathBuilder.append(((DateFormat) _DATE_FORMAT.clone()).format(calendar.getTime()));
    }

    if (extension != null) {
      pathBuilder.append(".");
      pathBuilder.append(extension);
    }

    return pathBuilder.toString();

  }

  /**
   * Deletes all the children of root (if any) then deletes root itself. If
   * root is a file, this method just deletes root. root itself does not need
   * to exist. No exceptions will be thrown if root can not be deleted.
   */
  public static void recursiveDelete(File root) {
    if (!root.exists()) {
      return;
    }
    // Children go first because File.delete fails on a non-empty directory.
    if (root.isDirectory()) {
      File listing[] = root.listFiles();
      for (int i = 0, length = listing == null ? 0 : listing.length; i < length; i++) {
        recursiveDelete(listing[i]);
      }
    }
    root.delete();
  }
  
  /**
   * Returns the Jtest configuration directory.
   * If the directory does not exist it will be created.
   *
   * @return the Jtest configuration directory.
   */
  public static File getConfigDir() {
    String userHome = System.getProperty("user.home");
    // Callers must handle null here.
    if (userHome == null) {
      return null;
    }
    File configDir = new File(userHome, _CONFIG_DIR_NAME);
    if (configDir.exists()) {
      // A plain file occupying the name is replaced by a directory.
      if (configDir.isFile()) {
        configDir.delete(); // Remove the file with the same name
        configDir.mkdir();
      }
    } else {
      configDir.mkdirs();
      configDir.mkdir();
    }
    
    return configDir;
  }

  /**
   * Return the folder where runtime use files will be written.  If the folder does not exist then
   * it will be created.
   */
  public static File getRuntimeFilesDir() {
    return getCreatedDirectory(DEFAULT_RUNTIME_COVERAGE_DIRECTORY);
  }
  
  /**
   * Returns the Jtest runtime directory.
   * If the directory does not exist it will be created.
   *
   * @param sDirectoryName name of the directory to get/create
   *
   * @return a Jtest directory
   */
  private static File getCreatedDirectory(String sDirectoryName)
  {
    File rootDirectory = getConfigDir();
    // With a null root this resolves against the working directory. mkdir creates only the last
    // level and its result is ignored, so the directory may not exist.
    File createdDirectory = new File(rootDirectory, sDirectoryName);
    createdDirectory.mkdir();
    return createdDirectory;
  }

  /**
   * Creates a set that contains the same file as the argument and all files in the same parent directory whose names
   * contain the argument file name. Never returns null.
   */
  public static Set<File> findSimilarFiles(File file) {
    if (file.isDirectory()) {
      throw new IllegalArgumentException("Arg file points to directory " + file);
    }

    File parentDir = file.getParentFile();
    // LinkedHashSet keeps the argument first and ignores it when the listing finds it again.
    Set<File> results = new LinkedHashSet<File>();
    if (file.exists()) {
      results.add(file);
    }

    File[] aFiles = (parentDir != null ? parentDir : new File(".")).listFiles();
    if (aFiles != null) {
      for (File candidate : aFiles) {
        // Plain substring match: for "a.lst" both "a.lst.1" and "xa.lst" are included; directories
        // never are.
        if (candidate.getName().contains(file.getName()) && candidate.isFile()) {
          results.add(new File(parentDir, candidate.getName()));
        }
      }
    }

    return results;
  }

  /**
   * Reads the contents of a reader into a string.
   *
   *
   * @param reader reading the file, caller responsible for closing
   *
   * @return the contents of the file
   *
   * @throws IOException if reading fails
   *
   *
   */
  public static String readFile(BufferedReader reader) throws IOException
  {

    StringBuffer buffer = new StringBuffer();

    char []aBuffer = new char[1024];

    int len = reader.read(aBuffer, 0, aBuffer.length);
    while (len > 0) {
      buffer.append(String.valueOf(aBuffer,0,len));
      len = reader.read(aBuffer, 0, aBuffer.length);
    }

    return buffer.toString();
  }
  
    
  /**
   * This is a wrapper for File#getCanonicalPath(), which resolves symbolic links,'.' and '..' parts. In case an IO exception
   * is thrown, this method uses File#getAbsolutePath(),
   * so that empty strings are not propagated further by this method.
   * 
   * When given null parameter, null value is returned.
   * 
   * @param path The path to be canonized. Can be null.
   * @return The canonized path. Null is returned only when null parameter has been passed.
   * 
   * @see {@link File#getCanonicalPath()}
   */
  private static String toCanonicalPathImpl(String path) {
    if (path == null) {
      return null;
    }
    File file = new File(path);
    String canonicalPath;
    try {
      canonicalPath = file.getCanonicalPath();
    }
    catch (IOException ioe) {
      canonicalPath = file.getAbsolutePath();
    }
    return canonicalPath;
  }

  /**
   * The function SHOULD be used to be able to reuse the obtained result
   */
  public static String toCanonicalPath(String path){
    // A cleared reference is recomputed and replaced. Two threads may compute the same path at
    // once; the later put wins.
    WeakReference<String> stringWeakReference = canonicalPathsCache.get(path);
    if (stringWeakReference == null) {
      return calculate(path);
    } else {
      String result=stringWeakReference.get();
      if (result == null) {
        return calculate(path);
      } else {
        return result;
      }
    }
  }

  private static String calculate(String path) {
    String canonicalPath=toCanonicalPathImpl(path);
    canonicalPathsCache.put(path, new WeakReference<String>(canonicalPath) );
    return canonicalPath;
  }
  
  /**
   * @see {@link #toCanonicalPath(String)}.
   */
  public static List<String> toCanonicalPaths(List<String> paths) {
    if (paths == null || paths.isEmpty()) {
      return Collections.emptyList();
    }
    // Keeps order and duplicates; the set variant can come back smaller when two inputs resolve
    // alike. Null or empty input gives an immutable empty collection.
    return toCanonicalPaths(paths, new ArrayList<String>(paths.size()));
  }

  /**
   * @see {@link #toCanonicalPath(String)}.
   */
  public static Set<String> toCanonicalPaths(Set<String> paths) {
    if (paths == null || paths.isEmpty()) {
      return Collections.emptySet();
    }
    return toCanonicalPaths(paths, new HashSet<String>(paths.size()));
  }

  private static <T extends Collection<String>> T toCanonicalPaths(T paths, T canonicalPaths) {
    for (String path : paths) {
      canonicalPaths.add(toCanonicalPath(path));
    }
    return canonicalPaths;
  }

  /**
   * Names take the form core-NNNNNN-RRRRRRRRRR plus extension, appended as given, so it must carry
   * its own dot. The random part keeps two callers that pick the same counter apart.
   */
  public static File getNextThreadSafeFile(File runtimeData, String fileCoreName, String extension) {
    int rnd = Math.abs(new Random().nextInt());
    File[] files = runtimeData.listFiles();

    // A lexicographic sort finds the highest counter because it is zero-padded to six digits.
    String s = Arrays.stream(files).map(it -> it.getName())
        .filter(it -> it.startsWith(fileCoreName + '-'))
        .sorted()
        .reduce((first, last) -> last)
        .orElse(null);
    File defaultFile = new File(runtimeData, fileCoreName + '-' + "000001" + '-' + fillUpNumbers(String.valueOf(rnd), 10) + extension);
    if (s == null) {
      return defaultFile;
    }

    final int index = s.lastIndexOf('-');
    if (index > 0) {
      // Text between the core prefix and the last dash: "cov-000007-0000012345.lst" gives
      // "000007", hence counter 8 and "cov-000008-<random>.lst".
      String number = s.substring((fileCoreName + '-').length(), index);
      try {
        int maxNumber = Integer.parseInt(number) + 1 ;
        return new File(runtimeData, fileCoreName + '-' + fillUpNumbers(String.valueOf(maxNumber), 6) + '-' + fillUpNumbers(String.valueOf(rnd), 10) + extension);

      }
      catch (NumberFormatException e) {
        return defaultFile;
      }
    }
    else {
      return defaultFile;
    }
  }

  /**
   * Left-pads with zeros: ("42", 6) gives "000042". Longer input is returned unchanged since gap
   * is then zero or negative.
   */
  static String fillUpNumbers(String number, int digitsLen) {
    int length = number.length();
    int gap = (digitsLen - length);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < gap; i++) {
      sb.append("0");
    }
    return sb + number;
  }


}
