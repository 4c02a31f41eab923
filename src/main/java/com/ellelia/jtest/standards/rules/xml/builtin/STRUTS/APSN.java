package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.List;

/**<p>
*  Description:<br>
*  This rule detects when an "action" element with no name has an "attribute", "prefix" or "suffix" attribute.
</p>**<p>Noncompliant Code Example
*
* <pre>
* &lts:struts-config &gt; 
* 	s:action-mappings &gt; 
* 		s:action prefix="xy" suffix="yx" input="\pages\Test.jsp" validate="true" /> 
* 	&lt;/s:action-mappings&gt; 
* &lt;/s:struts-config&gt; 
*
* </pre>
*
</p>**<p>Compliant Solution
*
* <pre>
* &lts:struts-config &gt; 
* 	s:action-mappings &gt; 
* 		s:action input="\pages\Test.jsp" validate="true" /> 
* 	&lt;/s:action-mappings&gt; 
* &lt;/s:struts-config&gt; 
*
* </pre>
</p>*/

public class APSN extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
public APSN(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node<IXMLNode, IXMLDocument> head_node){
	// The error display sits on this second node, so elements are checked only after the head node
	// has passed StrutsConfigChecker.
	Node<IXMLNode, IXMLDocument> action = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
	head_node.next(action);
	head_node.setNodeChecker( new StrutsConfigChecker() );
	action.setErrorDisplay( new ActionNameError() );
}

@Override
protected int[] getHeadNodeTypes(){
	return HEAD_NODES;
}

private static final int[] HEAD_NODES = {
	IXMLNodeType.DOCUMENT,
};

/**<p>
* Reports each "attribute", "prefix" or "suffix" attribute of an unnamed "action" element.
</p>*/
private final class ActionNameError implements IXMLErrorDisplay{
    /**
     * @param xmlnodes the matched xml nodes; the first one is the element to check
     * @param node rule framework node object
     * @return the violations found, or null if there are none
     * @exception Exception any exception
     */
    public java.util.List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception{
    	IXMLElement element = (IXMLElement)xmlnodes.get( 0 );
    	// A named action may carry these attributes. Only an "action" element with no valued name
    	// is checked.
    	if (isUnnamedAction(element)) {
	    	List<JtestError> errors = new ArrayList<JtestError>();
        	// Each attribute found is reported separately, in this order, so one action can yield
        	// up to three errors.
        	checkAttribute(element, "attribute", errors);
        	checkAttribute(element, "prefix", errors);
        	checkAttribute(element, "suffix", errors);


        	// Returns null rather than an empty list when an unnamed action has none of the three
        	// attributes. Non-action elements get the same null.
        	if (errors.size() > 0) {
        		return APSN.toJtestErrorArray( errors);
        	}
    	}
    	return null;
    }
    
    private boolean isUnnamedAction(IXMLElement element) {
    	String name = element.getName();
    	if(name != null && "action".equals(name)){
			IXMLAttribute attr = element.findAttributeWithValue("name");
			if (attr == null)
				return true;
    	}
    	return false;
    }
    
    private void checkAttribute(IXMLElement element, String name, List<JtestError> errors) {
    	IXMLAttribute attr = element.findAttributeWithValue(name);
		if(attr != null){
			// The error marks the attribute key, and the message takes the attribute's name as its
			// argument.
			errors.add( new JtestError(getPosition(attr.getKey()), getErrorMessage(1, new Object[]{name})));
		}    	
    }
}

}
