/*
 * Checks that a finalize method calls super.finalize() from a finally clause. Each method
 * declaration whose binding is a void finalize with no parameters is searched for super
 * invocations that resolve to finalize. Nothing is reported if there are no such calls, or if one
 * of them sits in the finally body of its only enclosing try. Otherwise the first call decides
 * where the error goes: on the method name when no try encloses it, on the try keyword when the
 * chosen try has no finally, or on the finally keyword when a finally exists but holds none of the
 * calls. Each reported error carries an INDENT attribute taken from the formatter's indentation
 * size.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Num: GC.IFF
 * <br>
 * The correct order of object finalization is:
 * <p><pre>
 * protected void finalize() throws Throwable {
 *   try {
 *   	...clean up code...
 *   }
 *   finally {
 *   	super.finalize();
 *   }
 * }
 * </pre>
 * </p>
 */
public class IFF extends JavaRule
{    
	
	public IFF(final JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}
	
	protected void build(final Node primaryNode) 
	{
		primaryNode.setNodeChecker(new FinalizeChecker());
		primaryNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
	
	/**
	 * 定义规则包含的所有HEAD node
	 */
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODES;
	}
	
	private final class FinalizeChecker implements IJavaNodeChecker
	{
		
		public CheckType.CType check(final Node node, final IXASTNode javanode)
		{
			final IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;
			
			final IXMethodBinding ixmb = xmd.resolveBinding();
			// Besides the name, the binding must show no parameters and a void return, so an
			// overload such as finalize(int) is skipped.
			if(!isFinalizeMethod(ixmb)) return ICheckerType.FALSE;
			
			final IXBlock xb = xmd.getBody();
			// Abstract and native finalize methods have no body to inspect.
			if(xb == null) return ICheckerType.FALSE;

			final List<IXSuperMethodInvocation> superMethodInvoactions = getSuperFinalize(xb);
			// A finalize that never calls super.finalize() is not reported by this rule.
			if(superMethodInvoactions.size() == 0 || hasValidCall(superMethodInvoactions)) {
				return ICheckerType.FALSE;
			}
			
			JtestError error = null;

			// If the super method calls are not directly within a finally block,
			// add an error to the top level try statement.    
			final IXSuperMethodInvocation xsmi = superMethodInvoactions.get(0);
			// Only the first call in the filtered list is used to find the try statement.
			final IXTryStatement xts = getTopLevelTry(xsmi);
			if (xts == null) {
				error = new JtestError(getPosition(xmd.getName()), getErrorMessage(1));
			}
			else {
				final IXBlock xb0 = xts.getFinallyBody();
				if(xb0 != null) {
					// locate the finally block node enclosing the finally body
					final IXFinallyBlock xfb = xb0.getEnclosingNode(new int[]{-126});
					// If the finally block node cannot be found, no error is reported.
					if(xfb == null) return ICheckerType.FALSE;
					// Here a call anywhere inside the finally block counts, including one inside
					// an inner try, even though hasValidCall rejects such a call.
					for(Iterator iter = superMethodInvoactions.iterator(); iter.hasNext();) {
						final IXSuperMethodInvocation superMethodInvoaction = (IXSuperMethodInvocation)iter.next();
						if(RulesUtil.isWithinNode(superMethodInvoaction, xfb)) {
							return ICheckerType.FALSE;
						}
					}
					
					// base class finalize method is invoked outside of the finally clause
					error = new JtestError(getPosition(xfb.getFinallyKeyword()), getErrorMessage(2));
					// This branch stores the error and returns at once, so it never reaches the
					// shared code at the end of the method.
					error.addExtraMarkerAttribute(INDENT, getIndentation());
					node.setAttribute("ERROR", error);
					return ICheckerType.TRUE;
				}
				else {
					error = new JtestError(getPosition(xts.getTryKeyword()), getErrorMessage(1));
				}
			}
			error.addExtraMarkerAttribute(INDENT, getIndentation());
			node.setAttribute("ERROR", error);
			return ICheckerType.TRUE;
		}

		/**
		 * Builds a string of spaces as long as the formatter's indentation size for the current
		 * file. A size of 4 gives four spaces, and a negative size gives null.
		 */
		private String getIndentation()
		{
			final IFormattingPreferences formatterSettings = getFormatterSettings();
			final int indent = formatterSettings.getIndentationSize(getFile());
			if(indent >= 0) {
				final StringBuffer sb = new StringBuffer();
				for(int i=0; i<indent; ++i) {
					sb.append(" ");
				}
				return sb.toString();
			}
			return null;
		}

		/**
		 * Filters the list from findNodes in place, removing each super invocation whose binding
		 * is missing or is not a void finalize with no parameters.
		 */
		private List<IXSuperMethodInvocation> getSuperFinalize(final IXBlock xb)
		{
			final List<IXSuperMethodInvocation> xsmis = xb.findNodes(new int[]{IXASTNode.SUPER_METHOD_INVOCATION}); // super method invocations
			for(Iterator<IXSuperMethodInvocation> iter = xsmis.iterator(); iter.hasNext(); ) {
				final IXSuperMethodInvocation xsmi = iter.next();
				final IXMethodBinding ixmb = xsmi.resolveMethodBinding();
				if(isNullBinding(ixmb) || !isFinalizeMethod(ixmb)) {
					iter.remove();
				}
			}
			return xsmis;
		}

		/**
		 * Keeps the first enclosing try statement, replacing it with any try for which
		 * getEnclosingNode finds no further enclosing try. It returns null when no try encloses
		 * the node.
		 */
		private IXTryStatement getTopLevelTry(final IXASTNode xastn)
		{
			IXTryStatement xts = null;
			final List xtss = xastn.getEnclosingNodes(new int[]{IXASTNode.TRY_STATEMENT}); // try statements
			for(Iterator iter = xtss.iterator(); iter.hasNext(); ) {
				final IXTryStatement xts0 = (IXTryStatement) iter.next();
				final IXTryStatement xts1 = xts0.getEnclosingNode(new int[]{IXASTNode.TRY_STATEMENT});
				if(xts == null || xts1 == null) {
					xts = xts0;
				}
			}
			return xts;
		}

		/**
		 * A call counts as valid only when exactly one try statement encloses it and the call lies
		 * inside that try's finally body. A call in a finally that sits inside another try gives a
		 * list of two, so it is not accepted here.
		 */
		private boolean hasValidCall(final List<IXSuperMethodInvocation> xsmis)
		{
			for(Iterator<IXSuperMethodInvocation> iter = xsmis.iterator(); iter.hasNext(); ) {
				final IXSuperMethodInvocation xsmi = iter.next();
				final List<IXTryStatement> xtss = xsmi.getEnclosingNodes(new int[]{IXASTNode.TRY_STATEMENT});
				if(xtss.size() == 1) {
					final IXTryStatement xts = xtss.get(0);
					final IXBlock xb = xts.getFinallyBody();
					if(xb != null && RulesUtil.isWithinNode(xsmi, xb)) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean isFinalizeMethod(final IXMethodBinding ixmb)
		{
			if(isNullBinding(ixmb)) return false;
			return FINALIZE_METHOD.equals(ixmb.getName()) &&
				ixmb.getParameterTypes().length == 0 &&
				ixmb.isVoidReturnType();
		}
    
	}
	
	/**
	 * Only method declarations are visited, and the cast in the checker relies on that.
	 */
	private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_DECLARATION}; // method declaration
	
	private static final String FINALIZE_METHOD = "finalize";
	private static final String INDENT = "INDENT";
  
}
