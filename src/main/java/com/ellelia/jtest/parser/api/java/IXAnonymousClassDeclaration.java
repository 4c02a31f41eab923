package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Class body of 'new T() { ... }'. getMethods never returns null; when a method signature repeats,
 * only the first declaration is kept.
 */
public interface IXAnonymousClassDeclaration extends IXASTNode {

  IXBrace getOpenBrace();

  IXBrace getCloseBrace();

  /**
   * Returns the live ordered list of body declarations of this type (element
   * type:
   * <code>BodyDeclaration</code>).
   *
   * @return the list of body declarations (element type:
   *         <code>BodyDeclaration</code>)
   */
  List<IXBodyDeclaration> bodyDeclarations();

  /**
   * Raw variants that may also hold comment and whitespace nodes, so not every element is a body
   * declaration.
   */
  List bodyDeclarationsWithComment();

  List bodyDeclarationsWithCommentAndWhitespaces();

  IXSimpleName getTypeName();

  IXTypeBinding resolveBinding();

  /**
   * Method declarations from this anonymous type declaration. If anonymous declares more method with the same name and signature, first is used.
   *
   * @return Array of methods or empty array.
   */
  @Nonnull
  IXMethodDeclaration[] getMethods();

}
