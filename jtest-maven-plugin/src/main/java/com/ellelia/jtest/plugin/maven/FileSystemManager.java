package com.ellelia.jtest.plugin.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the Maven model that are really on disk.
 */
public final class FileSystemManager {

  private FileSystemManager() {
  }

  /**
   * @return the paths that exist, in their order, in a new list that the caller may change; empty for null
   */
  public static List<String> getExistingPaths(List<String> paths) {
    List<String> existing = new ArrayList<String>();
    if (paths == null) {
      return existing;
    }
    for (String sPath : paths) {
      if (sPath != null && new File(sPath).exists()) {
        existing.add(sPath);
      }
    }
    return existing;
  }
}
