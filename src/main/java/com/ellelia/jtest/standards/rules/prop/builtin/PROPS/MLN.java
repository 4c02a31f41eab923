/*
 * Flags entry names in property-like files whose name spans more than one line. HEAD selects
 * ENTRY_NAME nodes, and build installs PropertyError as the head node's error display. Its
 * getErrors checks one name at a time and yields at most one error, with the escaped name as its
 * message argument.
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
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class MLN extends AbstractParamPropRule {

	/**
	 * Only ENTRY_NAME nodes are selected, which the cast to IXPropEntryName in getErrors relies
	 * on.
	 */
	private static final int[] HEAD = new int[] { IXPropNodeType.ENTRY_NAME };
	
	public MLN(JtestRuleTemplate ruleTemplate){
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
	
	private final class PropertyError implements IPropErrorDisplay{

		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
			
			IXPropEntryName key = (IXPropEntryName)node.getCurrentJavaNode();
			JtestError err = null;
 
			IXPropFile pfile = key.getPropertyFile();
			// Reports entry names that span more than one line, in property-like files only.
			if(pfile.isPropertyLikeFile() && key.geEntryNameLineSize() > 1){
				// Message 1 takes the escaped name as its only argument, and the error is placed
				// at the name node.
				err = new JtestError(getPosition(key), getErrorMessage(1, new Object[]{key.toEscapedEntryName()}));
			}
			
			// When the condition fails, err is still null and is passed on as it is.
			return toJtestErrorArray(err);
		}
		
	}
	

}
