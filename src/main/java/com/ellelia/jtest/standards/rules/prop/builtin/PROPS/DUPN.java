/*
 * Reports property keys that appear more than once in a property-like file. build loads the
 * inherited ignore-name list and attaches a FileError to each file head node. FileError walks the
 * file body once, remembering the first line of each trimmed escaped key name and collecting every
 * later entry name with the same text. It then emits one error per repeat, citing the name and the
 * line of its first declaration.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Duplicate property name rule.
 */
public class DUPN extends AbstractParamPropRule
{
	//property file nodes
	private static final int[] HEAD_NODE = { IXPropNodeType.FILE };
	
	public DUPN(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		super.build(headNode);		
		headNode.setErrorDisplay(new FileError());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODE;
	}

	private final class FileError implements IPropErrorDisplay
	{
        /**
         * {@inheritDoc}
         * @see IPropErrorDisplay#getErrors(List, Node)
         */
        public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node)
        {
			IXPropFile file = (IXPropFile)node.getCurrentJavaNode() ;			
			List<IJtestError> errors = new ArrayList<IJtestError>() ; 			
			if (file.isPropertyLikeFile())
			{
				List<IXPropEntryName> keys = new ArrayList<IXPropEntryName>();
				Set<String> keyset = new HashSet<String>();
				Map<String,Integer> keyLines = new HashMap<String,Integer>();				
				
				//Only check the body of entries. 
				List<IXPropNode> body = file.getBody();	
				for(Iterator<IXPropNode> iter=body.iterator() ; iter.hasNext() ; )
				{
					IXPropNode n = iter.next();
					//property entry
					if (n.getNodeType() == IXPropNodeType.ENTRY)
					{
						IXPropEntry key = (IXPropEntry)n;
						IXPropEntryName kn = key.getName();
						if (kn != null)
						{
							// Names are compared after trimming, so "key" and " key " count as the
							// same key; entries whose name trims to empty are left out entirely.
							String keyName = kn.toEscapedEntryName().trim();
							if ((keyName == null) || (keyName.length() == 0))
								continue;
							
							if (keyset.contains(keyName))
							{								
								keys.add(kn);
								continue;
							}
							keyset.add(keyName);
							keyLines.put(keyName, new Integer(kn.getStartLine()));
						}
					}
				}
				for(Iterator<IXPropEntryName> iter=keys.iterator() ; iter.hasNext() ; )
				{
					IXPropEntryName n = iter.next();
					String kn = n.toEscapedEntryName().trim();					
					Integer line = keyLines.get(kn);
					if (line != null)
					{
						JtestError err = new JtestError(getPosition(n), getErrorMessage(1, new Object[] {kn, line})) ;
						errors.add(err) ;
					}
				}
			}			
			return toJtestErrorArray(errors) ;
        }    
	}
}
