/*
 * Declares the queries shared by type-like items: source text, comment and blank line counts,
 * method and field arrays, and coupling and cohesion figures; enum, annotation, record and class
 * items extend it.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

public interface IAbstractTypeItem extends ILanguageItem {

  public String getSource();

  public int getNoOfCommentLines();

  public int getNoOfBlankLines();

  public IMethodItem[] getMethods();

  public IFieldItem[] getFields();

  public int getNumberTypesUsed();

  public double getLackOfCohesion();

  public int getNumberReferenceTypeInClass();

  public List<IXASTNode> getNestedTypes( Depth depth );

  public int getNumberOfRemoteCalls();

  /**
   * Only argument of getNestedTypes, selecting how deep the nested-type listing reaches.
   */
  public static enum Depth {
    ONE,
    INIFINITY
  }

}
