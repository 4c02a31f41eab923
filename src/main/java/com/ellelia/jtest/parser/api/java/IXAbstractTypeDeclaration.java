package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

/**
 * Shared view of type declarations, extended here by enum and annotation type declarations.
 * getFields and getMethods cover only this type's own members, so inherited ones must be found
 * through the supertypes.
 */
public interface IXAbstractTypeDeclaration extends IXBodyDeclaration {

  /**
   * Returns the name of this declared type.
   * @return the type name node
   */
  IXSimpleName getName();

  /**
   * Returns the live ordered list of body declarations of this type (element
   * type: <code>BodyDeclaration</code>). Depending on the kind of type
   * represented by this node, the list will contain elements of
   * <code>FieldDeclaration</code>, <code>MethodDeclaration</code>, <code>
   * Initializer</code>, <code>TypeDeclaration</code>,
   * <code>EnumDeclaration</code>, and <code>AnnotationTypeDeclaration</code>
   * nodes.
   * @return the live list of body declarations (element type:
   *         <code>BodyDeclaration</code>)
   */
  List<IXBodyDeclaration> bodyDeclarations();

  /**
   * Returns the live ordered list of body declarations of this type with
   * comments (element type: <code>BodyDeclaration</code>). Depending on the
   * kind of type represented by this node, the list will contain elements
   * of <code>FieldDeclaration</code>, <code>MethodDeclaration</code>,
   * <code>Initializer</code>, <code>TypeDeclaration</code>,
   * <code>EnumDeclaration</code>, <code>AnnotationTypeDeclaration</code>
   * and <code>Comment</code> nodes.
   * @return the live list of body declarations (element type:
   *         <code>BodyDeclaration</code>)
   */
  List bodyDeclarationsWithComment();

  /**
   * Returns the live ordered list of body declarations of this type with
   * comments and whitespaces (element type: <code>BodyDeclaration</code>).
   * Depending on the kind of type represented by this node, the list will
   * contain elements of <code>FieldDeclaration</code>,
   * <code>MethodDeclaration</code>, <code>
   * Initializer</code>, <code>TypeDeclaration</code>,
   * <code>EnumDeclaration</code>, <code>AnnotationTypeDeclaration
   * </code>, <code>Comment</code> and <code>Whitespace</code> nodes.
   * @return the live list of body declarations (element type:
   *         <code>BodyDeclaration</code>)
   */
  List bodyDeclarationsWithCommentAndWhitespaces();

  /**
   * Braces around the type body; the body declarations lie between these two positions.
   */
  IXBrace getOpenBrace();

  IXBrace getCloseBrace();

  /**
   * Nesting checks in JDT terms: a package member is top level, a member type sits directly in
   * another type's body, and a local type is declared inside a block.
   */
  boolean isPackageMemberTypeDeclaration();

  boolean isMemberTypeDeclaration();

  boolean isLocalTypeDeclaration();

  /**
   * Semantic binding for the declared type, as opposed to the syntax nodes above.
   */
  IXTypeBinding resolveBinding();

  /**
   * Gets fields declared in this type. Does not include inherited fields.
   *
   * @return Array of field declarations.
   */
  IXFieldDeclaration[] getFields();

  /**
   * Gets methods declared in this type. Does not include inherited methods.
   *
   * @return Array of method declarations.
   */
  IXMethodDeclaration[] getMethods();

  /**
   * Gets all subtypes, including subtypes, subtypes of subtypes etc.
   *
   * @return List with all subtypes.
   */
  List<IXAbstractTypeDeclaration> getAllSubTypes();

  /**
   * Gets the simply qualified name of the type, that is concatenate all names of container types and of the type.
   *
   * @return The simply qualified name, or <code>null</code> if the type is anonymous.
   */
  String getSimplyQualifiedName();

  /**
   * Gets the name of compilation units package. Result is same as <code>getCompilationUnit().getPackage().getName()</code>.
   *
   * @return Package name, or empty string if there is no package statement in compilation unit, this type is declared in.
   */
  String getPackageName();

}
