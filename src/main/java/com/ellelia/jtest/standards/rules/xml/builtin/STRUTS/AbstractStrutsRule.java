/*
 * Gives Struts rules a shared check that an element carries a non-blank name and a non-blank type,
 * turning each gap into its own numbered message. Subclasses pass in the element and whichever
 * name attribute they looked up, while the type attribute is found here.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.xml.XMLRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract rule to check Struts configuration file errors.
 */
abstract class AbstractStrutsRule extends XMLRule {

	protected AbstractStrutsRule(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	/**
	 * Name and type are checked independently, so one element can yield up to two errors; for
	 * example a name of "  " with no type gives messages 2 and 3. A missing attribute is reported
	 * at the tag name, a blank one at its value.
	 */
	protected List<IJtestError> getJtestErrors(IXMLElement elem, IXMLAttribute nameAttr) {
		List<JtestError> errors = new ArrayList<JtestError>();    	
		if (nameAttr == null) {
			JtestError err = new JtestError(getPosition(elem.getTagName()), getErrorMessage(1));
			errors.add( err );
    	} else {
    		IXMLAttributeValue attrValue = nameAttr.getValue();
    		String nameStr = attrValue.getName();
    		if (nameStr.trim().length() == 0) {
    			JtestError err = new JtestError(getPosition(attrValue), getErrorMessage(2));
    			errors.add( err );    			
    		}
    	}
    	
    	IXMLAttribute typeAttr = elem.findAttributeWithValue( "type" );
    	if (typeAttr == null) {
    		JtestError err = new JtestError(getPosition(elem.getTagName()), getErrorMessage(3));
    		errors.add( err );
    	} else {
    		IXMLAttributeValue attrValue = typeAttr.getValue();
    		String typeStr = attrValue.getName(); 
    		if (typeStr.trim().length() == 0) {
    			JtestError err = new JtestError(getPosition(attrValue), getErrorMessage(4));
    			errors.add( err );
    		}
    	}
    	return toJtestErrorArray(errors);
	}
}
