/*
 * Reports the last source line of a parsed Java syntax node as this lookup's value. EndLineLookup
 * gives its base class a single visitor instance. When that visitor is dispatched to a node of a
 * kind it overrides, the shared setLine helper reads the node's end line and stores it on the
 * enclosing lookup through setValue. Every override returns false after recording, and only the
 * question mark case records conditionally. The visitor keeps no state of its own, so the
 * enclosing lookup's value is the only state the two classes share, and each recording call
 * replaces the one before it.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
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
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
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
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Adds nothing to JavaLookup besides the visitor, so any change to what value is reported belongs
 * in JavaLookupVisitorImpl and its setLine helper.
 */
public class EndLineLookup extends JavaLookup {

  /**
   * The menu string is passed unchanged to JavaLookup; this class neither reads nor keeps it.
   */
  public EndLineLookup(String menu) {
    super(menu);
  }

  /**
   * Returns the same visitor object on every call, so everything it records lands on this lookup
   * instance. The field below is assigned only after super(menu) returns, so a call made from
   * inside JavaLookup's constructor would get null here.
   */
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  /**
   * Created once per lookup during instance initialization. As a non-static inner class instance
   * it is bound to this EndLineLookup, which is how setLine reaches setValue.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

  /**
   * Inner visitor with no fields of its own. Every override funnels into setLine, whose only
   * effect is on the enclosing lookup's value. To make a further node kind report its end line,
   * add an override of the same two-line shape.
   */
  class JavaLookupVisitorImpl extends JavaLookupVisitor {

    /**
     * Shared by every override. A null node is skipped without touching the value, so the lookup
     * keeps whatever it held before. Otherwise the value is replaced rather than combined, so when
     * several nodes are visited in turn, the last one recorded wins.
     */
    void setLine(IXASTNode node) {
      if (node != null) {
        int line = node.getEndLine();
        // The qualified EndLineLookup.this names the outer instance explicitly, so the value is
        // stored on the lookup and not in the visitor.
        EndLineLookup.this.setValue(line);
      }
    }

    /**
     * Each override below follows this pattern: record the node's own end line through setLine,
     * then return false.
     */
    @Override
    public boolean visit(IXTypeDeclaration node) {
      setLine(node);
      // The value is already set before the return, so it is in place whatever the caller does
      // with the false result.
      return false;
    }

    @Override
    public boolean visit(IXMethodDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayCreation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayInitializer node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAssertStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAssignment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBreakStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCastExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCatchClause node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXClassInstanceCreation node) {
      setLine(node);
      return false;
    }

    /**
     * For a compilation unit, the value is the unit node's own end line, regardless of the
     * declarations it contains.
     */
    @Override
    public boolean visit(IXCompilationUnit node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXConditionalExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXConstructorInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXContinueStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXDoStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEmptyStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXFieldAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXForStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXIfStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXImportDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInfixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInstanceofExpression node) {
      setLine(node);
      return false;
    }

    /**
     * Pattern instanceof has its own override next to the plain instanceof one. Both record in the
     * same way, so the two cannot be told apart from this value alone.
     */
    @Override
    public boolean visit(IXPatternInstanceOfExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInitializer node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXLabeledStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPackageDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesizedExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPostfixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPrefixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPrimitiveType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXQualifiedName node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXReturnStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTextBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperConstructorInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperFieldAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodInvocation node) {
      setLine(node);
      return false;
    }

    /**
     * Switch cases, switch statements and switch expressions each record their own end line. Which
     * of them the visitor is dispatched to decides whether the value is one case's last line or
     * the whole switch's.
     */
    @Override
    public boolean visit(IXSwitchCase node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXYieldStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThisExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThrowStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTryStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXWhileStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXFinallyBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXElseStatement node) {
      setLine(node);
      return false;
    }

    /**
     * The comment node kinds, from here through the single-line comment override, are recorded
     * exactly like code nodes, with no check on where they sit.
     */
    @Override
    public boolean visit(IXJavadoc node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCStyleComment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperKeyword node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXVariableDeclarationStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXFieldDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEmptyDeclaration node) {
      setLine(node);
      return false;
    }

    /**
     * A default constructor node is recorded like any declaration: whatever getEndLine reports for
     * it is passed on unchanged.
     */
    @Override
    public boolean visit(IXDefaultConstructor node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodArgument node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEnumDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEnumConstantDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMemberRef node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodRef node) {
      setLine(node);
      return false;
    }

    /**
     * A question mark node records its end line only when it has a parent whose node type code is
     * WILDCARD_TYPE. With no parent, or any other parent type, nothing is passed to setValue, so
     * the lookup keeps whatever value it held before this visit.
     */
    @Override
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        setLine(node);
      }
      // False is returned on both paths, so the result the caller sees does not depend on whether
      // a value was recorded.
      return false;
    }

    @Override
    public boolean visit(IXEnhancedForStatement node) {
      setLine(node);
      return false;
    }

    /**
     * Lambda expressions and arrow nodes each have their own override, and each reports only its
     * own end line.
     */
    @Override
    public boolean visit(IXLambdaExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrow node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCreationReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionMethodReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeMethodReference node) {
      setLine(node);
      return false;
    }

    /**
     * The method reference kinds and the double-colon node all record unconditionally; none of
     * them checks its parent, unlike the question mark case.
     */
    @Override
    public boolean visit(IXColonColon node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXDimension node) {
      setLine(node);
      return false;
    }

    /**
     * Dimension, bracket block and bracket nodes each record on their own. If getEndLine reports 7
     * for a bracket, 7 is stored whatever line the enclosing type ends on.
     */
    @Override
    public boolean visit(IXBracketBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBracket node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXIntersectionType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNameQualifiedType node) {
      setLine(node);
      return false;
    }

    /**
     * Module declaration and directive nodes use the same unconditional setLine call as every
     * other kind here except the question mark.
     */
    @Override
    public boolean visit(IXModuleDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXRequiresDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXOpensDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExportsDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXUsesDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXProvidesDirective node) {
      setLine(node);
      return false;
    }

    /**
     * Record declarations report the record node's own end line, read the same way as for type and
     * enum declarations.
     */
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setLine(node);
      return false;
    }

  }
}
