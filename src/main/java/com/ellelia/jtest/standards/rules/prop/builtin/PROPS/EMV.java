/*
 * Reports property entries whose value is missing or blank. build loads the inherited ignore-name
 * list and attaches a PropertyError to each entry head node. PropertyError checks entries of
 * property-like files only, skips those that isEmptyEntry flags, and yields at most one error per
 * entry.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Empty value rule,
 *
 */
public class EMV extends AbstractParamPropRule
{	
	//property entry nodes
	private static final int[] HEAD =  { IXPropNodeType.ENTRY };
	
	public EMV(final JtestRuleTemplate ruleTemplate) 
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
            IXPropEntry prop = (IXPropEntry)node.getCurrentJavaNode() ;
            IXPropFile pfile = prop.getPropertyFile();
			if (pfile.isPropertyLikeFile())
			{
				if (!prop.isEmptyEntry())
				{
					IXPropEntryValue value = prop.getValue();
					// A key with no value part, such as "some.key" on its own, is marked at the
					// entry itself because there is no value node to point to.
					if(value == null) {
						//the key has no value part
						err = new JtestError(getPosition(prop), getErrorMessage(1));
					} else {
						//the key has value part, but it trimmed to empty string.
						if(value.toEscapedEntryValue().trim().length() == 0) {
							// A value made only of whitespace, as in "key =   ", counts as empty
							// after trimming and is marked at the value.
							err = new JtestError(getPosition(value), getErrorMessage(1)) ;
						}
					}
				}
			}
			return toJtestErrorArray(err) ;            
        }    
        
	}
}
