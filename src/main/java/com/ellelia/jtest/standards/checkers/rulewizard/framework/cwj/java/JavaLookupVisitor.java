/*
 * Gives every Java lookup a visitor in which each source-node visit funnels into one hook, check,
 * so a lookup can answer every kind at once by overriding check, or answer only a few kinds by
 * overriding their visits, as BodyLookup's anonymous visitor does. The four binding visits
 * (method, package, type, variable) bypass check and return false outright, so a lookup that needs
 * bindings must override those visits themselves. Each other visit passes its node on, widened to
 * IXNode, and returns check's answer unchanged to whoever called visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.parser.api.IXNode;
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
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
/**
 * Default visitor of the Java lookups: every kind of node answers what {@link #check} answers, false
 * unless a lookup overrides it or the visit of one kind.
 */
public class JavaLookupVisitor extends AbstractJavaVisitor {

  /**
   * The answer of every visit that a lookup does not override.
   */
  protected boolean check(IXNode node) {
    // Returning false here makes every node visit in this class answer false unless a subclass
    // overrides check or that visit. The node arrives typed only as IXNode, so an override that
    // needs data of one kind has to test or cast the node itself.
    return false;
  }

  /**
   * BodyLookup replaces this visit with the annotation type's body declarations; a lookup without
   * that override keeps check's answer and sets nothing here.
   */
  @Override
  public boolean visit(IXAnnotationTypeDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXAnnotationTypeMemberDeclaration node) {
    return check(node);
  }

  /**
   * In BodyLookup, class-instance creations and enum constants pass their anonymous declaration
   * itself as the value, while a direct visit of that declaration gives its body declarations
   * instead.
   */
  @Override
  public boolean visit(IXAnonymousClassDeclaration node) {
    return check(node);
  }

  /**
   * Expression kinds such as array access have no case in BodyLookup, so its visitor answers false
   * here through check and sets no value.
   */
  @Override
  public boolean visit(IXArrayAccess node) {
    return check(node);
  }

  @Override
  public boolean visit(IXArrayCreation node) {
    return check(node);
  }

  @Override
  public boolean visit(IXArrayInitializer node) {
    return check(node);
  }

  /**
   * Type nodes such as array types and primitive types also end at check in BodyLookup, so a type
   * written in source gives no body there, while a resolved type name gets one through its
   * binding.
   */
  @Override
  public boolean visit(IXArrayType node) {
    return check(node);
  }

  @Override
  public boolean visit(IXAssertStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXAssignment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXBlock node) {
    return check(node);
  }

  @Override
  public boolean visit(IXBooleanLiteral node) {
    return check(node);
  }

  @Override
  public boolean visit(IXBreakStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCastExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCatchClause node) {
    return check(node);
  }

  @Override
  public boolean visit(IXCharacterLiteral node) {
    return check(node);
  }

  @Override
  public boolean visit(IXClassInstanceCreation node) {
    return check(node);
  }

  /**
   * BodyLookup overrides this to list the package, imports and types; a lookup without that
   * override gets check's false and no list at all.
   */
  @Override
  public boolean visit(IXCompilationUnit node) {
    return check(node);
  }

  @Override
  public boolean visit(IXConditionalExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXConstructorInvocation node) {
    return check(node);
  }

  @Override
  public boolean visit(IXContinueStatement node) {
    return check(node);
  }

  /**
   * Comment nodes reach check in the same way as code nodes, so an override of check has to allow
   * for comment kinds as well.
   */
  @Override
  public boolean visit(IXCStyleComment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXDefaultConstructor node) {
    return check(node);
  }

  @Override
  public boolean visit(IXDoStatement node) {
    return check(node);
  }

  /**
   * BodyLookup takes an else branch's body with comments from this node but has no case for the if
   * statement itself, so an if answers false there with no value.
   */
  @Override
  public boolean visit(IXElseStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXEmptyDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXEmptyStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXEnhancedForStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXEnumConstantDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXEnumDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXExpressionStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXFieldAccess node) {
    return check(node);
  }

  @Override
  public boolean visit(IXFieldDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXFinallyBlock node) {
    return check(node);
  }

  @Override
  public boolean visit(IXForStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXIfStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXImportDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXInfixExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXInitializer node) {
    return check(node);
  }

  @Override
  public boolean visit(IXInstanceofExpression node) {
    return check(node);
  }

  /**
   * Pattern instanceof has a visit apart from plain instanceof, so a lookup that overrides only
   * the plain instanceof visit still leaves pattern forms to check.
   */
  @Override
  public boolean visit(IXPatternInstanceOfExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXJavadoc node) {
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

  @Override
  public boolean visit(IXLabeledStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMemberRef node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMethodAccess node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMethodArgument node) {
    return check(node);
  }

  /**
   * Binding visits return false without calling check, so overriding check never covers bindings.
   * BodyLookup's name visit hands a resolved method binding here, and since BodyLookup does not
   * override this visit, a method name gives false and no value.
   */
  @Override
  public boolean visit(IXMethodBinding node) {
    return false;
  }

  @Override
  public boolean visit(IXMethodDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMethodInvocation node) {
    return check(node);
  }

  @Override
  public boolean visit(IXMethodRef node) {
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
   * Package bindings likewise skip check; a lookup that wants them must override this visit
   * itself.
   */
  @Override
  public boolean visit(IXPackageBinding node) {
    return false;
  }

  @Override
  public boolean visit(IXPackageDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXParenthesizedExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPostfixExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPrefixExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPrimitiveType node) {
    return check(node);
  }

  @Override
  public boolean visit(IXQMark node) {
    return check(node);
  }

  @Override
  public boolean visit(IXQualifiedName node) {
    return check(node);
  }

  /**
   * BodyLookup has cases for expression and throw statements but none for return statements, so a
   * return answers false there through check and sets no value.
   */
  @Override
  public boolean visit(IXReturnStatement node) {
    return check(node);
  }

  /**
   * BodyLookup overrides this to resolve the name and take the body of its binding or its
   * annotation; other lookups keep check's answer.
   */
  @Override
  public boolean visit(IXSimpleName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSingleLineComment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSingleVariableDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXStringLiteral node) {
    return check(node);
  }

  /**
   * Text blocks have a visit separate from string literals, so a lookup that handles only the
   * string-literal visit misses them unless it overrides check.
   */
  @Override
  public boolean visit(IXTextBlock node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSuperConstructorInvocation node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSuperFieldAccess node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSuperKeyword node) {
    return check(node);
  }

  /**
   * Super method accesses and super method invocations are kinds apart from plain method
   * invocations, so an override of only the plain invocation visit does not see calls through
   * super.
   */
  @Override
  public boolean visit(IXSuperMethodAccess node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSuperMethodInvocation node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSwitchCase node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSwitchStatement node) {
    return check(node);
  }

  /**
   * Switch expressions and switch statements are separate kinds; BodyLookup gives both the same
   * cases-with-comments body, and a new lookup has to cover each visit if it wants both.
   */
  @Override
  public boolean visit(IXSwitchExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXSynchronizedStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXThisExpression node) {
    return check(node);
  }

  @Override
  public boolean visit(IXThisKeyword node) {
    return check(node);
  }

  @Override
  public boolean visit(IXThrowStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXTryStatement node) {
    return check(node);
  }

  /**
   * BodyLookup overrides this to list the non-synthetic declared fields, methods and nested types;
   * the default here, like every binding visit, answers false without calling check.
   */
  @Override
  public boolean visit(IXTypeBinding node) {
    return false;
  }

  @Override
  public boolean visit(IXTypeDeclaration node) {
    return check(node);
  }

  @Override
  public boolean visit(IXTypeLiteral node) {
    return check(node);
  }

  /**
   * This is the last of the four binding visits that bypass check; a lookup that needs variable
   * bindings overrides this visit directly.
   */
  @Override
  public boolean visit(IXVariableBinding node) {
    return false;
  }

  @Override
  public boolean visit(IXVariableDeclarationFragment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXVariableDeclarationStatement node) {
    return check(node);
  }

  @Override
  public boolean visit(IXWhileStatement node) {
    return check(node);
  }

  /**
   * Records answer check's result here; BodyLookup has no record case, so a record gives false and
   * no value there, unlike class, enum and annotation type declarations.
   */
  @Override
  public boolean visit(IXRecordDeclaration node) {
    return check(node);
  }

  /**
   * Yield statements, like the other statement kinds without a BodyLookup case, end at check and
   * set nothing there.
   */
  @Override
  public boolean visit(IXYieldStatement node) {
    return check(node);
  }
}
