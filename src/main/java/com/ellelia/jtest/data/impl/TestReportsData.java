/*
 * Report entry pairing a type with a set of file names. Both are never null after construction,
 * and both drive equals, hashCode and toString.
 */
package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.data.api.IReportData;

import java.util.Arrays;
import java.util.Set;

public class TestReportsData extends NotNullData implements IReportData {

  protected String type;
  protected Set<String> files;
  
  public TestReportsData(String sType, Set<String> sFiles) {
    this.type = notNull(sType);
    // Null entries are removed from the caller's set in place, and that same set is kept and
    // returned by getFiles.
    this.files = notNull(sFiles);
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public Set<String> getFiles() {
    return files;
  }
  
  @Override
  public boolean equals(Object obj) {
    if ( ! (obj instanceof TestReportsData) ) {
      return false;
    }
    TestReportsData reportsData = (TestReportsData) obj;
    if ( (this.type.equals(reportsData.type)) && (this.files.equals(reportsData.files)) ) {
      return true;
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{type, files});
  }
  
  @Override
  public String toString() {
    // For example, type junit with three files prints "junit : 3 files".
    return String.format("%s : %s files", type, files.size());
  }
}
