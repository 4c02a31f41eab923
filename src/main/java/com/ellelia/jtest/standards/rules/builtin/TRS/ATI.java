package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * Flags calls to interrupted() made through a Thread instance instead of
 * statically through Thread.
 */
public class ATI extends JavaRule {
	
	/**
	 * Inner class implements checking logic.
	 */
	private final class InterruptedChecker implements IJavaNodeChecker {

		/** @see IJavaNodeChecker#check(Node, IXASTNode) */
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			
			IXMethodInvocation xmi = (IXMethodInvocation)javanode;
			IXSimpleName xsn = xmi.getName();

			String name = xsn.getIdentifier();
			int args = xmi.arguments().size();

			if( INTERRUPTED.equals( name ) && args == 0 ) { //interrupted() method always has 0 arguments...this check optimizes out calls where the scope has a "Thread" object but there are arguments and tries to skip other possible interrupted() methods from other classes.
				IXExpression xe = xmi.getExpression();
				
				// An unqualified interrupted() has no expression and is never reported, even
				// inside a Thread subclass.
				if( xe != null ) {
					IXTypeBinding ixtb = xe.resolveTypeBinding();
					
					
					// The receiver type must have Thread in its hierarchy, and the receiver must
					// not be the plain name Thread typed as Thread. So t.interrupted() and
					// MyThread.interrupted() are flagged, while Thread.interrupted() is not.
					if( extendsThread(ixtb) && !isStaticThread(xe, ixtb)) {
						// The receiver's source text is placed in the message.
						JtestError error = new JtestError( getPosition(xsn), getErrorMessage( 1, xe.toString() ) );
						node.setAttribute( "ERROR", error );
						return TRUE;
					}
					
				}

				return FALSE;

			}
		
			return FALSE;
		}
		
		private boolean extendsThread(IXTypeBinding ixtb) {
			IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);
			
			for (int i = 0; i < ixtbs.length; i++) {
				IXTypeBinding ixtb0 = ixtbs[i];
				
				String qn = ixtb0.getQualifiedName2();
				if (IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(qn))
					return true;
			}
			
			return false;
		}

		/**
		 * Requires both the text Thread and the type java.lang.Thread, so a subclass name used as
		 * receiver does not pass. A variable named Thread of type Thread would also pass.
		 */
		private boolean isStaticThread(IXExpression xe, IXTypeBinding ixtb) {

			String qn = ixtb.getQualifiedName2();
			if (IJavaCommonTypeNames.JAVA_LANG_THREAD.equals(qn) && THREAD.equals(xe.toString())) {
				return true;
			}
			
			return false;
		}

	}

	/** Method invocation nodes. */
	private final static int[]	HEAD_NODES	= 
		new int[] {IXASTNode.METHOD_INVOCATION};

	private static final String INTERRUPTED = "interrupted";
	private static final String THREAD = "Thread";
	
	/**
	 * Constructor takes rule template
	 *
	 * @param ruleTemplate Rule template info for this rule.
	 */
	public ATI( JtestRuleTemplate ruleTemplate  ) {
		super( ruleTemplate );
	}

	/** @see JavaRule#build */
	@Override
    protected void build( Node headNode ) {
		headNode.setNodeChecker( new InterruptedChecker() );
		headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
	}
	
	/** Returns method invocation node */
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
}
