package com.ellelia.jtest.parser.api.java;

/**
 * A child property descriptor describes a property of a AST node whose
 * value is a child node (element type: <code>ASTNode</code>).
 * <p>
 * Child property descriptors are used when working with "generic" AST
 * nodes. jtest users generally do not need to concern themselves
 * with these descriptors.
 * </p>
 */
public interface IXChildPropertyDescriptor {
  /**
   * Returns the property type value corresponding to this class.
   * @return property descriptor type.
   * @see org.eclipse.jdt.core.dom.SimplePropertyDescriptor#getPropertyDescriptorType()
   */
  public int getPropertyDescriptorType();

  /**
   * Gets the node type constraint defined by this property.  All values for the property
   * must be of this node type (or a subtype).
   *
   * @return the type constraint
   */
  public Class getChildType();

  /**
   * Returns whether nodes always store values for this property.
   * This method is provided largely as a source of detailed structural
   * information on the different kinds of AST nodes.
   * <ul>
   * <li><code>ArrayInitializer</code> node.</li>
   * </ul>
   *
   * @return <code>true</code> if values of this property must be
   *         non-<code>null</code>, and <code>false</code> if
   *         <code>null</code> is also allowed.
   */
  public boolean isMandatory();

  /**
   * Returns whether this property may create a cycle in the tree structure of
   * an AST.
   * @return <code>true</code> if a cycle could be created, and
   *         <code>false</code> otherwise
   */
  public boolean cycleRisk();
}
