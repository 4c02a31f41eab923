/*
 * Sorts coverage test results into metadata and runtime-data files by their framework name.
 * isCoverageResult accepts an input only when it is an ITestResult of either kind, and the two
 * filters split a list of results into a file-to-project-name map and a file list.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScopeUtils {
  /**
   * A null input returns false, because instanceof is false for null.
   */
  static boolean isCoverageResult(ITestableInput result) {
    if (result instanceof ITestResult) {
      ITestResult testResult = (ITestResult) result;
      if (isAcceptedType(testResult)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * If two metadata results share a file location, the later one's project name replaces the
   * earlier one in the map.
   */
  static Map<File,String> filterMetadataFiles(List<ITestResult> testResults) {
    Map<File,String> metadataFiles = new HashMap<File,String>();
    for (ITestResult testResult : testResults) {
      if (isMetadataFile(testResult)) {
        metadataFiles.put(testResult.getFileLocation(), testResult.getProject().getName());
      }
    }
    return metadataFiles;
  }
  
  static List<File> filterRuntimeDataFiles(List<ITestResult> testResults) {
    // The files keep the order of the input list.
    List<File> runtimeDataFiles = new LinkedList<File>();
    for (ITestResult testResult : testResults) {
      if (isRuntimeDataFile(testResult)) {
        runtimeDataFiles.add(testResult.getFileLocation());
      }
    }
    return runtimeDataFiles;
  }

  static boolean isAcceptedType(ITestResult testResult) {
    if (isMetadataFile(testResult) || isRuntimeDataFile(testResult)) {
      return true;
    } else {
      return false;
    }
  }
  
  static boolean isMetadataFile(ITestResult testResult) {
    // An exact, case-sensitive match, where a null framework name gives false instead of throwing.
    return "coverage.metadata".equals(testResult.getFrameworkName());
  }
  
  static boolean isRuntimeDataFile(ITestResult testResult) {
    // runtime results other than the instrumentation data itself
    if ("coverage.runtime".equals(testResult.getFrameworkName())
      && !"instrumentation.data".equals(testResult.getName())) {
      return true;
    } else {
      return false;
    }
  }
}
