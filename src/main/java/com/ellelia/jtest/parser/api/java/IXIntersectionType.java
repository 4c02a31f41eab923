/*
 * Models an intersection type as the list of its component types.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXIntersectionType extends IXType {
  public List<IXType> getTypes();
}
