package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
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
*  This rule detects when an attribute value in a Struts configuration file contains a relative path.
</p>**<p>Noncompliant Code Example
*
* <pre>
*  &lt;struts-config&gt; 
*		&lt;form-beans&gt;... &lt;/form-beans&gt; 
*		&lt;action-mappings&gt; 
*			&lt;action name="theX" type="com.example.Class2" path="../..\theBean" validate="true" /&gt; 
*		&lt;/action-mappings&gt; 
*  &lt;/struts-config&gt; 
* </pre>
*
</p>**<p>Compliant Solution
* <pre>
* &lt;struts-config&gt; 
*		&lt;form-beans&gt;... &lt;/form-beans&gt; 
*		&lt;action-mappings&gt; 
*			&lt;action name="theX" type="com.example.Class2" path="\theBean" validate="true" /&gt; 
*		&lt;/action-mappings&gt; 
* &lt;/struts-config&gt; 
* </pre>
</p>*/

public class ARP extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
	
public ARP(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node<IXMLNode, IXMLDocument> head_node){
	// The error display sits on this second node, so every attribute node reached after
	// StrutsConfigChecker passes is checked, whatever element it belongs to.
	Node attribute = new Node( IXMLNodeType.ATTRIBUTE, this, head_node.getFilePath() );
	head_node.next( attribute );
	head_node.setNodeChecker( new StrutsConfigChecker() );
	attribute.setErrorDisplay( new PathError() );
}

@Override
protected int[] getHeadNodeTypes(){
	return new int[]{ IXMLNodeType.DOCUMENT };
}

/**<p>
* Reports an attribute whose value contains a relative path sequence.
</p>*/
private final class PathError implements IXMLErrorDisplay{
    /**
     * @param xmlnodes the matched xml nodes; the first one is the attribute to check
     * @param node rule framework node object
     * @return the violation found, or null if there is none
     * @exception Exception any exception
     */
	public java.util.List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception{
    	IXMLAttribute attr = (IXMLAttribute)xmlnodes.get( 0 );
    	IXMLAttributeValue av = attr.getValue();
    	
    	// Null or empty values never count as relative.
    	if(av != null && isRelativePath(av.getName())){
    		IXMLAttributeKey ak = attr.getKey();
    		// A relative value whose key, or key name, is missing gives no error, because the
    		// message needs the attribute name.
    		if(ak != null){
    			String name = ak.getName();
    			if(name != null){
    				JtestError error = new JtestError(getPosition(ak), getErrorMessage(1, new Object[]{name}));
    				// The error marks the key rather than the value and names the attribute in the
    				// message.
    				return toJtestErrorArray(error);
    			}
    		}
    		return null;
    	}
    	
    	return null;
    }

	private boolean isRelativePath(String path){
		if(path == null || path.length() == 0){
			return false;
		}
			
		if((path.indexOf("../") == -1) && (path.indexOf("//") == -1) && (path.indexOf("/...") == -1) &&
			(path.indexOf("..\\") == -1) && (path.indexOf("\\\\") == -1) && (path.indexOf("\\..") == -1) &&
			(path.indexOf("...") == -1)){
			return false;
		}
		
		return true;
	
	}
	
}


}
