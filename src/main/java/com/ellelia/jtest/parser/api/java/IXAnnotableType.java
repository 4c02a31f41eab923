package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Marks node to hold information about annotations.
 * Method which returns annotations should be a part of the node implementation.
 * Meaning of the method is to allow call of the annotations method without
 * previous type check (<code>isArrayType</code>) without rising exception.
 */
public interface IXAnnotableType extends IXType {
  /**
   * Raw list, so callers cast each element; it is meant to hold annotation nodes.
   */
  List annotations();
}
