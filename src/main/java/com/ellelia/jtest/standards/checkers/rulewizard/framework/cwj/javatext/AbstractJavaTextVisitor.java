/*
 * Defines an abstract visitor over the Java text tree: it extends XASTVisitor and requires one
 * boolean visit method for each kind of text node, covering literals, names, keywords, modifiers,
 * whitespace, brackets and punctuation, operators, comments, Javadoc parts, lines, the compilation
 * unit and record declarations. It holds no state and no logic, so a concrete subclass decides
 * what each visit does and what its boolean result means.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWildcard;

/**
 * Abstract and stateless; a concrete subclass must implement every overload below before it can be
 * instantiated. If XASTVisitor already declares any of these overloads with a body, redeclaring it
 * abstract here still forces the subclass to supply its own.
 */
public abstract class AbstractJavaTextVisitor extends XASTVisitor
{
  /**
   * Empty and protected, so it adds nothing beyond the superclass constructor and can be invoked
   * only from subclasses or this package.
   */
  protected AbstractJavaTextVisitor()
  {
  }

  /**
   * Java chooses among these overloads by the compile-time type of the argument, so a caller
   * holding a node typed only as a wider interface will not reach a specific overload here without
   * a cast.
   */
  public abstract boolean visit(IXPrimitiveType primitive_type);
  public abstract boolean visit(IXCharacterLiteral character_literal);
  public abstract boolean visit(IXStringLiteral string_literal);
  public abstract boolean visit(IXBooleanLiteral boolean_literal);
  public abstract boolean visit(IXJavadoc javadoc);
  public abstract boolean visit(IXNullLiteral null_literal);
  public abstract boolean visit(IXNumberLiteral number_literal);
  public abstract boolean visit(IXSimpleName simple_name);
  public abstract boolean visit(IXSuperKeyword super_keyword);
  public abstract boolean visit(IXThisKeyword this_keyword);
  public abstract boolean visit(IXJavadocHeader javadoc_header);
  public abstract boolean visit(IXJavadocTag javadoc_tag);
  public abstract boolean visit(IXCStyleComment c_style_comment);
  public abstract boolean visit(IXSingleLineComment single_line_comment);
  /**
   * Spaces, tabs and line breaks each get their own overload, so a subclass can treat each kind of
   * whitespace separately from the printable tokens.
   */
  public abstract boolean visit(IXSpace space);
  public abstract boolean visit(IXTab tab);
  public abstract boolean visit(IXNewLine new_line);
  /**
   * Braces, parentheses and brackets each have a single overload, so telling an opening one from a
   * closing one is left to the implementation.
   */
  public abstract boolean visit(IXBrace brace);
  public abstract boolean visit(IXParenthesis parenthesis);
  public abstract boolean visit(IXBracket bracket);
  public abstract boolean visit(IXSemiColon semi_colon);
  public abstract boolean visit(IXDot dot);
  public abstract boolean visit(IXComma comma);
  public abstract boolean visit(IXColon colon);
  public abstract boolean visit(IXQMark qmark);
  public abstract boolean visit(IXOperator operator);
  public abstract boolean visit(IXModifierKeyword modifier_keyword);
  public abstract boolean visit(IXSyntaxKeyword syntax_keyword);
  public abstract boolean visit(IXLine line);
  public abstract boolean visit(IXModifier modifier);
  public abstract boolean visit(IXWildcard wildcard);
  public abstract boolean visit(IXSynchronizedStatementKeyword synchronized_statement_keyword);
  public abstract boolean visit(IXStaticInitializerKeyword static_initializer_keyword);
  /**
   * The tag type, name and value overloads are separate from the IXJavadocTag and IXJavadocHeader
   * overloads above, so an implementation that handles both a whole tag and its parts must
   * implement each of them.
   */
  public abstract boolean visit(IXJavadocTagType javadoc_tag_type);
  public abstract boolean visit(IXJavadocTagName javadoc_tag_name);
  public abstract boolean visit(IXJavadocTagValue javadoc_tag_value);
  public abstract boolean visit(IXCommentLine comment_line);
  public abstract boolean visit(IXCompilationUnit compilation_unit);
  public abstract boolean visit(IXAngleBracket angle_bracket);
  public abstract boolean visit(IXJavadocRefSeparator javadoc_ref_separator);
  public abstract boolean visit(IXAnnotationSign annotation_sign);
  public abstract boolean visit(IXVarargs varargs);
  public abstract boolean visit(IXMultipleBoundSymbol multiple_bound_symbol);
  /**
   * Adding a node kind means adding an abstract overload here and an implementation in every
   * concrete subclass, or that subclass stops compiling.
   */
  public abstract boolean visit(IXStaticImportKeyword static_import_keyword);  
  public abstract boolean visit(IXRecordDeclaration record_declaration);  

}
