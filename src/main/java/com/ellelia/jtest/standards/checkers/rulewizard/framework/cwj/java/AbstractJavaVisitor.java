/*
 * Declares the callbacks for walking a parsed Java syntax tree on top of XASTVisitor: one abstract
 * boolean visit overload for each Java node interface imported here, plus four overloads for
 * method, package, type and variable binding objects. A concrete visitor must implement every
 * overload before it can be instantiated, so this class fixes the full set of node kinds a Java
 * rule visitor has to handle. The Java compiler picks which overload runs from the static type of
 * the argument at the call site, not from the node's runtime class.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

/**
 * Holds no fields, so an instance carries only the state that XASTVisitor and the subclass define;
 * whether one instance can be reused across trees depends on that subclass state.
 */
public abstract class AbstractJavaVisitor extends XASTVisitor {
  /**
   * Protected on an abstract class, so instances come only from subclasses calling it through
   * super(); its empty body does no setup of its own.
   */
  protected AbstractJavaVisitor() { }
  
  // BEGIN java node type
  public abstract boolean visit(IXAnnotationTypeDeclaration node);
  public abstract boolean visit(IXAnnotationTypeMemberDeclaration node);
  public abstract boolean visit(IXAnonymousClassDeclaration node);
  public abstract boolean visit(IXArrayAccess node);
  public abstract boolean visit(IXArrayCreation node);
  public abstract boolean visit(IXArrayInitializer node);
  public abstract boolean visit(IXArrayType node);
  public abstract boolean visit(IXAssertStatement node);
  public abstract boolean visit(IXAssignment node);
  public abstract boolean visit(IXBlock node);
  public abstract boolean visit(IXBooleanLiteral node);
  public abstract boolean visit(IXBreakStatement node);
  public abstract boolean visit(IXCastExpression node);
  public abstract boolean visit(IXCatchClause node);
  public abstract boolean visit(IXCharacterLiteral node);
  public abstract boolean visit(IXClassInstanceCreation node);
  public abstract boolean visit(IXCompilationUnit node);
  public abstract boolean visit(IXConditionalExpression node);
  public abstract boolean visit(IXConstructorInvocation node);
  public abstract boolean visit(IXContinueStatement node);
  /**
   * Comments are nodes with overloads of their own: C-style and single-line comments here, and
   * Javadoc, its header and its tags further down, so a visitor that ignores comments must still
   * implement these and return a value.
   */
  public abstract boolean visit(IXCStyleComment node);
  /**
   * Default constructors have an overload separate from IXMethodDeclaration, so a rule about
   * constructors implements both.
   */
  public abstract boolean visit(IXDefaultConstructor node);
  public abstract boolean visit(IXDoStatement node);
  public abstract boolean visit(IXElseStatement node);
  public abstract boolean visit(IXEmptyDeclaration node);
  public abstract boolean visit(IXEmptyStatement node);
  public abstract boolean visit(IXEnhancedForStatement node);
  public abstract boolean visit(IXEnumConstantDeclaration node);
  public abstract boolean visit(IXEnumDeclaration node);
  public abstract boolean visit(IXExpressionStatement node);
  public abstract boolean visit(IXFieldAccess node);
  public abstract boolean visit(IXFieldDeclaration node);
  /**
   * Finally blocks have their own overload, apart from IXBlock and IXTryStatement.
   */
  public abstract boolean visit(IXFinallyBlock node);
  public abstract boolean visit(IXForStatement node);
  public abstract boolean visit(IXIfStatement node);
  public abstract boolean visit(IXImportDeclaration node);
  public abstract boolean visit(IXInfixExpression node);
  public abstract boolean visit(IXInitializer node);
  public abstract boolean visit(IXInstanceofExpression node);
  /**
   * Pattern instanceof has its own overload apart from plain instanceof, so a visitor treating
   * both alike implements both; an argument whose static type matches two parameter types, with
   * neither more specific, would not compile without a cast.
   */
  public abstract boolean visit(IXPatternInstanceOfExpression node);
  public abstract boolean visit(IXJavadoc node);
  public abstract boolean visit(IXJavadocHeader node);
  public abstract boolean visit(IXJavadocTag node);
  public abstract boolean visit(IXLabeledStatement node);
  public abstract boolean visit(IXMemberRef node);
  public abstract boolean visit(IXMethodAccess node);
  public abstract boolean visit(IXMethodArgument node);
  /**
   * Binding overloads take objects from the parser's binding package rather than syntax-node
   * types, so a visitor receives method, package, type and variable bindings through the same
   * visit name.
   */
  public abstract boolean visit(IXMethodBinding node);
  public abstract boolean visit(IXMethodDeclaration node);
  public abstract boolean visit(IXMethodInvocation node);
  public abstract boolean visit(IXMethodRef node);
  public abstract boolean visit(IXNullLiteral node);
  public abstract boolean visit(IXNumberLiteral node);
  public abstract boolean visit(IXPackageBinding node);
  public abstract boolean visit(IXPackageDeclaration node);
  public abstract boolean visit(IXParenthesizedExpression node);
  public abstract boolean visit(IXPostfixExpression node);
  public abstract boolean visit(IXPrefixExpression node);
  public abstract boolean visit(IXPrimitiveType node);
  public abstract boolean visit(IXQMark node);
  public abstract boolean visit(IXQualifiedName node);
  public abstract boolean visit(IXReturnStatement node);
  /**
   * Simple and qualified names are separate overloads, so a check on identifiers that implements
   * only this one misses names written in dotted form.
   */
  public abstract boolean visit(IXSimpleName node);
  public abstract boolean visit(IXSingleLineComment node); 
  public abstract boolean visit(IXSingleVariableDeclaration node);
  public abstract boolean visit(IXStringLiteral node);
  /**
   * Text blocks are declared apart from string literals, so a visitor checking literal strings
   * needs to handle both overloads.
   */
  public abstract boolean visit(IXTextBlock node);
  /**
   * Calls to a superclass constructor use this overload, apart from IXConstructorInvocation, and
   * super field and method access each have their own overloads below.
   */
  public abstract boolean visit(IXSuperConstructorInvocation node);
  public abstract boolean visit(IXSuperFieldAccess node);
  public abstract boolean visit(IXSuperKeyword node);
  public abstract boolean visit(IXSuperMethodAccess node);
  public abstract boolean visit(IXSuperMethodInvocation node);
  public abstract boolean visit(IXSwitchCase node);
  public abstract boolean visit(IXSwitchStatement node);
  /**
   * Switch expressions have an overload apart from switch statements, so a rule about switches has
   * to implement both to see each form.
   */
  public abstract boolean visit(IXSwitchExpression node);
  public abstract boolean visit(IXSynchronizedStatement node);
  public abstract boolean visit(IXThisExpression node);
  public abstract boolean visit(IXThisKeyword node);
  public abstract boolean visit(IXThrowStatement node);
  public abstract boolean visit(IXTryStatement node);
  public abstract boolean visit(IXTypeBinding node);
  public abstract boolean visit(IXTypeDeclaration node);
  public abstract boolean visit(IXTypeLiteral node);
  public abstract boolean visit(IXVariableBinding node);
  public abstract boolean visit(IXVariableDeclarationFragment node);
  public abstract boolean visit(IXVariableDeclarationStatement node);
  public abstract boolean visit(IXWhileStatement node);
  /**
   * The parameter is named recordDecl rather than node; parameter names play no part in
   * overloading, so subclasses may use any name.
   */
  public abstract boolean visit(IXRecordDeclaration recordDecl);

  /**
   * New node kinds from the parser need a matching abstract visit here before subclasses are
   * obliged to handle them.
   */
  public abstract boolean visit(IXYieldStatement yieldStatement);
}
