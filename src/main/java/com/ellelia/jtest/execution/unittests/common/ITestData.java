/*
 * Test data as read by an outcome finder: the test's location, its Javadoc tags and its parsed
 * issue-tracking tags, whose TagData fields stay package-visible.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.parser.api.java.IXJavadocTag;

import java.util.List;

public interface ITestData {
  TestLocation getTestLocation();
  List<IXJavadocTag> getJavadocTags();
  List<TagData> getAnnotations();

  class TagData{
    final String sType;
    final String sId;
    final String sUrl;
    TagData(String sType, String sId, String sUrl){
      this.sType = sType;
      this.sId = sId;
      this.sUrl = sUrl;
    }
  }
}
