package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;

/**<p>
*  Description:<br>
*  This rule is used to ensure that valid bean ids are provided., instead of names
</p>**<p>Noncompliant Code Example<br>
* <pre>
* &ltbean name="Rainbow <> Unicorns" class="beanclass"/> 
* <pre>
</p>**<p>Compliant Solution
* <pre>
* &ltbean id="rainbow" class="beanclass"/> 
* <pre>
</p>*/

public class USEID extends XMLRule{

/**<p>
* @param ruleTemplate rule template instance
</p>*/
	
public USEID(JtestRuleTemplate ruleTemplate){
	super(ruleTemplate);
}

@Override
protected void build(Node head_node){
	head_node.setNodeChecker( new SpringUseIdChecker() );
	head_node.setErrorDisplay( new DefaultXmlSingleErrorDisplay() );
}

@Override
protected int[] getHeadNodeTypes(){
	// The checker below casts every matched head node to IXMLOpenTag, so the type listed here has
	// to match nodes of that kind or checkNode throws ClassCastException.
	return new int[]{ IXMLNodeType.OPEN_TAG };
}

private final class SpringUseIdChecker extends SpringXmlNodeChecker{
	@Override
	public CheckType.CType checkNode( final Node node, final IXMLNode xmlNode ){
		IXMLOpenTag openTagNode = (IXMLOpenTag)xmlNode;
		// Only a bean with a valued name and no valued id is reported. A bean carrying both
		// attributes passes, so a name alone is what gets flagged.
		if ("bean".equals(openTagNode.getTagName().getName()) &&
			openTagNode.hasAttributes() && openTagNode.findAttributeWithValue("name") != null &&
			openTagNode.findAttributeWithValue("id") == null){
			
			// The error is placed on the name attribute rather than the tag. It is stored under
			// "ERROR" for the single-error display set in build.
			node.setAttribute( "ERROR", new JtestError( getPosition( openTagNode.findAttributeWithValue("name") ), getErrorMessage( 1 ) ) );
			return ICheckerType.TRUE;
		}
		return ICheckerType.FALSE;
	}
}

}
