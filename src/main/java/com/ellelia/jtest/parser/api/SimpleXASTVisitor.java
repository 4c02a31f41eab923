/*
 * Turns the per-node-type visit and endVisit callbacks of XASTVisitor into two catch-all hooks.
 * Every visit overload here widens its node to IXNode and passes it to the abstract checkNode, and
 * the boolean it gets back goes to the caller unchanged. Every endVisit overload passes its node
 * to endCheckNode, which does nothing unless a subclass overrides it. Most overloads are final, so
 * a subclass works by implementing checkNode, optionally endCheckNode, and branching on the
 * runtime type of the node. The class holds no fields, so any state carried from a node's visit to
 * its endVisit has to live in the subclass.
 */
package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXMethodRefParameter;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticImportKeyword;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;

/**
 * A visitor that routes every <code>visit</code> call to {@link #checkNode}
 * and every <code>endVisit</code> call to {@link #endCheckNode}, so that
 * subclasses can handle all {@link IXNode}s in one place.
 *
 * @see XASTVisitor
 */
public abstract class SimpleXASTVisitor extends XASTVisitor {

  /**
   * Creates a new visitor.
   */
  protected SimpleXASTVisitor( ) {}

  /**
   * Checks the passed {@link IXNode}.
   * 
   * @param node
   *          the {@link IXNode} being visited
   * @return the value returned from the corresponding <code>visit</code> method
   */
  public abstract boolean checkNode( IXNode node );

  /**
   * Checks method invoked at the end of the visit to the {@link IXNode} passed
   * into checkNode. Implementations of this method should be concerned with
   * maintaining state based on the {@link IXNode}'s context, which would be
   * known once all children of the {@link IXNode} have been visited.
   * 
   * @param node
   *          the {@link IXNode} being visited
   */
  public void endCheckNode( IXNode node ) {};

  /**
   * Every visit overload here hands the node to checkNode. This one and the others up to the
   * union-type overload are final, so a subclass cannot react to one node kind by overriding its
   * visit method. It has to test the node's type inside checkNode and cast there to reach
   * type-specific members.
   */
  @Override
  public final boolean visit( IXAnonymousClassDeclaration node ) {
    // The result of checkNode is returned unchanged. Whatever the caller does with a visit result
    // is therefore decided by the subclass alone, in the same way for every node kind.
    return checkNode( node );
  }

  /**
   * The node is widened to IXNode before checkNode sees it, and nothing records which overload
   * ran. A handler that needs array-access parts must test node instanceof IXArrayAccess and cast.
   * If IXArrayAccess extends a broader interface that checkNode tests first, the broader branch
   * would take this node.
   */
  @Override
  public final boolean visit( IXArrayAccess node ) {
    return checkNode( node );
  }

  /**
   * Array creation, array initializer and array type come in through three separate overloads.
   * None of them tags the node with a shared kind, so a checkNode that treats all array syntax
   * alike needs one instanceof test for each of these interfaces.
   */
  @Override
  public final boolean visit( IXArrayCreation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXArrayInitializer node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXArrayType node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAssertStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAssignment node ) {
    return checkNode( node );
  }

  /**
   * Paired hooks can track nesting. Suppose visit runs before a node's children and endVisit after
   * them, as endCheckNode's documentation says. A counter raised in checkNode and lowered in
   * endCheckNode then moves 0 to 1 for a block, 2 for a statement inside it, back to 1 and then 0.
   * A branch that skips the lowering leaves the count one too high for the rest of the walk.
   */
  @Override
  public final boolean visit( IXBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXBooleanLiteral node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXBreakStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXCastExpression node ) {
    return checkNode( node );
  }

  /**
   * Catch clauses have their own overload apart from IXTryStatement, and so do finally blocks
   * further down. Both also have endVisit overloads that reach endCheckNode. A subclass can
   * therefore push in checkNode and pop in endCheckNode to know when it is inside
   * exception-handling code.
   */
  @Override
  public final boolean visit( IXCatchClause node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXCharacterLiteral node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXClassInstanceCreation node ) {
    return checkNode( node );
  }

  /**
   * The class keeps no state between compilation units. A subclass reused across several units has
   * to clear its own fields, for example when checkNode receives an IXCompilationUnit.
   */
  @Override
  public final boolean visit( IXCompilationUnit node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXConditionalExpression node ) {
    return checkNode( node );
  }

  /**
   * An explicit this(...) call and a super(...) call come through different overloads,
   * IXConstructorInvocation here and IXSuperConstructorInvocation further down. A checkNode
   * looking for chained constructor calls must test both interfaces.
   */
  @Override
  public final boolean visit( IXConstructorInvocation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXContinueStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXDoStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXEmptyStatement node ) {
    return checkNode( node );
  }

  /**
   * IXExpressionStatement is a type separate from expression interfaces such as IXAssignment or
   * IXMethodInvocation. A checkNode that counts expressions decides, through its instanceof tests,
   * whether these statement wrappers count as well.
   */
  @Override
  public final boolean visit( IXExpressionStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXFieldAccess node ) {
    return checkNode( node );
  }

  /**
   * Field declarations and variable declaration fragments reach the same checkNode through
   * different overloads. A subclass that collects declared names should pick the one kind it reads
   * names from, so that a single declaration is not recorded from both.
   */
  @Override
  public final boolean visit( IXFieldDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXForStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXIfStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXImportDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXInfixExpression node ) {
    return checkNode( node );
  }

  /**
   * The plain instanceof form comes in through this final overload. The pattern form comes in
   * through a non-final overload near the end of the class. A subclass can therefore override only
   * the pattern one directly.
   */
  @Override
  public final boolean visit( IXInstanceofExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXInitializer node ) {
    return checkNode( node );
  }

  /**
   * A Javadoc node and its header, tags, tag type, tag name, tag value, member and method
   * references and reference separators each have their own overloads. A checkNode that wants only
   * code can return early on any of these types.
   */
  @Override
  public final boolean visit( IXJavadoc node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXLabeledStatement node ) {
    return checkNode( node );
  }

  /**
   * Because this overload is final, a subclass that needs a different result for method
   * declarations than for other nodes has to compute it inside checkNode by testing for
   * IXMethodDeclaration.
   */
  @Override
  public final boolean visit( IXMethodDeclaration node ) {
    return checkNode( node );
  }

  /**
   * Calls come in as several distinct types: IXMethodInvocation here, IXSuperMethodInvocation,
   * IXMethodAccess and IXSuperMethodAccess. A checkNode that finds call sites must test each type
   * it means to cover.
   */
  @Override
  public final boolean visit( IXMethodInvocation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXNullLiteral node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXNumberLiteral node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXPackageDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXParenthesizedExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXPostfixExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXPrefixExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXPrimitiveType node ) {
    return checkNode( node );
  }

  /**
   * The qualified name overload and the simple name overload below feed the same handler. If
   * either interface extends the other, checkNode should test the more specific one first, or that
   * branch is never reached.
   */
  @Override
  public final boolean visit( IXQualifiedName node ) {
    return checkNode( node );
  }

  /**
   * Records come through their own overload. Unless IXRecordDeclaration is a subtype of
   * IXTypeDeclaration, a checkNode that tests only IXTypeDeclaration passes over record
   * declarations.
   */
  @Override
  public final boolean visit( IXRecordDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXReturnStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSimpleName node ) {
    return checkNode( node );
  }
  
  @Override
  public final boolean visit( IXSimpleType node ) {
    return checkNode( node );
  }

  /**
   * String literals and text blocks are distinct interfaces with separate overloads. A checkNode
   * that scans string contents must handle IXTextBlock as well as IXStringLiteral.
   */
  @Override
  public final boolean visit( IXStringLiteral node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSuperConstructorInvocation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSuperFieldAccess node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSuperMethodInvocation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSwitchCase node ) {
    return checkNode( node );
  }

  /**
   * Switch expressions and switch statements each have an overload, and cases come through
   * IXSwitchCase. A checkNode treating both switch forms alike needs tests for both outer
   * interfaces. IXYieldStatement arrives on its own further down.
   */
  @Override
  public final boolean visit( IXSwitchExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSwitchStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSynchronizedStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTextBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXThisExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXThrowStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTryStatement node ) {
    return checkNode( node );
  }

  /**
   * Type-declaring nodes enter through several overloads: this one, IXTypeDeclarationStatement,
   * IXAnonymousClassDeclaration, IXEnumDeclaration, IXAnnotationTypeDeclaration and
   * IXRecordDeclaration. A handler meant to catch every declared type must test each interface it
   * needs.
   */
  @Override
  public final boolean visit( IXTypeDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTypeDeclarationStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTypeLiteral node ) {
    return checkNode( node );
  }

  /**
   * Single variable declarations come in through this overload, a different one from the
   * declaration statement, declaration expression and fragment overloads. Each of these is a
   * separate instanceof case inside checkNode.
   */
  @Override
  public final boolean visit( IXSingleVariableDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXVariableDeclarationExpression node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXVariableDeclarationStatement node ) {
    return checkNode( node );
  }

  /**
   * Fragments arrive separately from the declaration statements and expressions that use them. If
   * checkNode records a name from each fragment and also from each declaration, a line declaring
   * two variables yields four records rather than two.
   */
  @Override
  public final boolean visit( IXVariableDeclarationFragment node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXWhileStatement node ) {
    return checkNode( node );
  }

  /**
   * From here on the overloads also take layout and punctuation nodes such as spaces, tabs, new
   * lines, brackets, separators and keyword tokens. checkNode therefore gets many more calls than
   * there are statements and expressions, and a subclass that cares only about syntax has to skip
   * these types itself.
   */
  @Override
  public final boolean visit( IXSpace node ) {
    // A subclass that counts checkNode calls, for example to measure a method's size, counts
    // spaces, tabs and new lines too unless it first returns for IXSpace, IXTab and IXNewLine.
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTab node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXNewLine node ) {
    return checkNode( node );
  }

  /**
   * Single delimiter tokens, such as IXBrace, IXParenthesis and IXBracket, are types distinct from
   * grouped forms such as IXParenthesizedBlock, IXBracketBlock and IXAngleBracketBlock. A
   * checkNode matching delimiters should settle on one family, or a paren could be seen once as a
   * token and once as part of a block.
   */
  @Override
  public final boolean visit( IXBrace node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXParenthesis node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXBracket node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSemiColon node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXDot node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXComma node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXColon node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXQMark node ) {
    return checkNode( node );
  }

  /**
   * Operator tokens are a separate type from IXInfixExpression, IXPrefixExpression and
   * IXPostfixExpression. A checkNode that inspects operators can read them from the token or from
   * the expression, but reading both counts each operator twice.
   */
  @Override
  public final boolean visit( IXOperator node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSuperKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXThisKeyword node ) {
    return checkNode( node );
  }

  /**
   * Modifier data can arrive as IXModifierKeyword, IXModifier or IXExtendedModifierKeyword, each
   * through its own overload. A handler for visibility or static-ness must decide which of these
   * types it reads.
   */
  @Override
  public final boolean visit( IXModifierKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSyntaxKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocHeader node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocTag node ) {
    return checkNode( node );
  }

  /**
   * Comment pieces reach checkNode through their own overloads here and below. A checkNode that
   * inspects every node sees comment text along with code.
   */
  @Override
  public final boolean visit( IXCStyleComment node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSingleLineComment node ) {
    return checkNode( node );
  }

  /**
   * Lines and comment lines are their own node types. A checkNode that keys on IXLine sees them
   * interleaved with code nodes in whatever order the caller visits.
   */
  @Override
  public final boolean visit( IXLine node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMethodAccess node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSuperMethodAccess node ) {
    return checkNode( node );
  }

  /**
   * An else branch comes in as its own IXElseStatement, separate from IXIfStatement. Code that
   * wants every branch of an if has to handle both types.
   */
  @Override
  public final boolean visit( IXElseStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXFinallyBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXModifier node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXWildcard node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSynchronizedStatementKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXStaticInitializerKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocTagType node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocTagName node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocTagValue node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXParenthesizedBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXBracketBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXCommentLine node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXEmptyDeclaration node ) {
    return checkNode( node );
  }

  /**
   * Default constructors reach checkNode through their own type rather than as
   * IXMethodDeclaration. Counting constructors by testing only IXMethodDeclaration leaves them
   * out.
   */
  @Override
  public final boolean visit( IXDefaultConstructor node ) {
    return checkNode( node );
  }

  /**
   * Method arguments come in as a separate type from the invocation that holds them. A checkNode
   * can read them either here or from the invocation node, but should not do both.
   */
  @Override
  public final boolean visit( IXMethodArgument node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAnnotationTypeDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAnnotationTypeMemberDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXEnhancedForStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXEnumConstantDeclaration node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXEnumDeclaration node ) {
    return checkNode( node );
  }

  /**
   * Marker, normal and single-member annotations are three interfaces with separate overloads. The
   * @ sign arrives separately as IXAnnotationSign, so finding annotations means testing all three
   * annotation types, not the sign.
   */
  @Override
  public final boolean visit( IXMarkerAnnotation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMemberRef node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMemberValuePair node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMethodRef node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMethodRefParameter node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXNormalAnnotation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXParameterizedType node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXQualifiedType node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXSingleMemberAnnotation node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXTypeParameter node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXWildcardType node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXVarargs node ) {
    return checkNode( node );
  }

  /**
   * A single angle bracket token and a bracketed group are distinct types here. Generic arguments
   * can be read from IXParameterizedType instead of from these tokens.
   */
  @Override
  public final boolean visit( IXAngleBracket node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAngleBracketBlock node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXStaticImportKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXAnnotationSign node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXJavadocRefSeparator node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXExtendedModifierKeyword node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXYieldStatement node ) {
    return checkNode( node );
  }

  @Override
  public final boolean visit( IXMultipleBoundSymbol node ) {
    return checkNode( node );
  }

  /**
   * Each endVisit overload passes its node to endCheckNode. endCheckNode does nothing by default,
   * so a subclass that does not override it gets no end callbacks at all.
   */
  @Override
  public final void endVisit( IXAnonymousClassDeclaration node ) {
    // The object passed on is the same reference this overload received. A subclass can therefore
    // key per-node state on identity, for example in an IdentityHashMap filled in checkNode and
    // emptied here, provided the caller gives the same object to visit and endVisit.
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXArrayAccess node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXArrayCreation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXArrayInitializer node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXArrayType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAssertStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAssignment node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBooleanLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBreakStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXCastExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXCatchClause node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXCharacterLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXClassInstanceCreation node ) {
    endCheckNode( node );
  }

  /**
   * If endVisit follows all of a node's children, as endCheckNode's documentation describes, this
   * end callback for a compilation unit is a point where per-file results gathered by a subclass
   * are complete and can be handed on or cleared.
   */
  @Override
  public final void endVisit( IXCompilationUnit node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXConditionalExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXConstructorInvocation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXContinueStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXDoStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXEmptyStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXExpressionStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXFieldAccess node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXFieldDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXForStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXIfStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXImportDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXInfixExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXInstanceofExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXInitializer node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadoc node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXLabeledStatement node ) {
    endCheckNode( node );
  }

  /**
   * Pairing checkNode for IXMethodDeclaration with endCheckNode here lets a subclass keep a stack
   * of enclosing methods. Anonymous classes inside a method can nest another declaration, so a
   * single field would be overwritten by the inner method and not restored.
   */
  @Override
  public final void endVisit( IXMethodDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMethodInvocation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXNullLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXNumberLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXPackageDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXParenthesizedExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXPostfixExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXPrefixExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXPrimitiveType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXQualifiedName node ) {
    endCheckNode( node );
  }

  @Override
  public void endVisit( IXRecordDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXReturnStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSimpleName node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSimpleType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXStringLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSuperConstructorInvocation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSuperFieldAccess node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSuperMethodInvocation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSwitchCase node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSwitchExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSwitchStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSynchronizedStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTextBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXThisExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXThrowStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTryStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTypeDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTypeDeclarationStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTypeLiteral node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSingleVariableDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXVariableDeclarationExpression node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXVariableDeclarationStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXVariableDeclarationFragment node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXWhileStatement node ) {
    endCheckNode( node );
  }

  /**
   * A subclass that overrides endCheckNode receives these end callbacks for whitespace and
   * punctuation too. A stack popped here pops for them as well unless checkNode pushed for them.
   */
  @Override
  public final void endVisit( IXSpace node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTab node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXNewLine node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBrace node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXParenthesis node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBracket node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSemiColon node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXDot node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXComma node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXColon node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXQMark node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXOperator node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSuperKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXThisKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXModifierKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSyntaxKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocHeader node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocTag node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXCStyleComment node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSingleLineComment node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXLine node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMethodAccess node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSuperMethodAccess node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXElseStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXFinallyBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXModifier node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXWildcard node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSynchronizedStatementKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXStaticInitializerKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocTagType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocTagName node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocTagValue node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXParenthesizedBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXBracketBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXCommentLine node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXEmptyDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXDefaultConstructor node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMethodArgument node ) {
    endCheckNode( node );
  }

  /**
   * From here the endVisit overloads run in the reverse order of their visit counterparts. When
   * adding or checking a node type, search for both methods by type rather than relying on
   * matching positions.
   */
  @Override
  public final void endVisit( IXMultipleBoundSymbol node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXExtendedModifierKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXJavadocRefSeparator node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAnnotationSign node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXStaticImportKeyword node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAngleBracketBlock node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAngleBracket node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXVarargs node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXWildcardType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXTypeParameter node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXSingleMemberAnnotation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXQualifiedType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXParameterizedType node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXNormalAnnotation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMethodRefParameter node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMethodRef node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMemberValuePair node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMemberRef node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXMarkerAnnotation node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXEnumDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXEnumConstantDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXEnhancedForStatement node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAnnotationTypeMemberDeclaration node ) {
    endCheckNode( node );
  }

  @Override
  public final void endVisit( IXAnnotationTypeDeclaration node ) {
    endCheckNode( node );
  }

  /**
   * Yield statements close the final endVisit list. Overloads after this point are non-final and
   * come in visit and endVisit pairs.
   */
  @Override
  public final void endVisit( IXYieldStatement node ) {
    endCheckNode( node );
  }

  /**
   * This overload and the ones after it are not final, unlike those above, so a subclass may
   * override them. An override that does not call checkNode or endCheckNode hides that node kind
   * from the shared handler and breaks the one-place handling the class relies on.
   */
  @Override
  public boolean visit( IXAbstractUnionType node ) {
    return checkNode( node );
  }

  /**
   * Overriding only one of a visit/endVisit pair here leaves checkNode and endCheckNode unbalanced
   * for this node kind. State pushed in checkNode would then never be popped, or popped without a
   * push.
   */
  @Override
  public void endVisit( IXAbstractUnionType node ) {
    endCheckNode( node );
  }

  /**
   * A subclass that overrides one of these non-final overloads can still call super.visit(node) or
   * super.endVisit(node), which keeps the node flowing into checkNode and endCheckNode.
   */
  @Override
  public boolean visit( IXIntersectionType node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXIntersectionType node ) {
    endCheckNode( node );
  }

  /**
   * A checkNode counting lambdas should test IXLambdaExpression rather than IXArrow. IXArrow is a
   * separate token type with its own overload, and nothing in this class ties it to lambdas.
   */
  @Override
  public boolean visit( IXLambdaExpression node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXLambdaExpression node ) {
    endCheckNode( node );
  }

  @Override
  public boolean visit( IXArrow xArrow ) {
    return checkNode( xArrow );
  }

  @Override
  public void endVisit( IXArrow xArrow ) {
    endCheckNode( xArrow );
  }

  @Override
  public boolean visit( IXNameQualifiedType node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXNameQualifiedType node ) {
    endCheckNode( node );
  }

  /**
   * Dimension nodes arrive separately from IXArrayType and IXArrayCreation. A handler measuring
   * array rank can count these within a type, or read the enclosing node, but should not do both.
   */
  @Override
  public boolean visit( IXDimension xDimension ) {
    return checkNode( xDimension );
  }

  @Override
  public void endVisit( IXDimension xDimension ) {
    endCheckNode( xDimension );
  }

  /**
   * Method references come in as four types: IXCreationReference, IXExpressionMethodReference,
   * IXTypeMethodReference and IXSuperMethodReference. A checkNode that wants all of them must test
   * each interface.
   */
  @Override
  public boolean visit( IXCreationReference xCreationReference ) {
    return checkNode( xCreationReference );
  }

  @Override
  public void endVisit( IXCreationReference xCreationReference ) {
    endCheckNode( xCreationReference );
  }

  /**
   * The double-colon token has its own type apart from the reference nodes. Counting IXColonColon
   * tokens is a different measure from counting the reference nodes listed above.
   */
  @Override
  public boolean visit( IXColonColon node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXColonColon node ) {
    endCheckNode( node );
  }

  @Override
  public boolean visit( IXExpressionMethodReference node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXExpressionMethodReference node ) {
    endCheckNode( node );
  }

  @Override
  public boolean visit( IXTypeMethodReference node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXTypeMethodReference node ) {
    endCheckNode( node );
  }

  @Override
  public boolean visit( IXSuperMethodReference node ) {
    return checkNode( node );
  }

  @Override
  public void endVisit( IXSuperMethodReference node ) {
    endCheckNode( node );
  }

  /**
   * Each module directive has its own overload. A checkNode that handles module content has to
   * test for each directive type it cares about.
   */
  @Override
  public boolean visit( IXModuleDeclaration xModuleDeclaration ) {
    return checkNode( xModuleDeclaration );
  }

  @Override
  public void endVisit( IXModuleDeclaration xModuleDeclaration ) {
    endCheckNode( xModuleDeclaration );
  }

  /**
   * Module modifiers arrive apart from IXModuleDeclaration. A handler for module metadata reads
   * them in their own instanceof branch.
   */
  @Override
  public boolean visit( IXModuleModifier xModuleModifier ) {
    return checkNode( xModuleModifier );
  }

  @Override
  public void endVisit( IXModuleModifier xModuleModifier ) {
    endCheckNode( xModuleModifier );
  }

  @Override
  public boolean visit( IXOpensDirective xOpensDirective ) {
    return checkNode( xOpensDirective );
  }

  @Override
  public void endVisit( IXOpensDirective xOpensDirective ) {
    endCheckNode( xOpensDirective );
  }

  @Override
  public boolean visit( IXExportsDirective xExportsDirective ) {
    return checkNode( xExportsDirective );
  }

  @Override
  public void endVisit( IXExportsDirective xExportsDirective ) {
    endCheckNode( xExportsDirective );
  }

  @Override
  public boolean visit( IXRequiresDirective xRequiresDirective ) {
    return checkNode( xRequiresDirective );
  }

  @Override
  public void endVisit( IXRequiresDirective xRequiresDirective ) {
    endCheckNode( xRequiresDirective );
  }

  @Override
  public boolean visit( IXUsesDirective xUsesDirective ) {
    return checkNode( xUsesDirective );
  }

  @Override
  public void endVisit( IXUsesDirective xUsesDirective ) {
    endCheckNode( xUsesDirective );
  }

  @Override
  public boolean visit( IXProvidesDirective xProvidesDirective ) {
    return checkNode( xProvidesDirective );
  }

  @Override
  public void endVisit( IXProvidesDirective xProvidesDirective ) {
    endCheckNode( xProvidesDirective );
  }

  /**
   * A pattern instanceof comes in as its own node type with its own overload. A checkNode that
   * handles instanceof tests by type has to test for this interface as well as the plain
   * instanceof one.
   */
  @Override
  public boolean visit( IXPatternInstanceOfExpression patternInstanceOfExpression ) {
    return checkNode( patternInstanceOfExpression );
  }

  /**
   * This class forwards only the node types it declares overloads for. A new node interface needs
   * a visit and endVisit pair here that call checkNode and endCheckNode, or it will not reach the
   * shared handler.
   */
  @Override
  public void endVisit( IXPatternInstanceOfExpression patternInstanceOfExpression ) {
    endCheckNode( patternInstanceOfExpression );
  }

}
