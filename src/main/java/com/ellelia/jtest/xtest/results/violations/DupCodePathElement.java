/*
 * Holds the description and location of one duplicated fragment plus a map of string attributes;
 * the getters return the stored fields, and every instance returns the same empty child array.
 */
package com.ellelia.jtest.xtest.results.violations;

import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One duplicated fragment of a duplicate code violation: a description and its location; it has no
 * children.
 */
public class DupCodePathElement implements IPathElement {

  /**
   * Sharing one array is possible because a zero-length array has no elements to change.
   */
  private static final IPathElement[] _NO_CHILDREN = new IPathElement[0];

  private final Map<String, String> _attributes = new HashMap<String, String>();

  private final String _sDescription;

  private final IResultLocation _location;

  public DupCodePathElement( String sDescription, IResultLocation location ) {
    _sDescription = sDescription;
    _location = location;
  }

  @Override
  public String getDescription() {
    return _sDescription;
  }

  @Override
  public IResultLocation getLocation() {
    return _location;
  }

  @Override
  public IPathElement[] getChildren() {
    return _NO_CHILDREN;
  }

  @Override
  public void addAttribute( String sName, String sValue ) {
    // A null value is dropped, so getAttribute gives null only for names never set; a later value
    // for the same name replaces the earlier one.
    if( sValue != null ) {
      _attributes.put( sName, sValue );
    }
  }

  @Override
  public String getAttribute( String sName ) {
    return _attributes.get( sName );
  }

  @Override
  public Set<String> getAttributeNames() {
    return _attributes.keySet();
  }

  @Override
  public Map<String, String> getAttributes() {
    // The map itself is returned, so changes the caller makes show up in this element's
    // attributes.
    return _attributes;
  }

  @Override
  public String toString() {
    // A location printing as "A.java:3" and the description "dup" give "[A.java:3]dup", with no
    // space between them.
    return "[" + _location + "]" + _sDescription;
  }
}
