package com.ellelia.jtest.plugin;

import com.ellelia.jtest.plugin.exception.BootClasspathNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the boot classpath of a JDK: the boot class path property of a Java 8 or older VM, or the module files
 * (jmods) or the jrt file system jar of Java 9 and later.
 */
public final class BootClasspathFinder {

  private static final String BOOT_CLASS_PATH_SUFFIX = ".boot.class.path";

  private BootClasspathFinder() {
  }

  /**
   * @return the boot classpath of the VM that runs the build
   */
  public static List<String> find() throws BootClasspathNotFoundException {
    List<String> bootpath = getClasspathFromProperty("sun.boot.class.path");
    if (bootpath == null) {
      bootpath = getClasspathFromProperty("java.boot.class.path");
    }
    if (bootpath == null) {
      String sOtherProperty = findBootClassVariable();
      if (sOtherProperty != null) {
        bootpath = getClasspathFromProperty(sOtherProperty);
      }
    }
    if (bootpath != null) {
      return bootpath;
    }
    String sJavaHome = System.getProperty("java.home");
    File jmods = new File(sJavaHome, "jmods");
    if (isJMODsDirExists(jmods)) {
      return getJavaJMODFilePaths(jmods);
    }
    return getPathToJRTFSJar(sJavaHome);
  }

  /**
   * @return the name of a system property other than sun. and java. that ends in ".boot.class.path", or null
   */
  public static String findBootClassVariable() {
    for (String sName : System.getProperties().stringPropertyNames()) {
      if (sName.endsWith(BOOT_CLASS_PATH_SUFFIX) && !sName.equals("sun" + BOOT_CLASS_PATH_SUFFIX)
          && !sName.equals("java" + BOOT_CLASS_PATH_SUFFIX)) {
        return sName;
      }
    }
    return null;
  }

  /**
   * @return the entries of the path held by the system property, or null when it is not set
   */
  public static List<String> getClasspathFromProperty(String sPropertyName) {
    String sValue = System.getProperty(sPropertyName);
    if (sValue == null) {
      return null;
    }
    List<String> entries = new ArrayList<String>();
    for (String sEntry : sValue.split(File.pathSeparator)) {
      if (!sEntry.trim().isEmpty()) {
        entries.add(sEntry.trim());
      }
    }
    return entries;
  }

  public static boolean isJMODsDirExists(File jmodsDir) {
    return jmodsDir.isDirectory();
  }

  /**
   * @return the .jmod files of the folder, sorted by name
   */
  public static List<String> getJavaJMODFilePaths(File jmodsDir) throws BootClasspathNotFoundException {
    File[] jmods = jmodsDir.listFiles(file -> file.isFile() && file.getName().endsWith(".jmod"));
    if (jmods == null || jmods.length == 0) {
      throw new BootClasspathNotFoundException("No .jmod files found in " + jmodsDir.getAbsolutePath());
    }
    Arrays.sort(jmods);
    List<String> paths = new ArrayList<String>(jmods.length);
    for (File jmod : jmods) {
      paths.add(jmod.getAbsolutePath());
    }
    return paths;
  }

  /**
   * @return lib/jrt-fs.jar of the Java home (or of its parent, for a jre folder inside a JDK)
   */
  public static List<String> getPathToJRTFSJar(String sJavaPath) throws BootClasspathNotFoundException {
    File javaHome = new File(sJavaPath);
    for (File home : new File[] { javaHome, javaHome.getParentFile() }) {
      if (home == null) {
        continue;
      }
      File jrtFs = new File(home, "lib" + File.separator + "jrt-fs.jar");
      if (jrtFs.isFile()) {
        List<String> paths = new ArrayList<String>(1);
        paths.add(jrtFs.getAbsolutePath());
        return paths;
      }
    }
    throw new BootClasspathNotFoundException("Cannot find lib/jrt-fs.jar in " + javaHome.getAbsolutePath());
  }
}
