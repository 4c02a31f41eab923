/*
 * Computes the ordered children of an AST node by dispatching on its node type, and builds parent,
 * child, child-index and sibling navigation on top of that list. Each childrenOf helper returns
 * the children in a fixed per-type order. Through a caller-supplied list, it also records "half
 * sibling" boundaries: indices where a new group of children starts, such as the body after a loop
 * condition. The sibling methods take the parent, rebuild its children and boundaries on every
 * call, find the node with equals, and refuse to step across a boundary unless asked to. No state
 * is kept between calls; everything is recomputed from the parent.
 */
package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of methods that return siblings, children or parent of a given node.
 */
public final class XASTNavigator {

	/**
	 * Value being returned when child index can't be found for a parent node.
	 */
	public static final int NOT_FOUND = -1;
	
	/**
	 * ONE shows that children should be separated with half sibling boundary before child with index ONE.
	 */
	private static final Integer ONE = Integer.valueOf( 1 );
	
	/**
	 * TWO shows that children should be separated with half sibling boundary before child with index TWO.
	 */
	private static final Integer TWO = Integer.valueOf( 2 );
	
	/**
	 * Shared result for nodes without children; it can be handed to every caller because a
	 * zero-length array has no element that could be overwritten.
	 */
	private static final IXASTNode[] NO_CHILDREN = new IXASTNode[0];
	
	/**
	 * Private constructor: the class holds only static methods and is not meant to be
	 * instantiated.
	 */
	private XASTNavigator() {
	}

	/**
	 * Delegate to the <code>getParent()</code>
	 */
	public static IXASTNode getParent(IXASTNode node) {
		// The node must be non-null because it is dereferenced directly; the node's own getParent
		// result is passed through unchanged.
		return node.getParent();
	}

	/**
	 * Returns the previous sibling of given node in sequence.
	 *  
	 * @param node node whose previous sibling is being looked for
	 * @return previous node from a parent point of view
	 */
	public static IXASTNode getPreviousSibling(IXASTNode node) {
		// Defaults to strict mode, so a previous child in a different group of the parent, for
		// example the condition before a loop body, is reported as null.
		return getPreviousSibling(node, false);
	}
	
	/**
	 * Returns the previous sibling of given node in sequence.
	 *  
	 * @param node node whose previous sibling is being looked for
	 * @param halfSiblingsToo if <code>false</code> then mustn't give a half sibling
	 * @return previous node from a parent point of view
	 */
	public static IXASTNode getPreviousSibling(IXASTNode node, boolean halfSiblingsToo) {
		// Siblings are defined only by position in the parent's child array, so the parent is
		// needed and its children are rebuilt here on each call.
		IXASTNode parent = node.getParent();
		if ( parent != null ) {
			List<Integer> halfSiblings = new ArrayList<Integer>();
			// The boundary list is filled by getChildren as a side effect; a boundary value k
			// means child k begins a new group.
			IXASTNode[] children = getChildren( parent, halfSiblings );
			int childIndex = getChildIndex( node, children );
			// Covers both the first child (index 0, nothing before it) and a node not found among
			// the parent's children (NOT_FOUND, -1).
			if ( childIndex <= 0 ) {
				return null;
			}
			// The check uses the node's own index, because a boundary at childIndex means the
			// group starts at this node and the previous child belongs to another group. Example:
			// an if with else has children expression, then, else and boundaries 1 and 2. The
			// then-branch at index 1 gets null in strict mode, and gets the expression when
			// halfSiblingsToo is true.
			if ( halfSiblingsToo == false && halfSiblings.contains( Integer.valueOf( childIndex ) ) ) {
				// half siblings cannot be taken into consideration
				return null;
			}
			// The immediately preceding child; it can lie in another group only when
			// halfSiblingsToo is true.
			return children[(childIndex - 1)];
		}
		// A node whose parent is null has no siblings.
		return null;
	}

	/**
	 * Returns the next sibling of given node in sequence.
	 *  
	 * @param node node whose next sibling is being looked for
	 * @return next node from a parent point of view
	 */
	public static IXASTNode getNextSibling(IXASTNode node) {
		// Strict mode, as for the previous sibling: the next child is returned only if it lies in
		// the same group.
		return getNextSibling( node, false );
	}
	
	/**
	 * Returns the next sibling of given node in sequence.
	 *  
	 * @param node node whose next sibling is being looked for
	 * @param halfSiblingsToo if <code>false</code> then mustn't give a half sibling
	 * @return next node from a parent point of view
	 */
	public static IXASTNode getNextSibling(IXASTNode node, boolean halfSiblingsToo) {
		IXASTNode parent = node.getParent();
		if ( parent != null ) {
			List<Integer> halfSiblings = new ArrayList<Integer>();
			IXASTNode[] children = getChildren( parent, halfSiblings );
			// Adding one first lets a single check cover both ends. A node that is not found gives
			// -1 + 1 = 0, and the last child gives children.length.
			int childIndex = getChildIndex( node, children ) + 1;
			if ( childIndex == 0 || childIndex == children.length ) {
				return null;
			}
			// Here the boundary is looked up at the candidate's index, since a boundary before the
			// next child is what separates it from this node. Example: a block with three
			// statements records no boundaries, so the statement at index 0 yields the one at
			// index 1.
			if ( halfSiblingsToo == false && halfSiblings.contains( Integer.valueOf( childIndex ) ) ) {
				// half siblings cannot be taken into consideration
				return null;
			}
			return children[childIndex];
		}
		// A node whose parent is null has no next sibling.
		return null;	
	}

	/**
	 * Provide the IXASTNode at the children array if it exists
	 * @param node The IXASTNode whose children is being looked for
	 * @param index The index of the child
	 * @return The specified IXASTNode
	 */
	public static IXASTNode getChild(IXASTNode node, int index) {
		// An index at or past the end gives null rather than an exception; for example, index 2 on
		// a node with two children returns null.
		IXASTNode[] c = getChildren( node );
		if ( c != null && c.length > index ) {
			return c[index];
		}
		return null;
	}

	/**
	 * Provide the index of the IXASTNode in the parents children
	 * 
	 * @param node
	 *            The IXASTNode whose index must be returned
	 * @return The index of Children or -1 if not found.
	 */
	public static int getChildIndex(IXASTNode node) {
		// Recomputes the parent's children and drops the boundary information, which plain index
		// lookup does not need.
		IXASTNode parent = node.getParent();
		if ( parent != null ) {
			return getChildIndex( node, getChildren( parent ) );
		}
		// Same value as NOT_FOUND, here used for a node without a parent.
		return -1;
	}

	/**
	 * Provide a node children index from the array is possible,
	 * otherwise return -1
	 * 
	 * @param node
	 *            The node to be searched
	 * @param children
	 *            array to look for
	 * @return The index of Children or -1 if not found.
	 */
	public static int getChildIndex(IXASTNode node, IXASTNode[] children) {
		// Linear search using equals, so the result depends on how node types define equality; if
		// several children compare equal, the first position wins.
		int size = children.length;
		for ( int i = 0; i < size; i++ ) {
			if ( children[i].equals( node ) ) {
				return i;
			}
		}
		// Also the result for an empty array.
		return NOT_FOUND;
	}

	/**
	 * Provide the children of an IXASTNode
	 * 
	 * @param node
	 *            The IXASTNode whose children is being looked for
	 * @return The children of the node
	 */
	public static IXASTNode[] getChildren(IXASTNode node) {
		// Public entry point that hides the boundary bookkeeping by passing a list that is
		// discarded afterwards.
		return getChildren( node, new ArrayList<Integer>() );
	}

	/**
	 * Returns the children of the given node and records in the half-sibling list the indices
	 * at which a new group of children begins.
	 */
	private static IXASTNode[] getChildren(IXASTNode node, List<Integer> halfSiblings) {
		// The type constant selects the helper, and each helper casts the node to the matching
		// interface. The constant and the node's actual interface must therefore agree, or the
		// cast throws ClassCastException.
		int type = node.getNodeType();
		switch ( type ) {
			case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
				return childrenOfAnonymousClass( node );
			case IXASTNode.ARRAY_ACCESS:
				return childrenOfArrayAccess( node, halfSiblings );
			case IXASTNode.ARRAY_CREATION:
				return childrenOfArrayCreation( node, halfSiblings );
			case IXASTNode.ARRAY_INITIALIZER:
				return childrenOfArrayInitializer( node );
			case IXASTNode.ARRAY_TYPE:
				return childrenOfArrayType( node );
			case IXASTNode.ASSERT_STATEMENT:
				return childrenOfAssertStatement( node, halfSiblings );
			case IXASTNode.ASSIGNMENT:
				return childrenOfAssignment( node, halfSiblings );
			case IXASTNode.BLOCK:
				return childrenOfBlock( node );
			case IXASTNode.BOOLEAN_LITERAL:
				// Literals, simple names, primitive types, Javadoc, empty statements and text
				// blocks are leaves here and share the empty array.
				return NO_CHILDREN;
			case IXASTNode.BREAK_STATEMENT:
				return childrenOfBreakStatement( node );
			case IXASTNode.CAST_EXPRESSION:
				return childrenOfCastExpression( node, halfSiblings );
			case IXASTNode.CATCH_CLAUSE:
				return childrenOfCatchClause( node, halfSiblings );
			case IXASTNode.CHARACTER_LITERAL:
				return NO_CHILDREN;
			case IXASTNode.CLASS_INSTANCE_CREATION:
				return childrenOfClassCreation( node, halfSiblings );
			case IXASTNode.COMPILATION_UNIT:
				return childrenOfCompilationUnit( node, halfSiblings );
			case IXASTNode.CONDITIONAL_EXPRESSION:
				return childrenOfConditionExpression( node, halfSiblings );
			case IXASTNode.CONSTRUCTOR_INVOCATION:
				return childrenOfConstructor( node );
			case IXASTNode.CONTINUE_STATEMENT:
				return childrenOfContinueStatement( node );
			case IXASTNode.DO_STATEMENT:
				return childrenOfDoStatement( node, halfSiblings );
			case IXASTNode.EMPTY_STATEMENT:
				return NO_CHILDREN;
			case IXASTNode.EXPRESSION_STATEMENT:
				return childrenOfExpressionStatement( node );
			case IXASTNode.FIELD_ACCESS:
				return childrenOfFieldAccess( node, halfSiblings );
			case IXASTNode.FIELD_DECLARATION:
				return childrenOfFieldDeclaration( node, halfSiblings );
			case IXASTNode.FOR_STATEMENT:
				return childrenOfForStatement( node, halfSiblings );
			case IXASTNode.IF_STATEMENT:
				return childrenOfIfStatement( node, halfSiblings );
			case IXASTNode.IMPORT_DECLARATION:
				return childrenOfImportDeclaration( node );
			case IXASTNode.INFIX_EXPRESSION:
				return childrenOfInfixExpression( node );
			case IXASTNode.INITIALIZER:
				return childrenOfInitializer( node );
			case IXASTNode.JAVADOC:
				return NO_CHILDREN;
			case IXASTNode.LABELED_STATEMENT:
				return childrenOfLabeledStatement( node, halfSiblings );
			case IXASTNode.METHOD_DECLARATION:
				return childrenOfMethodDeclaration( node, halfSiblings );
			case IXASTNode.METHOD_INVOCATION:
				return childrenOfMethodInvocation( node, halfSiblings );
			case IXASTNode.NULL_LITERAL:
				return NO_CHILDREN;
			case IXASTNode.NUMBER_LITERAL:
				return NO_CHILDREN;
			case IXASTNode.PACKAGE_DECLARATION:
				return childrenOfPackageDeclaration( node );
			case IXASTNode.PARENTHESIZED_EXPRESSION:
				return childrenOfParentheses( node );
			case IXASTNode.POSTFIX_EXPRESSION:
				return childrenOfPostfixExpression( node );
			case IXASTNode.PREFIX_EXPRESSION:
				return childrenOfPrefixExpression( node );
			case IXASTNode.PRIMITIVE_TYPE:
				return NO_CHILDREN;
			case IXASTNode.QUALIFIED_NAME:
				return childrenOfQualifiedName( node, halfSiblings );
			case IXASTNode.RETURN_STATEMENT:
				return childrenOfReturnStatement( node );
			case IXASTNode.SIMPLE_NAME:
				return NO_CHILDREN;
			case IXASTNode.SIMPLE_TYPE:
				return childrenOfSimpleType( node );
			case IXASTNode.SINGLE_VARIABLE_DECLARATION:
				return childrenOfVD( node, halfSiblings );
			case IXASTNode.STRING_LITERAL:
				return NO_CHILDREN;
			case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
				return childrenOfSuperConstructorInvocation( node );
			case IXASTNode.SUPER_FIELD_ACCESS:
				return childrenOfSuperFieldAccess( node, halfSiblings );
			case IXASTNode.SUPER_METHOD_INVOCATION:
				// Super method invocations share the helper with ordinary invocations; the helper
				// checks the node type again to pick the interface to read.
				return childrenOfMethodInvocation( node, halfSiblings );
			case IXASTNode.SWITCH_CASE:
				return childrenOfSwitchCase( node );
			case IXASTNode.SWITCH_STATEMENT:
				return childrenOfSwitchStatement( node, halfSiblings );
			case IXASTNode.SYNCHRONIZED_STATEMENT:
				return childrenOfSynchronizedBlock( node, halfSiblings );
			case IXASTNode.THIS_EXPRESSION:
				return childrenOfThisExpression( node );
			case IXASTNode.THROW_STATEMENT:
				return childrenOfThrowStatement( node );
			case IXASTNode.TRY_STATEMENT:
				return childrenOfTryStatement( node, halfSiblings );
			case IXASTNode.TYPE_DECLARATION:
				return childrenOfTypeDeclaration( node, halfSiblings );
			case IXASTNode.TYPE_DECLARATION_STATEMENT:
				return childrenOfTDStatement( node );
			case IXASTNode.TYPE_LITERAL:
				return childrenOfTypeLiteral( node );
			case IXASTNode.VARIABLE_DECLARATION_EXPRESSION:
				return childrenOfVDExpr( node, halfSiblings );
			case IXASTNode.VARIABLE_DECLARATION_FRAGMENT:
				return childrenOfVDFragment( node, halfSiblings );
			case IXASTNode.VARIABLE_DECLARATION_STATEMENT:
				return childrenOfVDStatement( node, halfSiblings );
			case IXASTNode.WHILE_STATEMENT:
				return childrenOfWhileStatement( node, halfSiblings );
			case IXASTNode.INSTANCEOF_EXPRESSION:
				return childrenOfInstanceOfExpression( node, halfSiblings );
			case IXASTNode.ENHANCED_FOR_STATEMENT:
				return childrenOfEnhancedForStatement( node, halfSiblings );
			case IXASTNode.TEXT_BLOCK:
				return NO_CHILDREN;
			default:
				// return an empty array
		}
		// Node types not listed in the switch fall through the default branch and are treated as
		// leaves.
		return NO_CHILDREN;
	}

	/**
	 * Tested expression, then the type it is checked against, split by the boundary at 1.
	 */
	private static IXASTNode[] childrenOfInstanceOfExpression(IXASTNode node, List<Integer> halfSiblings) {
		IXInstanceofExpression ioe = (IXInstanceofExpression) node;
		halfSiblings.add( ONE );
		return new IXASTNode[] { ioe.getLeftOperand(), ioe.getRightOperand() };
	}

	private static IXASTNode[] childrenOfWhileStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXWhileStatement ws = (IXWhileStatement) node;
		// Order is condition then body, placed in two groups by the boundary at 1.
		halfSiblings.add( ONE );
		return new IXASTNode[] { ws.getExpression(), ws.getBody() };
	}

	/**
	 * Type first, then each declaration fragment in order. The single boundary at 1 puts all
	 * fragments in one group, so fragments are siblings of each other but not of the type.
	 * Example: "int a, b;" gives type, a, b with boundary 1.
	 */
	private static IXASTNode[] childrenOfVDStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXVariableDeclarationStatement vds = (IXVariableDeclarationStatement) node;
		List<IXVariableDeclarationFragment> fs = vds.fragments();
		int length = fs.size();
		// first child is the type
		IXASTNode[] kids = new IXASTNode[length + 1];
		kids[0] = vds.getType();
		for ( int i = 0; i < length; i++ ) {
			kids[i + 1] = fs.get( i );
		}
		halfSiblings.add( ONE );
		return kids;
	}

	private static IXASTNode[] childrenOfVDFragment(IXASTNode node, List<Integer> halfSiblings) {
		IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) node;
		// first child is the variable name
		IXASTNode name = vdf.getName();
		// The initializer is optional; the boundary is added only when there is a second child to
		// separate from the name.
		IXASTNode init = vdf.getInitializer();
		if ( init != null ) {
			halfSiblings.add( ONE );
			return new IXASTNode[] { name, init };
		}
		// Without an initializer the name is the only child, so no boundary is recorded.
		return new IXASTNode[] { name };
	}

	/**
	 * Same layout as a variable declaration statement: type at 0, fragments from 1, and one
	 * boundary at 1.
	 */
	private static IXASTNode[] childrenOfVDExpr(IXASTNode node, List<Integer> halfSiblings) {
		IXVariableDeclarationExpression vdf = (IXVariableDeclarationExpression) node;
		@SuppressWarnings("unchecked")
		List<IXASTNode> fs = vdf.fragments();
		int size = fs.size();
		// first child is the variable type
		IXASTNode[] kids = new IXASTNode[size + 1];
		kids[0] = vdf.getType();
		for ( int i = 0; i < size; i++ ) {
			kids[i + 1] = fs.get( i );
		}
		halfSiblings.add( ONE );
		return kids;
	}

	/**
	 * Single child, so no boundary is needed.
	 */
	private static IXASTNode[] childrenOfInitializer(IXASTNode node) {
		IXInitializer i = (IXInitializer) node;
		return new IXASTNode[] { i.getBody() };
	}

	private static IXASTNode[] childrenOfAnonymousClass(IXASTNode node) {
		IXAnonymousClassDeclaration acd = (IXAnonymousClassDeclaration) node;
		List<IXBodyDeclaration> bds = acd.bodyDeclarations();
		// Body declarations in source order with no boundaries, so all members of the anonymous
		// class are mutual siblings.
		return bds.toArray( new IXASTNode[bds.size()] );
	}

	private static IXASTNode[] childrenOfTypeLiteral(IXASTNode node) {
		IXTypeLiteral tl = (IXTypeLiteral) node;
		return new IXASTNode[] { tl.getType() };
	}

	private static IXASTNode[] childrenOfTDStatement(IXASTNode node) {
		IXTypeDeclarationStatement ts = (IXTypeDeclarationStatement) node;
		return new IXASTNode[] { ts.getDeclaration() };
	}

	/**
	 * Layout is name, optional superclass, super interfaces, then body declarations, each run
	 * forming its own group. Example: a superclass, two interfaces and three members give 1 + 1 +
	 * 2 + 3 = 7 slots and boundaries 1, 2 and 4.
	 */
	private static IXASTNode[] childrenOfTypeDeclaration(IXASTNode node, List<Integer> halfSiblings) {
		IXTypeDeclaration td = (IXTypeDeclaration) node;
		// get name
		IXName name = td.getName();
		// get superclass
		IXASTNode superClass = td.getSuperclass();
		// get interfaces
		@SuppressWarnings("unchecked")
		List<IXASTNode> si = td.superInterfaces();
		// get body
		List<IXBodyDeclaration> bodyDecls = td.bodyDeclarations();

		int interfaceLen = si.size();
		int bodyDeclsSize = bodyDecls.size();

		// offset tracks the next free slot; it starts at 1 because slot 0 always holds the name.
		int offset = 1;
		int size = 1 + (superClass == null ? 0 : 1) + interfaceLen + bodyDeclsSize;
		IXASTNode[] kids = new IXASTNode[size];
		// first element is the name
		kids[0] = name;
		// name | superclass | interfaces | body nodes
		halfSiblings.add( ONE );
		// The boundary at 1 is recorded unconditionally. When the name is the only child, it
		// equals the array length, and the sibling methods stop at the array end before they look
		// at it.
		if ( superClass != null ) {
			kids[offset++] = superClass;
			// skip boundary at the end if empty
			if ( interfaceLen > 0 || bodyDeclsSize > 0 ) {
				// offset now points just past the superclass, at 2, which is where interfaces or
				// members start.
				halfSiblings.add( Integer.valueOf( offset ) );
			}
		}

		// addElements writes interfaces and then members from offset, and adds the boundary
		// between the two runs only when both are non-empty.
		addElements( si, bodyDecls, halfSiblings, kids, offset );
		return kids;
	}

	/**
	 * Children are the try body, the catch clauses in order, then the optional finally block.
	 * Example: a body, two catches and a finally give four children with boundaries 1 and 3, so
	 * the catches are siblings of each other but not of the body or the finally block.
	 */
	private static IXASTNode[] childrenOfTryStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXTryStatement ts = (IXTryStatement) node;
		// get try body
		IXBlock body = ts.getBody();
		List<IXCatchClause> cc = ts.catchClauses();
		IXBlock finallyBlock = ts.getFinallyBody();
		boolean hasFinally = finallyBlock != null;
		int length = cc.size();
		// One slot for the body, one per catch clause, and one more only when a finally block
		// exists.
		int size = 1 + length + (hasFinally ? 1 : 0);
		IXASTNode[] kids = new IXASTNode[size];
		// try | catches? | finally?
		halfSiblings.add( ONE );
		kids[0] = body;
		// After the loop, i is one past the last catch, which is both the finally slot and the
		// boundary index used below.
		int i = 1;
		Iterator<IXCatchClause> iterator = cc.iterator();
		while ( iterator.hasNext() ) {
			kids[i++] = (iterator.next());
		}
		// boundary before the finally block
		if ( length > 0 && hasFinally ) {
			// Any catch clause is set apart from the finally block. With no catch the boundary
			// at 1 already sets the finally block apart.
			halfSiblings.add( i );
		}
		// finally block
		if ( hasFinally ) {
			// Stored at i, the last slot reserved by the size computed above.
			kids[i] = finallyBlock;
		}
		return kids;
	}

	private static IXASTNode[] childrenOfThrowStatement(IXASTNode node) {
		IXThrowStatement ts = (IXThrowStatement) node;
		return new IXASTNode[] { ts.getExpression() };
	}

	private static IXASTNode[] childrenOfThisExpression(IXASTNode node) {
		IXThisExpression te = (IXThisExpression) node;
		IXASTNode q = te.getQualifier();
		// The optional qualifier is the only possible child of a this expression.
		return q == null ? NO_CHILDREN : new IXASTNode[] { q };
	}

	private static IXASTNode[] childrenOfSynchronizedBlock(IXASTNode node, List<Integer> halfSiblings) {
		IXSynchronizedStatement sb = (IXSynchronizedStatement) node;
		// Lock expression then body, split by a boundary at 1.
		halfSiblings.add( Integer.valueOf( 1 ) );
		return new IXASTNode[] { sb.getExpression(), sb.getBody() };
	}

	private static IXASTNode[] childrenOfSwitchStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXSwitchStatement ss = (IXSwitchStatement) node;
		// expression
		IXASTNode expr = ss.getExpression();
		// case clauses
		@SuppressWarnings("unchecked")
		List<IXASTNode> caseStatements = ss.statements();
		int length = caseStatements.size();
		int size = 1 + length;
		IXASTNode[] kids = new IXASTNode[size];
		kids[0] = expr;
		// With no statements, the expression is the sole child, so no boundary is recorded.
		if ( length > 0 ) {
			// add boundary
			halfSiblings.add( ONE );
		}
		for ( int i = 0; i < length; i++ ) {
			kids[i + 1] = caseStatements.get( i );
		}
		return kids;
	}

	private static IXASTNode[] childrenOfSwitchCase(IXASTNode node) {
		IXSwitchCase sc = (IXSwitchCase) node;
		IXExpression expr = sc.getExpression();
		// A case with no expression, such as a default label, is a leaf.
		return expr == null ? NO_CHILDREN : new IXASTNode[] { expr };
	}

	private static IXASTNode[] childrenOfVD(IXASTNode node, List<Integer> halfSiblings) {
		IXSingleVariableDeclaration vdf = (IXSingleVariableDeclaration) node;
		// Type, name and optional initializer each form their own group: boundary 1 always,
		// boundary 2 only when an initializer exists.
		IXExpression init = vdf.getInitializer();
		if ( init == null ) {
			halfSiblings.add( ONE );
			return new IXASTNode[] { vdf.getType(), vdf.getName() };
		}
		halfSiblings.add( ONE );
		halfSiblings.add( TWO );
		return new IXASTNode[] { vdf.getType(), vdf.getName(), init };
	}

	private static IXASTNode[] childrenOfSimpleType(IXASTNode node) {
		IXSimpleType st = (IXSimpleType) node;
		return new IXASTNode[] { st.getName() };
	}

	private static IXASTNode[] childrenOfReturnStatement(IXASTNode node) {
		IXReturnStatement returnStatement = (IXReturnStatement) node;
		IXExpression expr = returnStatement.getExpression();
		// A return without an expression is a leaf.
		return expr == null ? NO_CHILDREN : new IXASTNode[] { expr };
	}

	private static IXASTNode[] childrenOfQualifiedName(IXASTNode node, List<Integer> halfSiblings) {
		IXQualifiedName qn = (IXQualifiedName) node;
		// Qualifier then final simple name, split by the boundary at 1; for a.b.c the children are
		// a.b and c.
		halfSiblings.add( ONE );
		return new IXASTNode[] { qn.getQualifier(), qn.getName() };
	}

	private static IXASTNode[] childrenOfPrefixExpression(IXASTNode node) {
		IXPrefixExpression pe = (IXPrefixExpression) node;
		return new IXASTNode[] { pe.getOperand() };
	}

	private static IXASTNode[] childrenOfPostfixExpression(IXASTNode node) {
		IXPostfixExpression pe = (IXPostfixExpression) node;
		return new IXASTNode[] { pe.getOperand() };
	}

	private static IXASTNode[] childrenOfParentheses(IXASTNode node) {
		IXParenthesizedExpression pe = (IXParenthesizedExpression) node;
		return new IXASTNode[] { pe.getExpression() };
	}

	private static IXASTNode[] childrenOfPackageDeclaration(IXASTNode node) {
		IXPackageDeclaration pd = (IXPackageDeclaration) node;
		return new IXASTNode[] { pd.getName() };
	}

	private static IXASTNode[] childrenOfMethodInvocation(IXASTNode node, List<Integer> halfSiblings) {
		// Collects the receiver, method name and arguments. The receiver is read only for a plain
		// invocation, so a super invocation contributes just its name and arguments.
		List<IXExpression> arguments = null;
		IXSimpleName name = null;
		IXExpression expr = null;
		if ( node.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
			IXMethodInvocation mi = (IXMethodInvocation) node;
			expr = mi.getExpression();
			arguments = mi.arguments();
			name = mi.getName();
		} else if ( node.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION ) {
			IXSuperMethodInvocation si = (IXSuperMethodInvocation) node;
			arguments = si.arguments();
			name = si.getName();
		} else {
			// Any other node type has no children in this helper.
			return new IXASTNode[0];
		}
		boolean hasReceiver = expr != null;
		int length = arguments.size();
		// One slot for the optional receiver, one for the name and one per argument.
		int size = (hasReceiver ? 1 : 0) + 1 + length;
		IXASTNode[] kids = new IXASTNode[size];
		int i = 0;
		if ( hasReceiver ) {
			kids[i++] = expr;
			// Boundary at 1 separates the receiver from the name.
			halfSiblings.add( ONE );
		}
		kids[i++] = name;
		if ( length > 0 ) {
			// i is now the index of the first argument, 1 without a receiver and 2 with one, so
			// the arguments form their own group. Example: obj.m(x, y) gives obj, m, x, y with
			// boundaries 1 and 2.
			halfSiblings.add( i );
		}
		Iterator<IXExpression> iterator = arguments.iterator();
		while ( iterator.hasNext() ) {
			kids[i++] = (iterator.next());
		}
		return kids;
	}

	private static IXASTNode[] childrenOfMethodDeclaration(IXASTNode node, List<Integer> halfSiblings) {
		// Order is return type, name, parameters, thrown exceptions, body, and every non-empty
		// part gets its own group. Example: two parameters, one exception and a body give six
		// children with boundaries 1, 2, 4 and 5.
		IXMethodDeclaration md = (IXMethodDeclaration) node;
		IXBlock methodBody = md.getBody();
		boolean hasBody = methodBody != null;
		List<IXSingleVariableDeclaration> params = md.parameters();
		List<IXName> thrownExceptions = md.thrownExceptions();
		// create children
		int paramsLength = params.size();
		int excpsLength = thrownExceptions.size();
		int bodyLength = hasBody ? 1 : 0;
		// expected number of children
		int size = paramsLength + excpsLength + bodyLength + 2;
		// An ArrayList is used, so size only sets the initial capacity and need not match the
		// final count.
		List<IXASTNode> kids = new ArrayList<IXASTNode>( size );
		// add return type + method name
		kids.add( md.getReturnType2() );
		// Boundary at 1 always separates the return type from the name.
		halfSiblings.add( ONE );
		kids.add( md.getName() );
		// params
		if ( hasBody || paramsLength > 0 || excpsLength > 0 ) {
			halfSiblings.add( TWO );
		}
		// offset counts the children added so far; after the return type and name it is 2, and it
		// grows by one per parameter and exception.
		int offset = 2;
		Iterator<IXSingleVariableDeclaration> iterator = params.iterator();
		while ( iterator.hasNext() ) {
			kids.add( iterator.next() );
			offset++;
		}
		// set boundary
		if ( paramsLength > 0 && (excpsLength > 0 || hasBody) ) {
			halfSiblings.add( Integer.valueOf( offset ) );
		}

		Iterator<IXName> nameIterator = thrownExceptions.iterator();
		while ( nameIterator.hasNext() ) {
			kids.add( nameIterator.next() );
			offset++;
		}
		if ( hasBody ) {
			// The boundary before the body is added only when exceptions precede it. If parameters
			// come directly before the body, the parameter boundary already sits at the body's
			// index, and if neither exists, boundary 2 does.
			if ( excpsLength > 0 ) {
				halfSiblings.add( Integer.valueOf( offset ) );
			}
			kids.add( methodBody );
		}
		return kids.toArray( new IXASTNode[kids.size()] );
	}

	private static IXASTNode[] childrenOfLabeledStatement(IXASTNode node, List<Integer> halfSiblings) {
		// Label then labelled statement, split at 1.
		IXLabeledStatement ls = (IXLabeledStatement) node;
		halfSiblings.add( ONE );
		return new IXASTNode[] { ls.getLabel(), ls.getBody() };
	}

	private static IXASTNode[] childrenOfInfixExpression(IXASTNode node) {
		// Left operand, right operand and any extended operands, as in a + b + c, all in one group
		// with no boundaries, so each operand is a sibling of the others.
		IXInfixExpression ie = (IXInfixExpression) node;
		if ( ie.hasExtendedOperands() ) {
			List<IXExpression> list = ie.extendedOperands();
			int size = list.size();
			IXASTNode[] kids = new IXASTNode[2 + size];
			kids[0] = ie.getLeftOperand();
			kids[1] = ie.getRightOperand();
			for ( int i = 0; i < size; i++ ) {
				kids[2 + i] = list.get( i );
			}
			return kids;
		}
		return new IXASTNode[] { ie.getLeftOperand(), ie.getRightOperand() };
	}

	private static IXASTNode[] childrenOfImportDeclaration(IXASTNode node) {
		IXImportDeclaration id = (IXImportDeclaration) node;
		return new IXASTNode[] { id.getName() };
	}

	private static IXASTNode[] childrenOfIfStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXIfStatement is = (IXIfStatement) node;
		// Condition, then-branch and optional else-branch each form their own group.
		IXStatement elsePart = is.getElseStatementBody();
		if ( elsePart == null ) {
			halfSiblings.add( ONE );
			return new IXASTNode[] { is.getExpression(), is.getThenStatement() };
		}
		// there is an else branch
		halfSiblings.add( ONE );
		halfSiblings.add( TWO );
		IXExpression expression = is.getExpression();
		return new IXASTNode[] { expression, is.getThenStatement(), elsePart };
	}

	private static IXASTNode[] childrenOfForStatement(IXASTNode node, List<Integer> halfSiblings) {
		// Order is initializers, condition, updaters, body, with a boundary after each non-empty
		// run. Example: one initializer, a condition, one updater and a body give four children
		// with boundaries 1, 2 and 3.
		IXForStatement fs = (IXForStatement) node;
		IXExpression expr = fs.getExpression();
		List<IXExpression> init = fs.initializers();
		List<IXExpression> updaters = fs.updaters();
		IXStatement body = fs.getBody();
		// create children
		boolean hasExpr = expr != null;
		int initLength = init.size();
		int updatersLength = updaters.size();
		// One slot for each initializer and updater, one for the body, and one more for the
		// condition when present.
		IXASTNode[] kids = new IXASTNode[initLength + updatersLength + (hasExpr ? 2 : 1)];
		// The order is: init expressions | expression | updaters | body
		int i = 0;
		// init expressions
		Iterator<IXExpression> iterator = init.iterator();
		while ( iterator.hasNext() ) {
			kids[i++] = iterator.next();
		}
		// i now points where the condition, or the first updater when there is no condition, will
		// go.
		if ( initLength > 0 ) {
			// set boundary
			halfSiblings.add( i );
		}
		if ( hasExpr ) {
			kids[i++] = expr;
			// set boundary
			halfSiblings.add( i );
		}
		iterator = updaters.iterator();
		while ( iterator.hasNext() ) {
			kids[i++] = iterator.next();
		}
		if ( updatersLength > 0 ) {
			halfSiblings.add( i );
		}
		if ( body != null ) {
			// The body goes in the last slot reserved above.
			kids[i] = body;
		}
		return kids;
	}

	private static IXASTNode[] childrenOfFieldDeclaration(IXASTNode node, List<Integer> halfSiblings) {
		// Type at 0, then fragments sharing one group after the boundary at 1, as for a local
		// variable declaration.
		IXFieldDeclaration fd = (IXFieldDeclaration) node;
		List<IXVariableDeclarationFragment> fs = fd.fragments();
		int length = fs.size();
		// first child is the type
		IXASTNode[] kids = new IXASTNode[length + 1];
		kids[0] = fd.getType();
		// add boundary
		halfSiblings.add( ONE );
		for ( int i = 0; i < length; i++ ) {
			kids[i + 1] = fs.get( i );
		}
		return kids;
	}

	private static IXASTNode[] childrenOfFieldAccess(IXASTNode node, List<Integer> halfSiblings) {
		// Target expression then field name, split at 1.
		IXFieldAccess fa = (IXFieldAccess) node;
		// add boundary
		halfSiblings.add( ONE );
		return new IXASTNode[] { fa.getExpression(), fa.getName() };
	}

	private static IXASTNode[] childrenOfSuperFieldAccess(IXASTNode node, List<Integer> halfSiblings) {
		IXSuperFieldAccess fa = (IXSuperFieldAccess) node;
		// The boundary at 1 is recorded even without a qualifier. In that case it equals the array
		// length, so the sibling methods never look at it.
		halfSiblings.add( ONE );
		return fa.getQualifier() == null ? new IXASTNode[] { fa.getName() } : new IXASTNode[] { fa.getQualifier(), fa.getName() };
	}

	private static IXASTNode[] childrenOfExpressionStatement(IXASTNode node) {
		IXExpressionStatement es = (IXExpressionStatement) node;
		return new IXASTNode[] { es.getExpression() };
	}

	private static IXASTNode[] childrenOfEnhancedForStatement(IXASTNode node, List<Integer> halfSiblings){
		// Loop parameter, iterated expression and body are each a separate group, so none of them
		// has a strict sibling.
		IXEnhancedForStatement fs = (IXEnhancedForStatement) node;
		// Parameter, iterated expression and body each form a separate group.
		halfSiblings.add( ONE );
		halfSiblings.add( TWO );
		return new IXASTNode[] { fs.getParameter(), fs.getExpression(), fs.getBody() };
	}
	
	private static IXASTNode[] childrenOfDoStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXDoStatement ds = (IXDoStatement) node;
		// The expression is listed before the body, the same order as for a while loop, split at
		// 1.
		halfSiblings.add( ONE );
		return new IXASTNode[] { ds.getExpression(), ds.getBody() };
	}

	private static IXASTNode[] childrenOfContinueStatement(IXASTNode node) {
		IXName label = ((IXContinueStatement) node).getLabel();
		// A continue without a label is a leaf.
		return label == null ? NO_CHILDREN : new IXASTNode[] { label };
	}

	private static IXASTNode[] childrenOfConstructor(IXASTNode node) {
		IXConstructorInvocation constr = (IXConstructorInvocation) node;
		// Arguments in order, forming one group with no boundaries.
		List<IXExpression> arguments = constr.arguments();
		return arguments.toArray( new IXASTNode[arguments.size()] );
	}

	private static IXASTNode[] childrenOfSuperConstructorInvocation(IXASTNode node) {
		IXSuperConstructorInvocation superConstr = (IXSuperConstructorInvocation) node;
		// Same as for a constructor invocation: arguments only, in order, in one group.
		List<IXExpression> arguments = superConstr.arguments();
		return arguments.toArray( new IXASTNode[arguments.size()] );
	}

	private static IXASTNode[] childrenOfConditionExpression(IXASTNode node, List<Integer> halfSiblings) {
		IXConditionalExpression ce = (IXConditionalExpression) node;
		IXExpression expr = ce.getThenExpression();
		IXExpression expr2 = ce.getElseExpression();
		// add boundaries
		halfSiblings.add( ONE );
		halfSiblings.add( TWO );
		return new IXASTNode[] { ce.getExpression(), expr, expr2 };
	}

	private static IXASTNode[] childrenOfCompilationUnit(IXASTNode node, List<Integer> halfSiblings) {
		// Package declaration, imports and type declarations, each non-empty run in its own group.
		IXCompilationUnit cu = (IXCompilationUnit) node;
		IXPackageDeclaration pd = cu.getPackage();
		List<IXImportDeclaration> imports = cu.imports();
		List<IXAbstractTypeDeclaration> types = cu.types();

		boolean hasPackage = pd != null;
		int importsLength = imports.size();
		int typesLength = types.size();
		// offset becomes 1 after a package declaration and stays 0 otherwise, and addElements
		// continues from there. Example: a package, two imports and one type give boundaries 1 and
		// 3.
		int offset = 0;
		IXASTNode[] kids = new IXASTNode[(hasPackage ? 1 : 0) + importsLength + typesLength];
		if ( hasPackage ) {
			kids[offset++] = pd;
			halfSiblings.add( ONE );
		}
		addElements( imports, types, halfSiblings, kids, offset );
		return kids;
	}

	private static IXASTNode[] childrenOfClassCreation(IXASTNode node, List<Integer> halfSiblings) {
		// Optional outer expression, type name, arguments and optional anonymous class body, each
		// in its own group. Example: outer.new Inner(a, b) { ... } gives five children with
		// boundaries 1, 2 and 4.
		IXClassInstanceCreation cic = (IXClassInstanceCreation) node;
		IXExpression e = cic.getExpression();
		IXName name = cic.getName();
		List<IXExpression> arguments = cic.arguments();
		IXASTNode bodyDecl = cic.getAnonymousClassDeclaration();

		boolean hasExpr = e != null;
		boolean hasBody = bodyDecl != null;
		int argumentsLength = arguments.size();
		IXASTNode[] kids = new IXASTNode[argumentsLength + (hasBody ? 1 : 0) + (hasExpr ? 2 : 1)];
		int offset = 0;
		if ( hasExpr ) {
			kids[offset++] = e;
			halfSiblings.add( ONE );
		}
		kids[offset++] = name;
		// Recorded even without arguments; it then marks the body slot if there is one, or equals
		// the length if not.
		halfSiblings.add( Integer.valueOf( offset ) );
		Iterator<IXExpression> iterator = arguments.iterator();
		while ( iterator.hasNext() ) {
			kids[offset++] = (iterator.next());
		}
		// Boundary before the body only when arguments precede it; otherwise the boundary after
		// the name already sits at the body's index.
		if ( argumentsLength > 0 && hasBody ) {
			halfSiblings.add( Integer.valueOf( offset ) );
		}
		if ( hasBody ) {
			kids[offset] = bodyDecl;
		}
		return kids;
	}

	private static IXASTNode[] childrenOfCatchClause(IXASTNode node, List<Integer> halfSiblings) {
		IXCatchClause cc = (IXCatchClause) node;
		// add boundary
		halfSiblings.add( ONE );
		return new IXASTNode[] { cc.getException(), cc.getBody() };
	}

	private static IXASTNode[] childrenOfCastExpression(IXASTNode node, List<Integer> halfSiblings) {
		IXCastExpression ce = (IXCastExpression) node;
		// Cast type then operand, split at 1.
		halfSiblings.add( ONE );
		return new IXASTNode[] { ce.getType(), ce.getExpression() };
	}

	private static IXASTNode[] childrenOfBreakStatement(IXASTNode node) {
		IXName label = ((IXBreakStatement) node).getLabel();
		return label == null ? NO_CHILDREN : new IXASTNode[] { label };
	}

	private static IXASTNode[] childrenOfBlock(IXASTNode node) {
		// Statements in order with no boundaries, so each statement in a block is a strict sibling
		// of its neighbours.
		List<IXStatement> b = ((IXBlock) node).statements();
		return b.toArray( new IXASTNode[b.size()] );
	}

	private static IXASTNode[] childrenOfAssignment(IXASTNode node, List<Integer> halfSiblings) {
		IXAssignment a = (IXAssignment) node;
		// add boundary
		halfSiblings.add( ONE );
		return new IXASTNode[] { a.getLeftHandSide(), a.getRightHandSide() };
	}

	private static IXASTNode[] childrenOfAssertStatement(IXASTNode node, List<Integer> halfSiblings) {
		IXAssertStatement as = (IXAssertStatement) node;
		IXExpression message = as.getMessage();
		// The condition alone, or the condition and the message in separate groups.
		if ( message != null ) {
			// add boundary
			halfSiblings.add( ONE );
			return new IXASTNode[] { ((IXAssertStatement) node).getExpression(), message };
		}
		return new IXASTNode[] { ((IXAssertStatement) node).getExpression() };
	}

	private static IXASTNode[] childrenOfArrayType(IXASTNode node) {
		IXArrayType at = (IXArrayType) node;
		return new IXASTNode[] { at.getComponentType() };
	}

	private static IXASTNode[] childrenOfArrayInitializer(IXASTNode node) {
		// Initializer elements in order, all in one group.
		List<IXExpression> e = ((IXArrayInitializer) node).expressions();
		return e.toArray( new IXASTNode[e.size()] );
	}

	private static IXASTNode[] childrenOfArrayCreation(IXASTNode node, List<Integer> halfSiblings) {
		// Element type, dimension expressions, then optional initializer. Dimensions share the
		// group after boundary 1. Example: new int[2][3] gives the type plus two dimensions with
		// boundary 1.
		IXArrayCreation ac = (IXArrayCreation) node;
		List<IXExpression> dimensions = ac.dimensions();
		IXArrayInitializer initializer = ac.getInitializer();
		int length = dimensions.size();
		boolean hasInitializer = initializer != null;
		int size = length + (hasInitializer ? 2 : 1);
		IXASTNode[] kids = new IXASTNode[size];
		int i = 0;
		kids[i++] = ac.getType();
		halfSiblings.add( ONE );
		Iterator<IXExpression> iterator = dimensions.iterator();
		while ( iterator.hasNext() ) {
			kids[i++] = iterator.next();
		}
		if ( hasInitializer ) {
			// i is one past the last dimension, which is the initializer's slot and its boundary.
			halfSiblings.add( Integer.valueOf( i ) );
			kids[i] = initializer;
		}
		return kids;
	}

	private static IXASTNode[] childrenOfArrayAccess(IXASTNode node, List<Integer> halfSiblings) {
		IXArrayAccess access = (IXArrayAccess) node;
		// add boundary
		halfSiblings.add( ONE );
		return new IXASTNode[] { access.getArray(), access.getIndex() };
	}
	
	/**
	 * Copies the elements of both lists into the node array starting at the given offset,
	 * with a half sibling boundary between the two lists when both are non-empty.
	 */
	private static void addElements(List<?> first, List<?> second, List<Integer> halfSiblings, 
		IXASTNode[] node, int offset) {
		// The caller must size the node array to hold both lists from offset. Every element is
		// cast to IXASTNode, so a list holding anything else throws ClassCastException.
		int i = offset;
		Iterator<?> iterator = first.iterator();
		while ( iterator.hasNext() ) {
			node[i++] = (IXASTNode) iterator.next();
		}
		// set boundary if needed
		if ( first.size() > 0 && second.size() > 0 ) {
			// i is the index of the first element of the second list. Example: offset 1 with two
			// imports and one type puts the imports at 1 and 2 and the boundary at 3.
			halfSiblings.add( Integer.valueOf( i ) );
		}
		iterator = second.iterator();
		while ( iterator.hasNext() ) {
			node[i++] = (IXASTNode) iterator.next();
		}
	}
}
