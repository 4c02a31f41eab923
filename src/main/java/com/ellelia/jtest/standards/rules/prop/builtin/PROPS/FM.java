/*
 * Checks that a property-like file holds a number of entries inside a configured range. build
 * loads the inherited ignore-name list, attaches a ThresholdError to each file head node, and
 * reads the LOWER and UPPER settings. ThresholdError counts the entry nodes in the file body and
 * reports a single file-level error when the count falls outside the range.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Property entry count rule.
 */
public class FM extends AbstractParamPropRule
{
	private static final String LOWER = "LOWER";
	private static final String UPPER = "UPPER";
	//property file nodes
	private static final int[] HEAD = { IXPropNodeType.FILE };
	private int _lower;
	private int _upper;

	public FM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	@Override
	protected void build(Node headNode) {
		super.build(headNode);
		headNode.setErrorDisplay(new ThresholdError());
		_lower = getIntStoreValue(LOWER);
		_upper = getIntStoreValue(UPPER);
	}

	private final class ThresholdError implements IPropErrorDisplay
	{
		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node)
		{
			IXPropFile file = (IXPropFile)node.getCurrentJavaNode();
			if (!file.isPropertyLikeFile()) 
				return null;
			
			String fname = file.getPropertyFile().getFile().getName();              
			List<IXPropNode> body = file.getBody();
			int count = 0;

			// Only ENTRY nodes add to the count, so other node types in the body do not affect the
			// total.
			for (Iterator<IXPropNode> iter=body.iterator() ; iter.hasNext() ; )
			{
				IXPropNode n = iter.next();
				//property entry
				if (n.getNodeType() == IXPropNodeType.ENTRY)
					count++;
			}
			// Both bounds are inclusive: with LOWER 1 and UPPER 100, counts of 1 and 100 pass,
			// while an empty file (count 0) is reported.
			if ((_lower <= count) && (_upper >= count))
				return null;
			
			//Property file does not have the required number of entries.
			return toJtestErrorArray(new JtestError(1,1,1,0, getErrorMessage(1, new Object[] {fname, String.valueOf(count)})));			
		}
	}
}
