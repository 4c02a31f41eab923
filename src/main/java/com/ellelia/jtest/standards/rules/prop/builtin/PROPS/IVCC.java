/*
 * Checks one property value line at a time for misused line continuations. A line with a
 * continuation separator is reported at the separator when nothing meaningful follows: there is no
 * next line, the next line is blank, or the next line contains '=' and has no separator of its own
 * while its previous line has one. A line without a separator is reported when, after trimming and
 * dropping doubled backslashes, it still ends in a lone backslash.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntryLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class IVCC extends AbstractParamPropRule{

	private static final int[] HEAD = new int[] { IXPropNodeType.ENTRY_VALUE_LINE };

	public IVCC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
        head_node.setErrorDisplay(new PropertyError());
	}
	
	protected int[] getHeadNodeTypes() {
		return HEAD;
	}
	
	private final class PropertyError implements IPropErrorDisplay{

		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
			
			IXPropEntryValueLine valueline = (IXPropEntryValueLine)node.getCurrentJavaNode();
			
			JtestError err = null;
 
			if(valueline.getMultiLineSeparator() != null){
				boolean found = false;
				IXPropMultiLineSeparator msep = valueline.getMultiLineSeparator();
				IXPropEntryValueLine nextline = (IXPropEntryValueLine)valueline.getNextLine();
				if(nextline != null){
					if(nextline.getEscapedBody().trim().length() == 0){
						found = true;
					} else if(nextline.getBody().contains("=") && nextline.getMultiLineSeparator() == null) {
						IXPropEntryLine prevLine = nextline.getPreviousLine();
						if(prevLine.getMultiLineSeparator() != null){
							found = true;
						}
					}
				} else {
					found = true;
				}
				if(found){
					err = new JtestError(getPosition(msep),getErrorMessage(1));
				}
				
			} else {
				// Only bodies not already ending in a backslash are checked. For example, 'abc\ '
				// trims to 'abc\' and is reported, while 'abc\\ ' reduces to 'abc' and is not;
				// three backslashes leave one and are reported.
				String value = valueline.getEscapedBody();
				if(!value.endsWith("\\")){
					value = value.trim();
					// drop escaped backslash pairs so only a lone trailing backslash remains
					int sp = value.indexOf("\\\\");
					while(sp >= 0){
						value = value.substring(0, sp) + value.substring(sp + 2);
						sp = value.indexOf("\\\\");
					}
					if(value.endsWith("\\")){
						err = new JtestError(getPosition(valueline),getErrorMessage(2));
					}
				}
			}
			return toJtestErrorArray(err);
		}
	}
	
}
