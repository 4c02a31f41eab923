package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**<p>
*  Description:<br>
*  This rule detects when an "action" element within a Struts configuation file refers to a form bean that's not defined.
</p>**<p>Noncompliant Code Example
*
* <pre>
* &lt;struts-config&gt; 
*		&lt;form-beans&gt; 
*			&lt;form-bean name="theBean" type="com.example.Class1" /&gt; 
*		&lt;/form-beans&gt; 
*		&lt;action-mappings&gt; 
*			&lt;action name="theX" type="com.example.Class2" validate="false"/&gt; 
*		&lt;/action-mappings&gt; 
* &lt;/struts-config&gt; 
* </pre>
*
</p>**<p>Compliant Solution
* <pre>
* &lt;struts-config&gt; 
* 		&lt;form-beans&gt; 
* 			&lt;form-bean name="theX" type="com.example.Class1" /&gt; 
* 		&lt;/form-beans&gt; 
* 		&lt;action-mappings&gt; 
* 		&lt;action name="theX" type="com.example.Class2" validate="false"/&gt; 
* 		&lt;/action-mappings&gt; 
* &lt;/struts-config&gt; 
* </pre>
</p>*/

public class AMFB extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
	
public AMFB(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node<IXMLNode, IXMLDocument> head_node){
	head_node.setNodeChecker( new StrutsConfigChecker() );
	head_node.setErrorDisplay( new ActionMappingError() );
}

@Override
protected int[] getHeadNodeTypes(){
	return HEAD_NODES;
}

private static final int[] HEAD_NODES = {
	IXMLNodeType.DOCUMENT,
};

private static final String STRUTS_CONFIG = "struts-config";
/**
 * Both paths are walked from the document body, so actions and form beans count only at these
 * exact nesting levels. A form-bean placed elsewhere does not satisfy an action.
 */
private static final String[] _ACTION_PATH = { STRUTS_CONFIG, "action-mappings", "action" };
private static final String[] _FORM_BEAN_PATH = { STRUTS_CONFIG, "form-beans", "form-bean" };

/**<p>
* Reports each "action" element whose "name" does not match any declared "form-bean" name.
</p>*/
private final class ActionMappingError implements IXMLErrorDisplay{

    /**
     * @param xmlnodes the matched xml nodes; the first one is the struts-config document
     * @param node rule framework node object
     * @return the violations found
     * @exception Exception any exception
     */
    public java.util.List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception{
    	IXMLDocument doc = (IXMLDocument)xmlnodes.get(0);
    	List<JtestError> errors = new ArrayList<JtestError>();
    	
    	IXMLDocumentFragment body = doc.getBody();
    	
    	// With no body, the result is built from an empty error list.
    	if(body != null){
        	// All form-bean names are collected before any action is scanned, so an action may
        	// refer to a bean declared after it. With form-bean name="theX", action name="theX"
        	// passes and action name="theY" reports "theY".
        	Set<String> names = getFormBeanNames(body);
        	
        	IXMLElement[] actions = body.getChildElements(_ACTION_PATH);
        	for(int i = 0; i < actions.length; i++){
        		// An action without a valued name refers to no form bean and is skipped.
        		IXMLAttributeValue av = getNameAttributeValue(actions[i]);
        		if(av != null){
        			String name = av.getName();
        			if(name != null){
        				// Matching is exact and case-sensitive, so "TheX" does not match "theX".
        				if(!names.contains(name)){
        					JtestError error = new JtestError(getPosition(av), getErrorMessage(1, new Object[]{name}));
        					errors.add(error);
        				}
        			}
        		}
        	}                  	
    	}
      	
    	return toJtestErrorArray(errors);
    }
    
    /**
     * Duplicate form-bean names collapse into one entry and are not reported by this rule.
     */
    private Set<String> getFormBeanNames(IXMLDocumentFragment body){
    	Set<String> names = new HashSet<String>();
    	
		IXMLElement[] formBeans = body.getChildElements(_FORM_BEAN_PATH);
		for(int i = 0; i < formBeans.length; i++){
			IXMLAttributeValue av = getNameAttributeValue(formBeans[i]);
			if(av != null){
				String name = av.getName();
				if(name != null){
					names.add(name);
				}
			}
		}
		
		return names;
    }
    
    /**
     * Returns null when the element has no valued name. Both callers skip such elements.
     */
    private IXMLAttributeValue getNameAttributeValue(IXMLElement e){
		IXMLAttribute a = e.findAttributeWithValue("name");
		if(a != null){
			return a.getValue();
		}
		return null;
    }

}

}
