/*
 * Checks each property key name against a configured pattern and maximum length; build reads the
 * four settings into fields before any node is checked. A name in a property-like file gets at
 * most one error. The pattern error is raised when JtestRule.isValidRegExp returns the same value
 * as NEGATE, so NEGATE flips which result counts as a failure. Otherwise a length error is raised
 * when the escaped name is longer than MAX_LEN.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class NAME extends AbstractParamPropRule{

	/** config specific keys */
	private static final String MAX_LEN = "MAX_LEN";
	private static final String REG_EXP = "REG_EXP";
	private static final String NEGATE = "NEGATE";
	private static final String IGNORE_CASE = "IGNORE_CASE";

	private static final int[] HEAD = new int[] { IXPropNodeType.ENTRY_NAME };
	
	private int _maxLength;
	private String _regExpression;
	private boolean _negate = false;
	private boolean _ignoreCase = false;
	
	public NAME(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		head_node.setErrorDisplay(new RegExpError());
		// These fields are shared with RegExpError, so they hold whatever the last build call read
		// from the store.
		_maxLength = getIntStoreValue(MAX_LEN);
		_regExpression = getStringStoreValue(REG_EXP);
		_negate = getBooleanStoreValue(NEGATE);
		_ignoreCase = getBooleanStoreValue(IGNORE_CASE);
	}
	
	private final class RegExpError implements IPropErrorDisplay {

		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
			IXPropEntryName pn = (IXPropEntryName) node.getCurrentJavaNode();

			if (pn.getPropertyFile().isPropertyLikeFile()) {
				String en = pn.toEscapedEntryName();
				if (en != null) {
					if (JtestRule.isValidRegExp(_regExpression, en, _ignoreCase) == _negate) {
						return toJtestErrorArray(new JtestError(getPosition(pn), getErrorMessage(1, new Object[] { en, _regExpression })));
					} else if (_maxLength < en.length()) {
						return toJtestErrorArray(new JtestError(getPosition(pn), getErrorMessage(2, new Object[] { en, String.valueOf(en.length()) })));
					}
				}
			}
			// When there is no error, null is returned rather than an empty list.
			return null;
		}
	}
}
