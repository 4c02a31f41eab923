package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;

import java.util.List;

/**
 * Javadoc method reference. For "List#add(Object)" the qualifier is List, the name is add, and
 * parameters holds one entry. Without a qualifier getQualifier returns null.
 */
public interface IXMethodRef extends IXASTNode {
  /**
   * Returns the type name qualifying the method, or <code>null</code> if there is none.
   *
   * @return the type name, or <code>null</code> if there is none
   */
  public IXName getQualifier();

  /**
   * Returns the name of the method being referred to.
   *
   * @return the method name node
   */
  public IXSimpleName getName();

  /**
   * Returns the live ordered list of parameters for this method reference.
   * <p>
   * </p>
   *
   * @return the live list of parameters
   */
  public List parameters();

  /**
   * Resolves and returns the binding for the method being referred to.
   * <p>
   * Note that bindings are generally unavailable unless requested when the AST is being built.
   * </p>
   *
   * @return the binding, or <code>null</code> if the binding cannot be resolved
   */
  public IXBinding resolveBinding();

  /**
   * The separator token between qualifier and name, "#" or ".".
   */
  public IXJavadocRefSeparator getJavadocRefSeparator();

  /**
   * The parenthesized parameter list, which parameters exposes as a raw list.
   */
  public IXParenthesizedBlock getParenthesizedBlock();
}
