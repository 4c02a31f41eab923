/*
 * Takes operator nodes as the head type, so the framework hands each separator straight to the
 * checker that build installs, with no lookup through the owning entry.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Only the equals operator rule.
 */
public class EQOP extends AbstractParamPropRule
{	
	//property operator nodes
	private static final int[] HEAD =  { IXPropNodeType.OPERATOR };
	
	public EQOP(final JtestRuleTemplate ruleTemplate) 
	{
		super(ruleTemplate);
	}

    @Override
    protected void build(final Node headNode) {
        // The parent setup runs before the checker is attached, the same order EMN and EMV use.
        super.build(headNode);
        headNode.setErrorDisplay(new PropertyError());
    }

    protected int[] getHeadNodeTypes() {
        return HEAD;
    }
    
	/**
	 * Visits operator nodes directly. Any separator other than '=' is reported, with its text as
	 * the message argument.
	 */
	private final class PropertyError implements IPropErrorDisplay
	{
        public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node)
        {
        	JtestError err = null ;
        	IXPropOperator sep = (IXPropOperator)node.getCurrentJavaNode();
        	// A null node gives no error instead of a NullPointerException.
        	if (sep != null)
        	{
	            IXPropFile pfile = sep.getPropertyFile();
				// Separators in files that are not property-like are never inspected.
				if (pfile.isPropertyLikeFile())
				{
					// For "key: value" the ':' separator fails this test and gives one error;
					// "key=value" gives none.
					if (!sep.isEqualOperator())
						err = new JtestError(getPosition(sep), getErrorMessage(1, new Object[] { sep.getOperator() }));
				}
        	}
			// err stays null on every path without a finding and is passed unchanged, as in EMN
			// and EMV.
			return toJtestErrorArray(err) ;            	
        }    
	}
}
