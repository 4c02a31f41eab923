package com.ellelia.jtest.parser.api.java;

/**
 * A child list property descriptor describes a property of a AST node whose
 * values are a number of child nodes (element type: <code>ASTNode</code>).
 * <p>
 * Child list property descriptors are used when working with "generic" AST
 * nodes. jtest users generally do not need to concern themselves
 * with these descriptors.
 * </p>
 */
public interface IXChildListPropertyDescriptor {
  /**
   * Returns the property type value corresponding to this class.
   * @return property descriptor type.
   * @see SimplePropertyDescriptor#getPropertyDescriptorType()
   */
  public int getPropertyDescriptorType();

  /**
   * Gets the element node type constraint defined by this property.  All elements for the property
   * must be of this node type (or a subtype).
   *
   * @return the type constraint
   */
  public Class getElementType();

  /**
   * Returns whether this property may create a cycle in the tree structure of
   * an AST.
   * @return <code>true</code> if a cycle could be created, and
   *         <code>false</code> otherwise
   */
  public boolean cycleRisk();
}
