/*
 * Simple name node with checks for what the name declares or refers to, and its identifier text.
 * getLifePathInMethod links it to an ILifePath, a chain of its uses in the method; IBranch nodes
 * fork that chain by AST node, and ILifeCycles gives a chain's start point.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.Iterator;
import java.util.Map;

public interface IXSimpleName extends IXName
{
	boolean isAnnotation();
	boolean isAnonymousClassDeclaration();
	boolean isAnonymous();
	boolean isClass();
	boolean isDeclaration();
	boolean isDerivedFromParameter();
	boolean isEnum();
	boolean isEnumConstant();
	boolean isField();
	boolean isInterface();
	boolean isRecord();
	boolean isLabel();
	boolean isMethod();
	boolean isParameter();
	boolean isQualifiedName();
	boolean isSimpleName();
	boolean isSuperClassDeclaration();
	boolean isSuperInterfaceDeclaration();
	boolean isThrownClassDeclaration();
	boolean isType();
	boolean isVariable();
	boolean isVariableReadAccess();
	String getIdentifier();
	ILifePath getLifePathInMethod();


	/**
	 * One use of a name in its method, linked to the next use along the flow.
	 */
	interface ILifePath
	{
		ILifePath getAliasNext();
		ILifePath getAliasParent();
		IBranch getBranchParent();
		int getLevel();
		IXSimpleName getName();
		ILifePath getNext();
		/**
		 * The two flags choose whether uses inside branches count and whether the search stays
		 * within the current cycle.
		 */
		ILifePath getNextRightHandSide(boolean includeInBranch, boolean inCurrentCyleOnly);
		ILifePath getParent();
		boolean isAliasAssignment();
		boolean isArrayAccess();
		boolean isBranch();
		boolean isEndCycle();
		boolean isInBranch();
		boolean isInLeftAssignment();
		boolean isInRightAssignment();
		boolean isSelfAssignment();
		boolean isStartCycle();
	}

	/**
	 * Keys each branch path by an AST node: getBranch looks one up, and getBranchIterator walks
	 * all node-path pairs.
	 */
	interface IBranch extends ILifePath
	{
		ILifePath getBranch(IXASTNode node);
		Iterator<Map.Entry<IXASTNode, ILifePath>> getBranchIterator();
		boolean isBranch();
	}

	/**
	 * Gives the first use of a life path chain.
	 */
	interface ILifeCycles
	{
		ILifePath getStartPoint();
	}
}
