/*
 * Turns paths that may be files or directories into a list of runtime coverage files, and offers
 * filters that tell coverage data, instrumentation files and zip archives apart by name.
 * expandDirectories first looks for matches directly inside each given directory. Only if that
 * finds nothing for the whole list does it look in each directory's __default__ subdirectory.
 * Results keep input order and hold no duplicates.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.common.basic.constants.IFileConsts;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CoverageUtil {

  private CoverageUtil() {
    //prevents instantiation
  };

  /**
   * Same check as in CoverageReporterBuilder, but on a path string passed in: an empty list for a
   * null, blank or missing path, else a list of that one path.
   */
  public static List<File> getCmdlineRuntimeDataFiles(String sCoverageRuntimePath) {
    ArrayList<File> cRuntimeDataFiles = new ArrayList<File>();
    if (sCoverageRuntimePath == null || sCoverageRuntimePath.trim().length() == 0) {
      return cRuntimeDataFiles;
    }
    File coverageRuntimePath = new File(sCoverageRuntimePath);
    if (!coverageRuntimePath.exists()) {
      return cRuntimeDataFiles;
    }
    cRuntimeDataFiles.add(coverageRuntimePath);
    return cRuntimeDataFiles;
  }

  public static List<File> expandDirectories(List<File> cFile) {
    return expandDirectories(cFile, RUNTIME_COVERAGE_FILTER);
  }

  /**
   * The fallback covers the whole list at once: if dirs A and B are given, A holds one match and
   * only B/__default__ holds others, the result is just A's file.
   */
  public static List<File> expandDirectories(List<File> cFile, FileFilter fileFilter) {
    List<File> currentDirFiles = scanCurrentDir(cFile, fileFilter);
    return currentDirFiles.isEmpty() ? scanDefaultDir(cFile, fileFilter) : currentDirFiles;
  }

  private static List<File> scanDefaultDir(List<File> cFile, FileFilter fileFilter) {
    return scanDir(cFile, fileFilter, "__default__"); //$NON-NLS-1$
  }

  private static List<File> scanCurrentDir(List<File> cFile, FileFilter fileFilter) {
    return scanDir(cFile, fileFilter, ""); //$NON-NLS-1$
  }

  /**
   * A plain file is kept if it passes the filter or the filter is null. A directory adds the
   * filtered listing of path + "/" + dirToExpand, not searched deeper. Anything else is skipped.
   * With an empty dirToExpand the directory itself is listed. The LinkedHashSet keeps the
   * first-seen order and drops repeats.
   */
  private static List<File> scanDir(List<File> cFile, FileFilter fileFilter, String dirToExpand) {
    ArrayList<File> cExpandedFiles = new ArrayList<File>();
    if (cFile == null || cFile.isEmpty()) {
      return cExpandedFiles;
    }
    Set<File> hsFile = new LinkedHashSet<File>();
    for (File path : cFile) {
      if ((path.isFile()) && (fileFilter == null || fileFilter.accept(path))) {
        hsFile.add(path);
      } else if (path.isDirectory()) {
        File extraPath = new File(path.getAbsolutePath() + "/" + dirToExpand); //$NON-NLS-1$
        // listFiles returns null when extraPath is not a readable directory, such as a missing
        // __default__, so that directory adds nothing.
        File[] aFile = extraPath.listFiles(fileFilter);
        if (aFile != null) {
          hsFile.addAll(Arrays.asList(aFile));
        }
      }
    }
    cExpandedFiles.addAll(hsFile);
    return cExpandedFiles;
  }

  /**
   * Accepts an existing regular file whose name matches the coverage data or zip extension, unless
   * the name starts with "instrumentation".
   */
  public static final FileFilter RUNTIME_COVERAGE_FILTER = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      if (pathname == null || !pathname.exists() || !pathname.isFile()) {
        return false;
      }
      if ((IFileConsts.DEFAULT_RUNTIME_COVERAGE_EXTENSION_DATA.matchExtension(pathname.getName()) //$NON-NLS-1$
          || IFileConsts.DEFAULT_RUNTIME_COVERAGE_EXTENSION_ZIP.matchExtension(pathname.getName()))
          && !pathname.getName().startsWith("instrumentation")) { //$NON-NLS-1$
        return true;
      }
      return false;
    }
  };

  /**
   * Accepts an existing regular file only when its name starts with "instrumentation" and matches
   * the instrumentation extension.
   */
  public static final FileFilter RUNTIME_INSTRUMENTATION_FILTER = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      if (pathname == null || !pathname.exists() || !pathname.isFile()) {
        return false;
      }
      if (IFileConsts.DEFAULT_RUNTIME_INSTRUMENTATION_EXTENSION_PJSON.matchExtension(pathname.getName()) //$NON-NLS-1$
          && pathname.getName().startsWith("instrumentation")) { //$NON-NLS-1$ 
            return true;
          }
      return false;
    }
  };

  /**
   * Accepts any existing regular file with the zip extension, including names starting with
   * "instrumentation".
   */
  public static final FileFilter RUNTIME_ZIP_FILTER = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      if (pathname == null || !pathname.exists() || !pathname.isFile()) {
        return false;
      }
      if (IFileConsts.DEFAULT_RUNTIME_COVERAGE_EXTENSION_ZIP.matchExtension(pathname.getName())) {
        return true;
      }
      return false;
    }
  };

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();

}
