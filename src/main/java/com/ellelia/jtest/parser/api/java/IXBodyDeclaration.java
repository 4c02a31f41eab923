package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

/**
 * Marker interface for internal nodes in the AST that represent body
 * declarations.
 *
 * <blockquote>
 *
 * <pre>
 *     BodyDeclaration:
 *             FieldDeclaration
 *             MethodDeclaration
 *             Initializer
 *             TypeDeclaration
 *             EnumDeclaration
 *             AnnotationTypeDeclaration 1.5 Feature
 *     AnnotationTypeMemberDeclaration 1.5 Feature
 * </pre>
 *
 * </blockquote>
 * jtest supports the following nodes that represent body declarations:
 * <ul>
 * <li>FieldDeclaration - field declarations in types</li>
 * <li>EnumConstantDeclaration - enum constants in enum types</li>
 * <li>MethodDeclaration - method and constructor declarations in types</li>
 * <li>AnnotationTypeMemberDeclaration - annotation type member declarations in annotation types</li>
 * <li>Initializer - instance and class initializers in types</li>
 * <li>TypeDeclaration - member type declarations in types</li>
 * <li>EnumDeclaration - member enum declarations in types</li>
 * <li>AnnotationTypeDeclaration - member annotation type declarations in types</li>
 * </ul>
 * <p>
 * Note that <code>ModuleDeclaration</code> is magic. Although it occurs as the sole element of a
 * compilation unit, it it <i>not</i> a body declaration node (that is,
 * <code>ModuleDeclaration</code> is not a subclass of <code>
 * BodyDeclaration</code>).
 * </p>
 */
public interface IXBodyDeclaration extends IXASTNode {

  /**
   * Javadoc node specifying documentation for this body declaration.
   * @return Javadoc node, or <code>null</code> if none
   */
  IXJavadoc getJavadoc();

  /**
   * Get a start position without a javadoc node.
   *
   * @return the 0-based character start position
   */
  int getStartPositionWithoutJavadoc();

  /**
   * Get a start line without a javadoc node.
   *
   * @return the 0-based character start line
   */
  int getStartLineWithoutJavadoc();

  /**
   * Get a start column without a javadoc node.
   *
   * @return the 0-based character start column
   */
  int getStartColumnWithoutJavadoc();

  /**
   * Get a normalized start column without a javadoc node.
   * For example tabs are replaced by one space, double spaces are merge to single and so on.
   *
   * @return the 0-based character start column
   */
  int getStartRealColumnWithoutJavadoc();

  /**
   * Returns the modifier flags for this body declaration.
   * @return the bit-wise or of <code>Modifier</code> constants
   *
   * @see Modifier
   */
  int getModifiers();

  /**
   * Returns the live ordered list of modifiers and annotations of this body
   * declaration.
   * @return the live list of modifiers and annotations (element type:
   *         <code>IExtendedModifier</code>)
   */
  List<IXExtendedModifier> modifiers();

  /**
   * Checks if there is an annotation on this node with one of the given names.
   * <p>
   * The <code>names</code> parameter should contain fully qualified Java annotation names (without the <code>@</code> sign). It can contain both
   * qualified and non-qualified names (e.g. in case where import java.lang.annotation.Target is used). When annotation name is not fully
   * qualified (or qualified when it should not), method will attempt to check annotation against all possibilities, without checking, if
   * proper annotation is being used, so using not fully qualified name of one annotation and fully qualified name of other with the same
   * non-qualified name will never cause conflicts.
   * </p>
   *
   * @param names names to search.
   *
   * @return true if at least one of the names exists, false otherwise.
   */
  boolean hasAnnotations(String... names);

  /**
   * Get declared marker annotations with right names.
   * The <code>names</code> parameter should contain fully qualified Java annotation names (without the <code>@</code> sign). It can contain both
   * qualified and non-qualified names (e.g. in case where import java.lang.annotation.Target is used). When annotation name hasn't be annotation
   * (e.g. in case import com.something.Annotation where in class is used just @Annotation) annotation is rejected
   *
   * @param names of marker annotations to return.
   *
   * @return list with marker annotations with the same name, without duplications. Annotations will be not duplicated in case they have multiple names, like
   *         java.lang.Java and import java.lang.Java.
   */
  List<IXMarkerAnnotation> getMarkerAnnotations(String... names);

  /**
   * Get declared all annotations with right names.
   * The <code>names</code> parameter should contain fully qualified Java annotation names (without the <code>@</code> sign). It can contain both
   * qualified and non-qualified names (e.g. in case where import java.lang.annotation.Target is used). When annotation name is not fully qualified (or qualified
   * when it should not), method will attempt to check annotation against all possibilities, without checking, if proper annotation is being used, so using not
   * fully qualified name of one annotation and fully qualified name of other with the same non-qualified name will never cause conflicts.
   *
   * @param names of annotation to return.
   *
   * @return list with annotations with the same name, without duplications. Annotations will be not duplicated in case they have multiple names, like java.lang.Java
   *         and import java.lang.Java.
   */
  List<IXAnnotation> getAnnotations(String... names);

  /**
   * Get declared annotations.
   *
   * @return list of annotations.
   */
  List<IXAnnotation> getAnnotations();

  /**
   * Return first modifier if modifier.isModifierKeyword() otherwise null.
   * When modifier is annotation then null is returned.
   *
   * @return modifier keyword or null
   */
  IXModifierKeyword getOptionalModifierKeyword();

  /**
   * Return first modifier if modifier.isExtendedModifierKeyword() otherwise null.
   * When modifier is annotation then null is returned.
   *
   * @return extended modifier keyword  or null
   */
  IXExtendedModifierKeyword getOptionalExtendedModifierKeyword();

  /**
   * Previous sibling of this body declaration node, if there exists one.
   *
   * @return previous body declaration node, or <code>null</code> if none
   */
  IXBodyDeclaration getPreviousBodyDeclaration();

  /**
   * Next sibling of this body declaration node, if there exists one.
   *
   * @return next body declaration node, or <code>null</code> if none
   */
  IXBodyDeclaration getNextBodyDeclaration();

}
