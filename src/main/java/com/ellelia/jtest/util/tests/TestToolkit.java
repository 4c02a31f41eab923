/*
 * Walks upward from a class's code source location to find an enclosing folder by name.
 */
package com.ellelia.jtest.util.tests;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Provides toolkit for testing
 */
public class TestToolkit {
  public static File findParentFolder(String sFolderName, Class clazz) {
    try {
      String sPath = clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
      // Routing the URL path through URI decodes escapes such as %20; a malformed path returns
      // null.
      URI uri = new URI(sPath);
      String sURIPath = uri.getPath();
      File file = new File(sURIPath);
      // Matches by suffix, so "tests" also matches "mytests"; returns null when no ancestor
      // matches.
      while (file != null && !file.getName().endsWith(sFolderName)) {
        file = file.getParentFile();
      }

      return file;
    } catch (URISyntaxException e) {
      return null;
    }
  }
}
