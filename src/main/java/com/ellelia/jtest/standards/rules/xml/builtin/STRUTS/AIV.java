package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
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

import java.util.List;

/**<p>
*  Description:<br>
*  This rule detects when an action with validate set to true does not have an input defined.
</p>**<p>Noncompliant Code Example
*
* <pre>
* &lt;struts-config&gt; 
* 	&lt;action-mappings&gt; 
* 		&lt;action ... validate="true"&gt; ... &lt;/action&gt; 
* 	&lt;/action-mappings&gt; 
* &lt;/struts-config&gt; 
*
* </pre>
*
</p>**<p>Compliant Solution
*
* <pre>
* &lt;struts-config&gt; 
*	&lt;action-mappings&gt; 
*		&lt;action ... validate="true" input="\pathtofile.jsp"&gt; ... &lt;/action&gt; 
*	&lt;/action-mappings&gt; 
* &lt;/struts-config&gt; 
*
* </pre>
</p>*/

public class AIV extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
	
public AIV(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node head_node){
	// The error display sits on this second node, so elements are checked only after the head node
	// has passed StrutsConfigChecker.
	Node action = new Node( IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath() );
	head_node.next( action );
	head_node.setNodeChecker( new StrutsConfigChecker() );
	action.setErrorDisplay( new ActionInputError() );
}

@Override
protected int[] getHeadNodeTypes(){
	return HEAD_NODES;
}

private static final int[] HEAD_NODES = {
	IXMLNodeType.DOCUMENT,
};

/**<p>
* Reports an "action" element of struts-config with validate="true" but no "input" attribute.
</p>*/
private final class ActionInputError implements IXMLErrorDisplay{

    /**
     * @param xmlnodes the matched xml nodes; the first one is the element to check
     * @param node rule framework node object
     * @return the violations found, or null if the element is not an action
     * @exception Exception any exception
     */
    public java.util.List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception{
    	IXMLElement element = (IXMLElement)xmlnodes.get( 0 );
    	String eName = element.getName();
    	// Any element other than "action" yields null rather than an empty list.
    	if(eName != null && "action".equals(eName)){
			JtestError error = null;
			
			IXMLAttribute validateAttr = element.getAttribute("validate");
			if(validateAttr != null){
				IXMLAttributeValue av = validateAttr.getValue();
				if(av != null){
					String name = av.getName();
					// The comparison is exact and case-sensitive, so validate="TRUE" or
					// validate="yes" is never reported.
					if(name != null && "true".equals(name)){
						IXMLAttribute inputAttr = element.getAttribute("input");
						// Only the presence of input is tested, so input="" still counts as
						// defined.
						if(inputAttr == null){
							// The error points at the "true" value of validate, because there is
							// no input attribute to mark.
							error = new JtestError(getPosition(av), getErrorMessage(1));
						}
					}
				}
			}
    		// error is still null here when the action passes.
    		return toJtestErrorArray(error);
    	}
    	return null;    	
    }

}

}
