/*
 * Reports param elements in a jdo-conf.xml file whose name attribute is user or password and whose
 * value attribute TextUtil.isPossiblePlainText accepts. build links the document head node to an
 * element node: JdoConfFileChecker admits a document only when its file name equals jdo-conf.xml
 * ignoring case, and ParamError then inspects the elements. Error message 1 covers user entries
 * and 2 password entries, each given the value text, and each error is placed on the value
 * attribute's value.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;
import com.ellelia.jtest.util.TextUtil;

import java.util.List;

//Avoid plain text password in configuration file
public class PCCF extends LicensedXMLRule
{
	public PCCF(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	protected void build (Node<IXMLNode,IXMLDocument> head_node)
	{
		final Node<IXMLNode,IXMLDocument> param = 
			new Node<IXMLNode,IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
		
		head_node.next(param);
            
		// The head node's checker decides whether the document is examined at all, before
		// ParamError on the next node sees any elements.
		head_node.setNodeChecker (new JdoConfFileChecker());
		
		param.setErrorDisplay(new ParamError());
	}
	
	protected int[] getHeadNodeTypes ()
	{
		return new int[]{IXMLNodeType.DOCUMENT};
	}
	
	private final class ParamError implements IXMLErrorDisplay {
    	
        public List<IJtestError> getErrors(
    		List<IXMLNode> xmlnodes,
    		Node<IXMLNode,IXMLDocument> node)
    	{
        	IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String name = elem.getName();
            // Only param elements are examined; returning null means the element raises no error.
            if(!"param".equalsIgnoreCase(name))
            	return null;    
            
            IXMLAttribute nameAttr = elem.getAttribute("name");
            if(nameAttr != null){
            	IXMLAttributeValue value = nameAttr.getValue();
            	
            	// must have one of two possible 'name' values before continuing
            	final String nameStr = value.getName();
            	int errNum;
            	// The name attribute picks the message: name="USER" gives 1, name="password" gives
            	// 2, and any other name ends the check with no error.
            	if("user".equalsIgnoreCase(nameStr))
            		errNum = 1;
            	else if("password".equalsIgnoreCase(nameStr))
            		errNum = 2;
            	else
            		return null;
            	
            	IXMLAttribute valueAttr = elem.getAttribute("value");
            	if(valueAttr == null)
            		return null;
            	
            	value = valueAttr.getValue();

            	// value now refers to the value attribute, so the error position points at the
            	// suspect text itself; a null value text is never reported.
            	final String valueStr = value.getName();
            	if(valueStr != null && TextUtil.isPossiblePlainText(valueStr)){
            		JtestError err = new JtestError(
                			getPosition(value), 
                			getErrorMessage(errNum, new Object[]{valueStr}));
            		
            		return toJtestErrorArray(err);
            	}
            }
        	
            return null;
        }

    }	
	
	private final static class JdoConfFileChecker implements IXMLNodeChecker
	{
		public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlnode)
		{
			// xmlnode is the document, since the head node type is DOCUMENT; other files return
			// FALSE rather than DONT_CARE, which stops the check for them.
			final IXMLDocument doc = (IXMLDocument) xmlnode;
			final String name = doc.getFileName();

			if ("jdo-conf.xml".equalsIgnoreCase(name))
				return ICheckerType.TRUE;
			else
				return ICheckerType.FALSE;
		}
	}
}
