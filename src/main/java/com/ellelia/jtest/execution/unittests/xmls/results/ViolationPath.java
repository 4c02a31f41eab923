/*
 * Represents one entry of a violation trace: a text description plus an optional source location,
 * a free-form attribute map and no children. Builder assembles the description from class, method,
 * file and line in the style of a Java stack trace element, then creates the element. Attributes
 * can only be added afterwards, through addAttribute.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.google.common.base.MoreObjects;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViolationPath implements IPathElement{

  /**
   * Starts empty and is handed out directly by getAttributes and getAttributeNames, so changes
   * made through those views change this element.
   */
  private final Map<String,String> _attributes = new HashMap<>( 0 );
  private final IResultLocation _location;
  private final String _sDescription;

  public ViolationPath( String sDescription, IResultLocation location )
  {
    _location = location;
    _sDescription = sDescription;
  }

  @Override
  public void addAttribute(String sName, String sValue) {
    _attributes.put( sName, sValue );
  }

  /**
   * Get attribute by name.
   */
  @Override
  public String getAttribute(String sName) {
    return _attributes.get( sName );
  }

  /**
   * Return set of attribute names.
   */
  @Override
  public Set<String> getAttributeNames() {
    return _attributes.keySet();
  }

  /**
   * Return map of attributes sName-sValue pairs.
   */
  @Override
  public Map<String,String> getAttributes() {
    return _attributes;
  }

  @Override
  public IPathElement[] getChildren() {
    // Always a leaf: each call returns a new empty array.
    return new IPathElement[0];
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
  public String toString() {
    return MoreObjects.toStringHelper( ViolationPath.class )
                      .add( "Description", _sDescription )
                      .add( "Location", _location )
                      .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private String _className;
    private String _methodName;
    private String _fileName;
    private Integer _line;
    private IResultLocation _location;

    public IPathElement build() {
      StringBuilder description = new StringBuilder();
      if ( _className != null ) {
        description.append(_className);
      }
      if ( _methodName != null ) {
        description.append( "." ).append( _methodName );
      }
      description.append( "(" );
      if ( _fileName != null ) {
        description.append( _fileName );
      }
      if ( _line != null ) {
        description.append( ":" ).append( _line );
      }
      description.append( ")" );
      return new ViolationPath( description.toString(), _location );
    }

    public Builder classname( String className ) {
      _className = className;
      return this;
    }

    public Builder fileName( String fileName ) {
      _fileName = fileName;
      return this;
    }

    public Builder line( Integer line ) {
      _line = line;
      return this;
    }

    public Builder location( IResultLocation location ) {
      _location = location;
      return this;
    }

    public Builder methodName( String methodName ) {
      _methodName = methodName;
      return this;
    }
  }
}
