/*
 * Flags property values that are a boolean or a number followed by trailing whitespace. build
 * attaches a NodeChecker to the head node, and getHeadNodeTypes limits head nodes to property
 * entries. The checker lowercases each entry's value and reports one error at the value's position
 * when the pattern finds a match.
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
import com.ellelia.jtest.standards.rules.prop.PropRule;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BSPV extends PropRule 
{
	/**
	 * Matches "true", "false", an integer with an optional trailing dot ("12", "12.") or a decimal
	 * ("3.5", ".5"). Leading whitespace is optional, but at least one whitespace character must
	 * come before the end, so "true " and "0.5\t" match while "true" and "yes " do not.
	 */
	private static final String _REGEX_EXPR = "^\\s*(true|false|\\d+\\.?|\\d*\\.\\d+)\\s+$" ;
	private static final Pattern _PATTERN = Pattern.compile( _REGEX_EXPR ) ;
	
	public BSPV( final JtestRuleTemplate ruleTemplate )
	{
		super(ruleTemplate) ;
	}


	protected void build(final Node<IXPropNode, IXPropFile> headNode) {
		headNode.setErrorDisplay(new NodeChecker());
	}

	
	protected int[] getHeadNodeTypes() {
		//property entry nodes
		return new int[] { IXPropNodeType.ENTRY };
	}


	private final class NodeChecker implements IPropErrorDisplay
	{
		/**
		 * {@inheritDoc}
		 */
		public List<IJtestError> getErrors(List<IXPropNode> propNodes, Node<IXPropNode, IXPropFile> node) 
		{
			IXPropEntry propEntry = (IXPropEntry)node.getCurrentJavaNode();
			IXPropEntryValue propValue = propEntry.getValue();
			if (propValue == null)
				return null;
			
			// Lowercasing lets "TRUE " match the lowercase alternatives.
			String propertyValue = propValue.toEntryValue().toLowerCase() ;
			
			Matcher matcher = _PATTERN.matcher( propertyValue ) ;
			if (matcher.find())
			{
				//It matches, return the error
				JtestError err = new JtestError(getPosition(propValue), getErrorMessage(1)) ;
				return toJtestErrorArray(err) ;
			}
			else
			{
				//It is not found in the pattern, no error.
				return null ;
			}
		}	
	}
}
