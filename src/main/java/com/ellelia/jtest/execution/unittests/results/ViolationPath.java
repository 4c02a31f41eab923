/*
 * A leaf path element with a description, a result location and a mutable map of string
 * attributes; it has no children. Its Builder composes the description in stack-trace form from
 * optional class, method, file and line parts.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.google.common.base.MoreObjects;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViolationPath implements IPathElement {

  /**
   * Starts with capacity zero and grows as addAttribute is called; a repeated name replaces the
   * earlier value.
   */
  private final Map<String, String> _attributes = new HashMap<>(0);
  private final String _sDescription;
  private final IResultLocation _location;

  public ViolationPath(String sDescription, IResultLocation location) {
    super();
    this._location = location;
    this._sDescription = sDescription;
  }

  @Override
  public void addAttribute(String name, String value) {
    _attributes.put(name, value);
  }

  @Override
  public String getAttribute(String name) {
    return _attributes.get(name);
  }

  /**
   * Returns the live key set, and getAttributes the map itself, so removals through them change
   * this element's attributes.
   */
  @Override
  public Set<String> getAttributeNames() {
    return _attributes.keySet();
  }

  @Override
  public Map<String, String> getAttributes() {
    return _attributes;
  }

  /**
   * Always a leaf: the shared EMPTY constant is returned rather than a new array.
   */
  @Override
  public IPathElement[] getChildren() {
    return EMPTY;
  }

  @Override
  public String getDescription() {
    return this._sDescription;
  }

  @Override
  public IResultLocation getLocation() {
    return _location;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(ViolationPath.class).add("Description", _sDescription).add("Location", _location)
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
      StringBuilder builder = new StringBuilder();
      if (_className != null) {
        builder.append(_className);
      }
      if (_methodName != null) {
        // The dot is written only with a method, so a method without a class gives ".bar(...)".
        builder.append(".").append(_methodName);
      }
      builder.append("(");
      if (_fileName != null) {
        builder.append(_fileName);
      }
      if (_line != null) {
        builder.append(":").append(_line);
      }
      builder.append(")");

      return new ViolationPath(builder.toString(), _location);
    }

    public Builder classname(String className) {
      this._className = className;
      return this;
    }

    public Builder fileName(String fileName) {
      this._fileName = fileName;
      return this;
    }

    public Builder line(Integer line) {
      this._line = line;
      return this;
    }

    public Builder location(IResultLocation location) {
      this._location = location;
      return this;
    }

    public Builder methodName(String methodName) {
      this._methodName = methodName;
      return this;
    }

  }
}
