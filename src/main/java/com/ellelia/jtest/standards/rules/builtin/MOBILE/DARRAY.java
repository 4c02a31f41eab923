/*
 * Reports array creations that give more than one dimension expression, such as new int[3][4],
 * found under a type declaration. The checker runs once per type declaration head node, gathers
 * the array creations with findNodes, and stores the resulting errors on the node, while the
 * default error display is attached alongside it.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DARRAY extends JavaRule {

	public DARRAY(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node node) {
		node.setNodeChecker(new FirstChecker());
		node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
	private final class FirstChecker implements IJavaNodeChecker
	{	
        @Override
        @SuppressWarnings("unchecked")
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
				final List errors = new ArrayList();
				final IXTypeDeclaration typeInv = (IXTypeDeclaration) javanode;			
				// ARRAY_NODES limits the search to array creation nodes, which is what lets every
				// element be cast to IXArrayCreation below.
				final List arrayList = typeInv.findNodes(ARRAY_NODES);
				for(final Iterator nodeIterator = arrayList.iterator(); nodeIterator.hasNext();) {
				    final IXArrayCreation arrayExp = (IXArrayCreation) nodeIterator.next();
				    final List<IXExpression> dimensions = arrayExp.dimensions();
				    // dimensions() holds only the sized brackets: new int[3][4] has two and is
				    // reported, while new int[3][] has one and is not.
				    if (dimensions.size() > 1) {
				        errors.add(new JtestError(getPosition(arrayExp), getErrorMessage(1))) ;
				    }
				}
				if (!errors.isEmpty()) {
					// The errors are passed on through the node under the ERRORS key, and TRUE is
					// returned only when at least one was found.
					node.setAttribute("ERRORS", errors);	//$NON-NLS-1$
					return ICheckerType.TRUE; 
				}
				else {
					return ICheckerType.FALSE;
				}
			}
	}
		
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	private final static int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};	
	private final static int[] ARRAY_NODES = {IXASTNode.ARRAY_CREATION};	
}
