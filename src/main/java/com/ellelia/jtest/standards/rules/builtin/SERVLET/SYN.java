/*
 * Flags each servlet class in which a synchronized block's body holds more statements than a
 * configured limit. The rule registers a ServletChecker on type-declaration head nodes. The
 * checker reads the limit once, in its constructor, then tests whether the type has GenericServlet
 * or HttpServlet in its hierarchy. It then collects every synchronized statement in the type and
 * counts the statements in each body with a fresh StatementVisitor. Each over-limit block yields
 * one error at its synchronized keyword, and all errors for the type are stored together on the
 * node.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *   Servlet Synchronized Block Check
 *
 * 	     SERVLET-SYN:
 *			Flag all servlets that contain a synchronized block whose body holds
 * 			more statements than the configured limit.
 *
 */
public class SYN extends AbstractParameterizedRule implements IJtestLogger
{
	protected void build(final Node headNode)
	{
		headNode.setNodeChecker(new ServletChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class ServletChecker implements IJavaNodeChecker, IJtestLogger
	{
		/**
		 * The comparison is strictly greater-than, so a body with exactly this many statements
		 * passes.
		 */
		private final int _iMaxLines;
		/**
		 * Kept as text for the error message; it is replaced by the default string when parsing
		 * fails, so the message shows the default whenever the default limit is in use.
		 */
		private String    _sMaxLinesStr = null;

		private ServletChecker()
		{
			int iMaxLines = 0;
			// find the maximum allowable lines
			_sMaxLinesStr = getStringStoreValue(NUM_LINES);
			try
			{
				// Integer.parseInt throws NumberFormatException for null as well as for
				// non-numeric text such as "abc", so either case falls back to 6.
				iMaxLines = Integer.parseInt(_sMaxLinesStr);
			}
			catch (NumberFormatException nfe)
			{
				debug(nfe);
				// not a valid number: fall back to the default
				iMaxLines = DEFAULT_LINES_INT;
				_sMaxLinesStr = DEFAULT_LINES_STR;
			}
			_iMaxLines = iMaxLines;
		}
		
		public CheckType.CType check(final Node node, final IXASTNode javanode)
		{
			// The cast relies on the head node types, which list TYPE_DECLARATION alone.
			final IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javanode;
			if (!isServletClass(xTypeDeclaration))
			{
				return ICheckerType.FALSE;
			}
			
			List<JtestError> errors = new ArrayList<>();
			// Each synchronized statement found in the type is checked on its own, with a new
			// visitor, so counts never carry over from one block to the next.
			final List synchronizedStatementList = xTypeDeclaration.findNodes(new int[] { IXASTNode.SYNCHRONIZED_STATEMENT });
			for (final Iterator iter = synchronizedStatementList.iterator(); iter.hasNext();) 
			{
				final IXSynchronizedStatement xSynchronizedStatement = (IXSynchronizedStatement) iter.next();
				final IXBlock xBlock = xSynchronizedStatement.getBody();
				StatementVisitor visitor = new StatementVisitor();
				xBlock.accept(visitor);
				int slines = visitor.getNumberOfStatement();
				// With the default limit, a body of seven expression statements gives slines 7 > 6
				// and is reported, while a body of six is not.
				if (slines > _iMaxLines)
				{
					errors.add(new JtestError(getPosition(xSynchronizedStatement.getSynchronizedStatementKeyword()), getErrorMessage(1, _sMaxLinesStr)));
				}
			}
			if (errors.size() > 0)
			{
				// All errors for this type go into one list under "ERRORS"; when no block exceeds
				// the limit nothing is stored and FALSE is returned.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
		
		private boolean isServletClass(IXTypeDeclaration xTypeDeclaration)
		{
		    final IXTypeBinding ixTypeBinding = xTypeDeclaration.resolveBinding();
			// Without a resolved binding the hierarchy cannot be walked, and an interface is not a
			// servlet class, so both cases return false before any hierarchy lookup.
			if (isNullBinding(ixTypeBinding) || ixTypeBinding.isInterface())
			{
				return false;
			}
			IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixTypeBinding, true, true);
			for (int i = 0; i < hierarchy.length; i++)
			{
				final String sQualifiedName = hierarchy[i].getQualifiedName2();
				// Names are matched fully qualified, so only the javax.servlet types count;
				// classes with the same simple name in other packages do not.
				if (GENERIC_SERVLET.equals(sQualifiedName) || HTTP_SERVLET.equals(sQualifiedName))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION }; 
	public static final String NUM_LINES         = "NUM_LINES";
	private static final int DEFAULT_LINES_INT   = 6;
	public static final String DEFAULT_LINES_STR = String.valueOf(DEFAULT_LINES_INT); 
	
	private static final String GENERIC_SERVLET = "javax.servlet.GenericServlet"; //$NON-NLS-1$
	private static final String HTTP_SERVLET    = "javax.servlet.http.HttpServlet"; //$NON-NLS-1$

	private static final class StatementVisitor extends SimpleXASTVisitor {
		private int _iNumberOfStatements = 0;

		// counts every statement except blocks
		public boolean checkNode(IXNode node) {
			if (node instanceof IXASTNode) {
				IXASTNode xastNode = (IXASTNode) node;
				// Blocks are not counted, so braces add nothing: for a body { a(); b(); } the
				// outer block is skipped and the two expression statements give a count of 2.
				if (xastNode.getNodeType() != IXASTNode.BLOCK && xastNode instanceof IXStatement)
				{
					_iNumberOfStatements++;
				}
			}
			return true;
		}

		public int getNumberOfStatement() {
			return _iNumberOfStatements;
		}
	}

	public SYN(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}
}
