/*
 * Flags web-app descriptors that declare at least one non-empty auth-constraint but either have no
 * login-config element or name an auth-method outside a fixed set. build links the document head
 * node to an element node, sets WebXmlChecker on the head node, and puts the error display on the
 * element node. The display returns null for any element other than web-app, and for a web-app
 * whose security-constraint elements hold no non-empty auth-constraint, so only protected
 * applications get examined.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//Restrict use of insecure built in login methods.
public class LCA extends LicensedXMLRule
{
	/**
	 * Holds uppercase names, and the auth-method text is uppercased before lookup, so the match
	 * ignores case; the static block below fills the set once per class load.
	 */
	private static final Set<String> APPROVED_AUTH_METHOD_TYPES = 
		new HashSet<String>();
	static
	{
		APPROVED_AUTH_METHOD_TYPES.add ("BASIC");
		APPROVED_AUTH_METHOD_TYPES.add ("FORM");
		APPROVED_AUTH_METHOD_TYPES.add ("DIGEST");
		APPROVED_AUTH_METHOD_TYPES.add ("CLIENT-CERT");	
	}
	
	public LCA(JtestRuleTemplate ruleTemplate){
		super (ruleTemplate);
	}

	/**
	 * Builds a two-node chain: the document head node, then an element node that carries the error
	 * display.
	 */
	protected void build(Node<IXMLNode, IXMLDocument> head_node) {		
	  Node<IXMLNode,IXMLDocument> webAppNode = new Node<IXMLNode,IXMLDocument> (
		  IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
            
	  head_node.next(webAppNode);
            
	  head_node.setNodeChecker (new WebXmlChecker());
	  
	  webAppNode.setErrorDisplay(new IncorrectLoginConfigError());
	  
      }
	
    /**
     * The rule starts at document nodes, which is what head_node in build stands for.
     */
    protected int[] getHeadNodeTypes() {
        return new int[]{IXMLNodeType.DOCUMENT};
    }	
    
    private final class IncorrectLoginConfigError
        implements IXMLErrorDisplay {
    	
        public List<IJtestError> getErrors(
    		List<IXMLNode> xmlnodes,
    		Node<IXMLNode,IXMLDocument> node)
    	{
        	// Only the first node in xmlnodes is inspected, and it must be an element or the cast
        	// throws.
        	IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String name = elem.getName();
            if(!"web-app".equalsIgnoreCase(name))
            	return null;    
            
            // hasConstraint becomes true at the first non-empty auth-constraint; the inner break
            // leaves the auth-constraint loop, and the hasConstraint test then leaves the outer
            // loop.
            boolean hasConstraint = false;
            List<JtestError> errors = new ArrayList<JtestError>();
            
            IXMLElement[] securityConsts = elem.getChildElements("security-constraint");
            for (int i = 0; i < securityConsts.length; i++) {
            	IXMLElement securityConst = securityConsts[i];
            	IXMLElement[] authConsts = securityConst.getChildElements("auth-constraint");
            	
            	for (int j = 0; j < authConsts.length; j++) {
            		IXMLElement authConst = authConsts[j];
                	
                	/*
                	 * first check that we only go on 
                	 * if the author has written something for
                	 * an access constraint within the web app
                	 */
                	if(!authConst.isEmptyElement()){  
                		hasConstraint = true;
                		break;        			
                	}	
            	}
            	
            	if(hasConstraint)
            		break;
            }
            
            
            /*
        	 * if they didn't have anything in the auth-constraint tag
        	 * it is not worth continuing to look for login-config
        	 * errors        			
        	 */            
            if(!hasConstraint)
            	return null;
            
        	IXMLElement[] loginConfigs = elem.getChildElements("login-config");
        	
        	// must have a login-config tag
            if(loginConfigs.length == 0){
            	// A missing login-config gives error message 1, placed at the web-app open tag
            	// name; the loop below then runs zero times, so this is the only error.
            	JtestError err = new JtestError(getPosition(elem.getOpenTag()
                    .getTagName()), getErrorMessage(1));
            
            	errors.add(err);       	
            }  
            
        	for (int i = 0; i < loginConfigs.length; i++) {
        		IXMLElement loginConfig = loginConfigs [i];
               
        		// there may be multiple auth-methods
        		IXMLElement[] authMethods = loginConfig.getChildElements("auth-method");
        		
        		for (int j = 0; j < authMethods.length; j++) {
        		    IXMLElement authMethod = authMethods[j];
        		    // auth-method elements with no text body are skipped and never reported.
        		    String text = authMethod.getTextBody();
        		    
        		    if(text != null) {
        		    	String textUpper = text.toUpperCase();
        		    	
        		    	ITextBody body = authMethod.getText();

        		    	// For example "form" uppercases to FORM and passes, while "custom" is not
        		    	// in the set and yields error 2 carrying the original, non-uppercased
        		    	// text.
        		    	if(!APPROVED_AUTH_METHOD_TYPES.contains(textUpper)){        		    		
        		    		JtestError err = new JtestError(
        		    			getPosition(body), 
        		    			getErrorMessage(2, new Object[]{text})        		    		
        		    		);
        		    		
        		    		errors.add(err);
        		    	}	
        		    }
        		}
        	}
        	
        	return toJtestErrorArray(errors);
        }
    }	    
}
