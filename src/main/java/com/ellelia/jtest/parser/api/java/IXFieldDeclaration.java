package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * One declaration can declare several fragments of one type. "int a, b[];" gives two fragments and
 * one comma, and b keeps its extra [] on its fragment rather than in getType. In general n
 * fragments are separated by n - 1 commas.
 */
public interface IXFieldDeclaration extends IXBodyDeclaration {

  /**
   * Returns the optional comma, if it exists.
   *
   * @return the optional comma, if it exists
   */
  public List getOptionalCommas();

  /**
   * Returns the semi colon.
   *
   * @return the semi colon
   */
  public IXSemiColon getSemiColon();

  /**
   * Returns the type of the fields declared in this field declaration.
   * <p>
   * Note that the extra array dimensions that can appear after the variable declaration fragment,
   * as in <code>int[][] a[]</code>, are <b>not</b> included.
   * </p>
   *
   * @return the type
   */
  public IXType getType();

  /**
   * Returns the live list of fragments in this field declaration. Adding and removing nodes from
   * this list affects this node dynamically. The list is an ordered list. All nodes in this list
   * must be <code>VariableDeclarationFragment</code>s; attempts to add any other type of node will
   * trigger an exception.
   *
   * @return the list of fragments (element type:
   *         <code>VariableDeclarationFragment</code>)
   */
  public List<IXVariableDeclarationFragment> fragments();

}
