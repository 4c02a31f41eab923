package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;

/**
 * Javadoc reference to a member. In "List#size", List is the qualifier, "#" the separator and size
 * the name. For "#size" there is no qualifier, so getQualifier returns null.
 */
public interface IXMemberRef extends IXASTNode {
  
  /**
   * Returns the type name qualifying the member reference, or <code>null</code> if there is none.
   *
   * @return the type name, or <code>null</code> if there is none
   */
  public IXName getQualifier();

  /**
   * Returns the name of the member being referred to.
   *
   * @return the member name node
   */
  public IXSimpleName getName();

  /**
   * Resolves and returns the binding for the member being referred to.
   * <p>
   * Note that bindings are generally unavailable unless requested when the AST is being built.
   * </p>
   *
   * @return the binding, or <code>null</code> if the binding cannot be resolved
   */
  public IXBinding resolveBinding();
  
  
  /**
   * Either "." or "#", as listed on IXJavadocRefSeparator.
   */
  public IXJavadocRefSeparator getJavadocRefSeparator();
}
