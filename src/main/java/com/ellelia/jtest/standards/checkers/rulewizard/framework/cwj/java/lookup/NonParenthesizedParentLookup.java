/*
 * Builds ancestor lists for Java syntax nodes and bindings in which parenthesized expressions, and
 * nodes that isSkipNodeType accepts, are stepped over. The lookup hands out a single anonymous
 * visitor derived from AbstractParentLookupVisitor. Each supported node or binding kind has a
 * visit method that stores the inherited getParentList result with setValue and then stops the
 * traversal. The only upward rule defined here is toParent, which climbs from a node's parent
 * until it meets an ancestor that is kept, so nested wrappers collapse into one step.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor.AbstractParentLookupVisitor;

import java.util.List;

/**
 * Lookup whose value is the parent list of the visited node or binding. Each upward step passes
 * over parenthesized expressions and over any node that isSkipNodeType accepts.
 */
public class NonParenthesizedParentLookup extends JavaLookup {
  /**
   * The menu text goes unchanged to JavaLookup. The _visitor field initializer runs only after
   * that super call returns, because Java runs instance initializers after the superclass
   * constructor.
   */
  public NonParenthesizedParentLookup(String menu) {
    super(menu);
  }

  /**
   * Returns the same visitor on every call. The visitor is created once for each lookup object.
   */
  protected JavaLookupVisitor getJavaLookupVisitor() {
    // _visitor is final and set by its field initializer, so once construction finishes every call
    // returns that one object.
    return _visitor;
  }

  /**
   * Overrides toParent so that each parent step skips wrapper nodes instead of stopping at them.
   */
  private final JavaLookupVisitor _visitor = new AbstractParentLookupVisitor() {
    // Returns the nearest ancestor that is neither node type PARENTHESIZED_EXPRESSION nor accepted
    // by isSkipNodeType. A null node, or running out of ancestors, yields null. The node itself is
    // never tested, only its ancestors. Example: for x in ((x)) + 1 the result is the infix
    // expression, not either parenthesized wrapper.
    protected IXASTNode toParent(IXASTNode node) {
      // Without this guard, node.getParent() would throw on a null node; returning null instead
      // reads as having no parent.
      if (node == null) {
        return null;
      }

      // The walk begins at the parent rather than the node, which is why a parenthesized node
      // passed in is not skipped itself.
      IXASTNode parent = node.getParent();
      // The loop stops at the root, where the parent is null, or at the first ancestor that is
      // kept.
      while (parent != null) {
        // to skip the IXParenthesizedExpression
        if (parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION
            || NonParenthesizedParentLookup.isSkipNodeType(parent)) {
          // Both tests are redone on each new ancestor, so nested wrappers are passed one at a
          // time: for ((x)) the loop climbs twice before it tests the infix expression above.
          parent = parent.getParent();
        }
        else {
          // the parent is not IXParenthesizedExpression,
          // break the loop
          break;
        }
      }

      // Null here means the root was passed. A non-null result is never a parenthesized expression
      // or a node that isSkipNodeType accepts, since only those make the loop continue.
      return parent;
    }

    // Bindings go through getParentList like nodes do, with the same isDirectCheck setting.
    private void setNonParenthesizedParent( IXBinding binding ) {
      // getParentList and isDirectCheck are inherited. The binding is passed on with no null test,
      // so a null binding is left for getParentList to handle.
      List list = getParentList( binding, isDirectCheck( ) );
      setValue( list );
    }

    // A parenthesized expression is still accepted as the starting node; only its ancestors are
    // filtered. Every visit returns false, so the value is set once and nothing below the node is
    // visited.
    public boolean visit( IXParenthesizedExpression node ) {
      // For the inner wrapper of ((x)) + 1, toParent skips the outer wrapper and reaches the infix
      // expression, so wrappers never show up as parents.
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXAnonymousClassDeclaration node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // For a[(i)], toParent from i passes the parentheses and returns the array access, unless
    // isSkipNodeType accepts it.
    public boolean visit( IXArrayAccess node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXArrayCreation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXArrayInitializer node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXArrayType node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // For x = (y = 1), toParent from the inner assignment passes the parentheses and returns the
    // outer assignment, unless isSkipNodeType accepts it.
    public boolean visit( IXAssignment node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXBooleanLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXCastExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXCharacterLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXClassInstanceCreation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // For a ? (b) : c, toParent from b passes the parentheses and returns the conditional
    // expression.
    public boolean visit( IXConditionalExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXConstructorInvocation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXFieldAccess node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXFieldDeclaration node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXInfixExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXInstanceofExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXPatternInstanceOfExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXMethodDeclaration node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // For foo((bar())), both wrappers around bar() are passed before isSkipNodeType tests any
    // other ancestor of the invocation.
    public boolean visit( IXMethodInvocation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXNullLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // A literal has no children, so returning false only ends the visit; the value still comes
    // from getParentList.
    public boolean visit( IXNumberLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXPostfixExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXPrefixExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXQualifiedName node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // For the name in (String) (o), toParent passes the parentheses around o and yields the cast
    // expression, unless isSkipNodeType accepts it.
    public boolean visit( IXSimpleName node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXStringLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXTextBlock node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXSuperConstructorInvocation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXSuperFieldAccess node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXSuperMethodInvocation node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXThisExpression node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // Declarations share the same call. The ancestors that toParent walks get the same two checks
    // whatever kind the start node is.
    public boolean visit( IXTypeDeclaration node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXTypeLiteral node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXSingleVariableDeclaration node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXVariableDeclarationStatement node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXVariableDeclarationFragment node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // Keyword nodes for this and super are node kinds distinct from this expressions and super
    // accesses, so each gets its own visit.
    public boolean visit( IXSuperKeyword node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXThisKeyword node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXMethodAccess node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    public boolean visit( IXSuperMethodAccess node ) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
    }

    // Type, method, variable and package bindings all share setNonParenthesizedParent.
    public boolean visit( IXTypeBinding binding ) {
      // A binding is not itself a syntax node, so toParent is not called on it here; its list
      // comes wholly from the inherited getParentList.
      setNonParenthesizedParent( binding );
      return false;
    }

    public boolean visit( IXMethodBinding binding ) {
      setNonParenthesizedParent( binding );
      return false;
    }

    public boolean visit( IXVariableBinding binding ) {
      setNonParenthesizedParent( binding );
      return false;
    }

	// Package bindings take the same path as the other three binding kinds, with no extra check.
	public boolean visit(IXPackageBinding binding) {
      setNonParenthesizedParent( binding );
      return false;
	}

	// Default constructors and method arguments are handled like every other node kind here.
	public boolean visit(IXDefaultConstructor node) {
      setValue( getParentList( node, isDirectCheck( ) ) );
      return false;
	}

	public boolean visit(IXMethodArgument node) {
        // If an argument holds a parenthesized expression, as in foo((x)), toParent from x passes
        // both wrappers and may stop at this argument node unless isSkipNodeType accepts it.
        setValue( getParentList( node, isDirectCheck( ) ) );
        return false;
	}
  };
}
