/*
 * Interface for a type node made up of a list of member types.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXAbstractUnionType extends IXType {

  List<IXType> getTypes();

}
