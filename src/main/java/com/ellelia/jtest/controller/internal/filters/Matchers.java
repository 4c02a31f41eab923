package com.ellelia.jtest.controller.internal.filters;

import com.google.common.io.Files;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Matchers {

  static void initMatcher(String[] asPatterns, IMatcher matcher) {
    for (String sPattern : asPatterns) {
      if (isFileWithPatterns(sPattern)) {
        // Lines from a list file are added as patterns without checking whether they name further
        // list files.
        addPatterns(readLines(new File(sPattern)), matcher);
      } else {
        addPattern(sPattern, matcher);
      }
    }
  }
  
  private static void addPattern(String sPattern, IMatcher matcher) {
    if (sPattern.endsWith("/")) {
      matcher.addPattern(sPattern + "**");
    } else {
      matcher.addPattern(sPattern);
    }
  }
  
  private static void addPatterns(List<String> patterns, IMatcher matcher) {
    for (String sPattern : patterns) {
      addPattern(sPattern, matcher);
    }
  }
  
  static boolean isFileWithPatterns(String sPattern) {
    // Only the extension is compared, ignoring case; the file's existence is checked later by
    // readLines.
    return FileUtil.LST.equalsIgnoreCase(FileUtil.getExtension(sPattern));
  }
  
  public static List<String> readLines(File fileToReadLinesFrom) {
    // A missing path or a directory is logged and gives an empty list, as does a read failure, so
    // callers never get null and a bad list file adds no patterns.
    if (fileToReadLinesFrom.exists() && fileToReadLinesFrom.isFile()) {
      List<String> lines;
      try {
        // The platform default charset is used, so the list file must be saved in that encoding.
        lines = Files.readLines(fileToReadLinesFrom, Charset.defaultCharset());
      } catch (IOException ioe) {
        StaticLogger.error("Failed to read lines from file: " + fileToReadLinesFrom.getAbsolutePath() + ". Skipping the whole content...");
        return Collections.emptyList();
      }
      List<String> patterns = new ArrayList<String>(lines.size());
      for (String sLine : lines) {
        patterns.add(sLine);
      }
      return patterns;
    }
    StaticLogger.error("File does not exist: " + fileToReadLinesFrom.getAbsolutePath() + ". Skipping...");
    return Collections.emptyList();
  }
}
