/*
 * Answers every visit overload of the Java text visitor with false. Each overload covers one node
 * interface, from literals, names, keywords, punctuation, whitespace and comments up to module
 * directives and record declarations, and hands its node to the private check method, which
 * ignores the node. The class holds no state, so one instance can be reused for any number of
 * nodes and calls can come in any order. A subclass that needs a different answer for one node
 * kind can override just that overload and keep false for the rest.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticImportKeyword;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWildcard;

/**
 * Default visitor, always returns false
 *
 */
public class JavaTextLookupVisitor extends AbstractJavaTextVisitor {

  /**
   * Single source of every result in this class. It reads nothing from the node, so a null
   * argument also yields false rather than an exception. Java picks among the visit overloads by
   * the argument's compile-time type, and every overload ends here, so the answer is the same
   * whichever one is chosen.
   */
  private static boolean check(IXNode node) {
    return false;
  }

  /**
   * Type and literal tokens (primitive types and character, string, boolean, null and number
   * literals) all return false, whatever their value.
   */
  @Override
  public boolean visit(IXPrimitiveType node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCharacterLiteral node) {
    return check(node);
  }

  @Override
  public boolean visit(IXStringLiteral node) {
    return check(node);
  }

  @Override
  public boolean visit(IXBooleanLiteral node) {
    return check(node);
  }

  /**
   * Javadoc nodes return false through check, as do the Javadoc header, tag, tag type, tag name
   * and tag value overloads further down.
   */
  @Override
  public boolean visit(IXJavadoc node) {
    return check(node);
  }

  @Override
  public boolean visit(IXNullLiteral node) {
    return check(node);
  }

  @Override
  public boolean visit(IXNumberLiteral node) {
    return check(node);
  }

  /**
   * Names and the super and this keywords return false, whatever the name refers to.
   */
  @Override
  public boolean visit(IXSimpleName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSuperKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXThisKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocHeader node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocTag node) {
    return check(node);
  }

  /**
   * Comments and whitespace (spaces, tabs and new lines) get the same false as code tokens.
   */
  @Override
  public boolean visit(IXCStyleComment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSingleLineComment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSpace node) {
    return check(node);
  }

  @Override
  public boolean visit(IXTab node) {
    return check(node);
  }

  @Override
  public boolean visit(IXNewLine node) {
    return check(node);
  }

  /**
   * Punctuation from here on returns false: braces, parentheses, brackets, semicolons, dots,
   * commas, colons, question marks and operators. None of these overloads checks whether a bracket
   * opens or closes or which symbol an operator holds.
   */
  @Override
  public boolean visit(IXBrace node) {
    return check(node);
  }

  public boolean visit(IXColonColon node) {
  	return check(node);
  }

  @Override
  public boolean visit(IXParenthesis node) {
    return check(node);
  }

  @Override
  public boolean visit(IXBracket node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSemiColon node) {
    return check(node);
  }

  public boolean visit(IXArrow node) {
  	return check(node);
  }
  
  @Override
  public boolean visit(IXDot node) {
    return check(node);
  }

  @Override
  public boolean visit(IXComma node) {
    return check(node);
  }

  @Override
  public boolean visit(IXColon node) {
    return check(node);
  }

  @Override
  public boolean visit(IXQMark node) {
    return check(node);
  }

  @Override
  public boolean visit(IXOperator node) {
    return check(node);
  }

  /**
   * Modifier keywords and whole modifier nodes both return false, whichever modifier is present.
   */
  @Override
  public boolean visit(IXModifierKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSyntaxKeyword node) {
    return check(node);
  }

  /**
   * No overload here walks into child nodes; each one answers only for the node passed in.
   */
  @Override
  public boolean visit(IXLine node) {
    return check(node);
  }

  @Override
  public boolean visit(IXModifier node) {
    return check(node);
  }

  @Override
  public boolean visit(IXWildcard node) {
    return check(node);
  }

  /**
   * Keywords tied to synchronized statements, static initializers and static imports return false.
   */
  @Override
  public boolean visit(IXSynchronizedStatementKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXStaticInitializerKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocTagType node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocTagName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocTagValue node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCommentLine node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCompilationUnit node) {
    return check(node);
  }

  @Override
  public boolean visit(IXAngleBracket node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadocRefSeparator node) {
    return check(node);
  }

  @Override
  public boolean visit(IXAnnotationSign node) {
    return check(node);
  }

  /**
   * Varargs and multiple-bound symbols return false like the other tokens.
   */
  @Override
  public boolean visit(IXVarargs node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMultipleBoundSymbol node) {
    return check(node);
  }

  @Override
  public boolean visit(IXStaticImportKeyword node) {
    return check(node);
  }

  public boolean visit(IXNameQualifiedType node) {
  	return check(node);
  }

  /**
   * Module declarations, their modifiers, and their exports, opens, provides, requires and uses
   * directives all return false.
   */
  public boolean visit(IXExportsDirective node) {
    return check(node);
  }

  public boolean visit(IXMemberValuePair node) {
    return check(node);
  }

  public boolean visit(IXModuleDeclaration node) {
    return check(node);
  }
  
	public boolean visit(IXModuleModifier node) {
    return check(node);
  }

	public boolean visit(IXOpensDirective node) {
    return check(node);
  }

	public boolean visit(IXProvidesDirective node) {
    return check(node);
  }

	public boolean visit(IXRequiresDirective node) {
    return check(node);
  }

	public boolean visit(IXUsesDirective node) {
    return check(node);
  }

	/**
	 * Simple types return false without any type lookup.
	 */
	public boolean visit(IXSimpleType node) {
    return check(node);
  }

  /**
   * Record declarations are answered like every other node, with false.
   */
  @Override
  public boolean visit(IXRecordDeclaration node) {
    return check(node);
  }
}
