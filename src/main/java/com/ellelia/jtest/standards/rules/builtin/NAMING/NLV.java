/*
 * Selects local variables for the shared variable-name check, with an IGNORE_FINAL store option
 * that skips final ones.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * NLV Rule.
 */
public class NLV extends AbstractCheckVariableName {

	public static final String IGNORE_FINAL					 =	"IGNORE_FINAL";
	public static final boolean IGNORE_FINAL_DEFAULT			 =  false;				/// 是否忽略final属性


	public NLV(JtestRuleTemplate template) {
		super(template);
	}

	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		// Read after super.build; until this runs, the field holds IGNORE_FINAL_DEFAULT, which is
		// false.
		_bIgnoreFinal = getBooleanStoreValue(IGNORE_FINAL);
	}

	@Override
	protected boolean isValidVariable(IXASTNode node) {
		IXVariableBinding vb = this.getVariableBinding(node);
		// Accepted only when all four hold: not a SINGLE_VARIABLE_DECLARATION, binding resolved,
		// not a field, and not final while IGNORE_FINAL is on.
		if (!(node.getNodeType() != IXASTNode.SINGLE_VARIABLE_DECLARATION && !isNullBinding(vb) &&
				(!vb.isField()) && !(_bIgnoreFinal && XModifierUtil.isFinal(vb.getModifiers())))) {
			return false;
		}

		return true;
	}

	private boolean _bIgnoreFinal = NLV.IGNORE_FINAL_DEFAULT;
}
