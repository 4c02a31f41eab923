/*
 * Reports property entries that have an explicit separator but no name. build loads the inherited
 * ignore-name list and attaches a PropertyError to each entry head node. PropertyError checks only
 * entries of property-like files.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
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
 * Empty name rule.
 */
public class EMN extends AbstractParamPropRule
{
	//property entry nodes
	private static final int[] HEAD =  { IXPropNodeType.ENTRY };
	
	public EMN(final JtestRuleTemplate ruleTemplate) 
	{
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node headNode) {		
		super.build(headNode);		
		headNode.setErrorDisplay(new PropertyError());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	private final class PropertyError implements IPropErrorDisplay
	{
        public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node)
        {
        	JtestError err = null ;
            IXPropEntry entry = (IXPropEntry)node.getCurrentJavaNode();
            IXPropFile pfile = entry.getPropertyFile();
            IXPropEntryName key = entry.getName();
			if (pfile.isPropertyLikeFile())
			{
				// The name object must exist yet trim to empty, as in a line "= value" or ":
				// value"; an entry with no name object at all is not reported.
				if ((key != null) && (key.toEscapedEntryName().trim().length() == 0) )
				{
					//Where is ':' without a name?
					IXPropOperator op = entry.getOperator();
					// Space-operator entries are skipped, so only an explicit separator with
					// nothing before it triggers the error, which is placed on the empty name.
					if ((op != null) && (!op.isSpaceOperator()) )
						err = new JtestError(getPosition(key), getErrorMessage(1)) ;					
				}				
			}
			// err stays null when any condition above fails, and that null is what gets passed to
			// toJtestErrorArray.
			return toJtestErrorArray(err) ;			
        }    
	}
}
