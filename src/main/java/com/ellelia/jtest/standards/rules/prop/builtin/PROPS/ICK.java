/*
 * Flags entries in property-like files that have a key but no value, where the key is followed by
 * no operator or only a whitespace separator. HEAD selects ENTRY nodes, and build installs
 * PropertyError as the head node's error display. Its getErrors checks the current entry and
 * yields at most one error, which carries the escaped key name as its message argument.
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

import java.util.List;

public class ICK extends AbstractParamPropRule {

	/**
	 * Only ENTRY nodes are selected, which the cast to IXPropEntry in getErrors relies on.
	 */
	private static final int[] HEAD = new int[] { IXPropNodeType.ENTRY };
	
	public ICK(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		head_node.setErrorDisplay(new PropertyError());
	}	

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}
	
	private final class PropertyError implements IPropErrorDisplay {
		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
			JtestError err = null;
			IXPropEntry key = (IXPropEntry) node.getCurrentJavaNode();
			// A null current node produces no error instead of an exception.
			if(key != null){
				IXPropFile pfile = key.getPropertyFile();
				// Reports a key that has no value and either no operator or only a whitespace
				// separator, in property-like files only.
				if(pfile.isPropertyLikeFile() && (key.getOperator() == null || key.getOperator().isSpaceOperator()) && key.getValue() == null){
					IXPropEntryName pn = key.getName();
					if(pn != null){
						String kn = pn.toEscapedEntryName();
						// Names that are empty or only whitespace are not reported.
						if(kn != null && kn.trim().length() > 0){
							// Message 1 takes the escaped key name as its only argument, and the
							// error is placed at the entry node.
							err = new JtestError(getPosition(key),getErrorMessage(1, new Object[]{kn}));
						}
					}
				}
			}
			// err stays null when nothing is reported.
			return toJtestErrorArray(err);
		}
	}

}
