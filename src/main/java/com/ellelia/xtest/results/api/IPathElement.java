package com.ellelia.xtest.results.api;

import java.util.Map;
import java.util.Set;

/**
 * One element of a violation path (a step of a flow, a stack element, a duplicated fragment).
 */
public interface IPathElement {

  String getDescription();

  IResultLocation getLocation();

  IPathElement[] getChildren();

  void addAttribute( String sName, String sValue );

  String getAttribute( String sName );

  Set<String> getAttributeNames();

  Map<String, String> getAttributes();
}
