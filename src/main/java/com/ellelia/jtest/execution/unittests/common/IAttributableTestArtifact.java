/*
 * Gives a test artifact a string attribute map: implementers only supply getAttributes, and the
 * default methods read and write that same map, so adding an existing name replaces its value.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.xtest.testcases.api.ITestArtifact;

import java.util.HashMap;
import java.util.Set;

public interface IAttributableTestArtifact extends ITestArtifact {
  public HashMap<String, String> getAttributes();

  public default void addAttribute(String sName, String sValue) {
    getAttributes().put(sName, sValue);
  }

  public default Set<String> getAttributeNames() {
    return getAttributes().keySet();
  }

  public default String getAttribute(String sName) {
    return getAttributes().get(sName);
  }
}
