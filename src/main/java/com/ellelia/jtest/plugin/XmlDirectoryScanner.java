package com.ellelia.jtest.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the XML reports that a test run wrote into one folder (JUnit's TEST-*.xml and the like).
 */
public final class XmlDirectoryScanner {

  private XmlDirectoryScanner() {
  }

  /**
   * @return the files of the folder whose names end in ".xml" (any case), sorted by name; empty when the folder
   *         cannot be listed
   */
  public static List<File> scanForXml(File dir) {
    File[] files = dir.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".xml"));
    if (files == null) {
      return Collections.emptyList();
    }
    Arrays.sort(files);
    return Arrays.asList(files);
  }

  public static List<String> asPaths(List<File> files) {
    List<String> paths = new ArrayList<String>(files.size());
    for (File file : files) {
      paths.add(file.getAbsolutePath());
    }
    return paths;
  }
}
