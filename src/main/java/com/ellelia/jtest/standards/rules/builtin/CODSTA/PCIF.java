/*
 * Reports for statements that leave out their initializer, condition or updater, depending on
 * which clause checks are turned on. build installs SystemChecker and SystemError on the head node
 * and loads the five option flags. SystemChecker runs on each for statement (see
 * getHeadNodeTypes). It can skip Iterator or Enumeration loops and loops with all three clauses
 * empty, then gathers one type code per missing clause. It stores the codes on the node as
 * "ERRORS". SystemError reads that list back and builds one error per code, all placed at the
 * loop's for keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Explicitly initialize, conditional and updater clauses.
 * 
 */
public final class PCIF
	extends AbstractParameterizedRule
{	
	/**
	 * Returned by getHeadNodeTypes, so only for statements reach SystemChecker.check.
	 */
	private static final int[] FOR_STMTS = new int[]{ IXASTNode.FOR_STATEMENT };

	/**
	 * Type codes that SystemError passes to getErrorMessage as message numbers: 1 is a missing
	 * condition, 2 a missing updater, 3 a missing initializer.
	 */
	final static Integer TYPE_ONE   = 1;
	final static Integer TYPE_TWO   = 2;
	final static Integer TYPE_THREE = 3;

	public static final String CHECK_INITIALIZER  = "CHECK_INITIALIZER";
	public static final String CHECK_CONDITIONAL  = "CHECK_CONDITIONAL";
	public static final String CHECK_UPDATER      = "CHECK_UPDATER";
	public static final String IGNORE_ENUMERATION = "IGNORE_ENUMERATION";
	public static final String IGNORE_INFINITE_LOOP = "IGNORE_INFINITE_LOOP";
	
	public static final boolean CHECK_INITIALIZER_DEFAULT  = false;
	public static final boolean CHECK_CONDITIONAL_DEFAULT  = true;
	public static final boolean CHECK_UPDATER_DEFAULT      = true;
	public static final boolean IGNORE_ENUMERATION_DEFAULT = true;
	public static final boolean IGNORE_INFINITE_LOOP_DEFAULT = false;

	/**
	 * Every flag starts false and is set only in build, so build must run before check for the
	 * stored settings to take effect.
	 */
	private boolean _bCheckInitializer 		 = false;
	private boolean _bCheckConditional 		 = false;
	private boolean _bCheckUpdater     		 = false;
	private boolean _bIgnoreEnumeration 	 = false;
	private boolean _bIgnoreInfiniteLoop     = false;

	/**
	 * Constructor 
	 * @param ruleTemplate a rule template
	 */
	public PCIF(
		JtestRuleTemplate ruleTemplate)
	{
		super( ruleTemplate );
	}
	
	protected void build(
		final Node head_node)
	{
		head_node.setNodeChecker(new SystemChecker());
		head_node.setErrorDisplay(new SystemError());

		_bCheckInitializer 	= getBooleanStoreValue(CHECK_INITIALIZER);
		_bCheckConditional 	= getBooleanStoreValue(CHECK_CONDITIONAL);
		_bCheckUpdater  	= getBooleanStoreValue(CHECK_UPDATER);
		_bIgnoreEnumeration = getBooleanStoreValue(IGNORE_ENUMERATION);
		_bIgnoreInfiniteLoop= getBooleanStoreValue(IGNORE_INFINITE_LOOP);
}

	protected int[] getHeadNodeTypes()
	{
		return FOR_STMTS;
	}

	private final class SystemChecker implements IJavaNodeChecker {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
		 */
		public CheckType.CType check(
			Node node, 
			IXASTNode javanode)
		{
			IXForStatement forLoop = (IXForStatement)javanode;

			// Both skips run before any clause check, so a skipped loop yields no error at all,
			// even when clauses are missing.
			if ((_bIgnoreEnumeration == true) &&
			    (isEnumeration(forLoop) == true))
				return FALSE;

			// for(;;) has no clauses, so isInfiniteLoop is true; with this option on, it gets
			// neither the missing-condition nor the missing-updater error.
			if ((_bIgnoreInfiniteLoop == true) &&
			   (isInfiniteLoop(forLoop) == true))
			   return FALSE;

			// Codes are added in the order initializer, condition, updater. For example, for (; i
			// < n;) with all three checks on gives [3, 2], and SystemError reports them in that
			// order.
			List<Integer> violatedErrors = new ArrayList<Integer>();
		
			if (_bCheckInitializer == true)
			{
				if(forLoop.initializers().isEmpty())
					violatedErrors.add(TYPE_THREE);
			} 
			if (_bCheckConditional == true)
			{
				if(forLoop.getExpression() == null)
					violatedErrors.add(TYPE_ONE);
			} 
			if (_bCheckUpdater == true)
			{
				if(forLoop.updaters().isEmpty())
					violatedErrors.add(TYPE_TWO);
			} 
			
			if (! violatedErrors.isEmpty())
			{
				// The attribute is set only when at least one code was found, which is how
				// SystemError tells flagged loops apart.
				node.setAttribute("ERRORS",violatedErrors);
				return TRUE;
			}
			return FALSE;	
		}
		
		private boolean  isEnumeration(
			IXForStatement forLoop)
		{
			IXExpression condition = forLoop.getExpression();
			IXMethodBinding methodBinding;
			
			if (condition == null)
				return false;

			// Parentheses are stripped first, so (it.hasNext()) counts the same as it.hasNext().
			// Any condition that is not a plain or super method call is not treated as an
			// enumeration.
			if ((condition.getRidOfParenthesizedExpression().getNodeType() != IXASTNode.METHOD_INVOCATION) &&
			     (condition.getRidOfParenthesizedExpression().getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION))
				return false;

			if (condition.getRidOfParenthesizedExpression().getNodeType() == IXASTNode.METHOD_INVOCATION)
				methodBinding = ((IXMethodInvocation)condition.getRidOfParenthesizedExpression()).resolveMethodBinding();
			else
				methodBinding = ((IXSuperMethodInvocation)condition.getRidOfParenthesizedExpression()).resolveMethodBinding();

			// The name only has to start with "has", so hasMoreElements qualifies as well as
			// hasNext. An unresolved binding ends the test with false.
			if ((isNullBinding(methodBinding) == false) && 
				(methodBinding.getName().startsWith("has")))
			{
				IXTypeBinding declaringClass;
			
				// Walks the declaring class's type hierarchy list and compares qualified names.
				// The first Iterator or Enumeration match returns true; if none matches, the
				// method falls through to false.
				List<IXTypeBinding> declaringClasses = methodBinding.getDeclaringClass().getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
				Iterator<IXTypeBinding> iter = declaringClasses.iterator();
				while (iter.hasNext()) {
					declaringClass = iter.next();
					if ("java.util.Iterator".equals(declaringClass.getQualifiedName()))
						return true;
					if ("java.util.Enumeration".equals(declaringClass.getQualifiedName()))
						return true;
				}
			}
			else
				return false;

			return false;
		}
		
		private boolean isInfiniteLoop(
			IXForStatement forLoop)
		{
			// True only when all three clauses are absent. A loop such as for (int i = 0;;) does
			// not count as infinite here.
			if (forLoop.initializers().isEmpty() && 
				forLoop.getExpression() == null &&
				forLoop.updaters().isEmpty())
			    return true;
			else
				return false;
		}
	}

	private final class SystemError implements IJavaErrorDisplay {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List, com.ellelia.jtest.standards.rules.framework.java.Node)
		 */
		public List<IJtestError> getErrors(
			List<IXASTNode> javanodes, 
			Node<IXASTNode, IXCompilationUnit> node)
		{
			List<JtestError> errors = new ArrayList<JtestError>();
			// SystemChecker.check stores this attribute, and the unchecked cast relies on it
			// holding a List of Integer codes.
			List<Integer> violatedErrorTypes = (List<Integer>)node.getAttribute("ERRORS");	

			// A node with no recorded codes gives null here, not an empty list.
			if (violatedErrorTypes == null)
				return null;

			Iterator<Integer> iter = violatedErrorTypes.iterator();
			IXForStatement errorFor = (IXForStatement)node.getCurrentJavaNode();
				
			while (iter.hasNext())
			{
				int errorType = iter.next().intValue();
				// The type code picks the message, while the position is the same for every error
				// on this loop.
				JtestError error = new JtestError(getPosition(errorFor.getForKeyword()), getErrorMessage(errorType));
				errors.add(error);
			}	
			return toJtestErrorArray(errors);
		}
	}		
}
