package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXModuleBinding;

import java.util.List;

/**
 * For "open module a.b { ... }" isOpen is true, the name is a.b, and moduleStatements holds each
 * directive between the braces.
 */
public interface IXModuleDeclaration extends IXASTNode {

  public List annotations();

  /**
   * Javadoc attached to the module declaration.
   */
  public IXJavadoc getJavadoc();

  public IXName getName();

  public boolean isOpen();

  public List<IXModuleDirective> moduleStatements();

  public IXModuleBinding resolveBinding();

  /**
   * Returns the open brace.
   *
   * @return the open brace
   */
  public IXBrace getOpenBrace();

  /**
   * Returns the close brace.
   *
   * @return the close brace
   */
  public IXBrace getCloseBrace();

  /**
   * Get syntax keyword.
   *
   * @return syntax keyword or null
   */
  public IXSyntaxKeyword getSyntaxKeyword();

}
