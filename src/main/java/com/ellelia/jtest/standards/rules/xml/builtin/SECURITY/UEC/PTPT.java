/*
 * Flags deployment descriptors whose file name ends in .wsdd and where a parameter element named
 * passwordType has the value PasswordText, unless its sibling parameters exempt it. build first
 * runs the superclass build, then sets the head checker and chains head, deployment and parameter
 * nodes: the head checker admits the document by file suffix, the deployment checker accepts
 * elements named deployment, and PasswordTypeError inspects the elements that follow. Whether
 * siblings exempt an element depends on ignoreIfEncrypted and requireUsernameToken, inherited
 * settings read during the sibling scan.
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
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

public class PTPT extends PlainTextPasswordRule {
    // deployment file XML tags
    static final String PARAMETER = "parameter";
    static final String DEPLOYMENT = "deployment";

    public PTPT(JtestRuleTemplate ruleTemplate) {
        super (ruleTemplate);
    }

    protected void build(Node head_node){

        // The superclass build runs before this method sets the head node's checker and links it
        // to the deployment node.
        super.build(head_node);

        final Node deployment =      new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        final Node parameter =       new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

        head_node.setNodeChecker(new AxisDeploymentChecker());
        deployment.setNodeChecker(new DeploymentNodeChecker());
        parameter.setErrorDisplay(new PasswordTypeError());

        // The order is head, then deployment, then parameter, so PasswordTypeError is only reached
        // beneath an accepted deployment element.
        head_node.next(deployment);
        deployment.next(parameter);
    }


    private static final class AxisDeploymentChecker implements IXMLNodeChecker {
        public CheckType.CType check(@SuppressWarnings("rawtypes") Node node, IXMLNode xmlnode){
            final IXMLDocument doc = (IXMLDocument) xmlnode;
            String name = doc.getFileName();
            
            // The suffix match is case-sensitive: services.wsdd passes, services.WSDD does not.
            if(name.endsWith(".wsdd"))
                return ICheckerType.TRUE;
            
            return ICheckerType.FALSE;
        }
    }


    private static final class DeploymentNodeChecker implements IXMLNodeChecker{
        public CheckType.CType check(@SuppressWarnings("rawtypes") Node node, IXMLNode xmlnode) {
            final IXMLElement deployment = (IXMLElement)xmlnode;
            String name = deployment.getName();
            
            // Non-deployment elements return DONT_CARE rather than FALSE, unlike the head
            // checker's FALSE for other files.
            if(!DEPLOYMENT.equalsIgnoreCase(name))
            	return ICheckerType.DONT_CARE; 
            
            return ICheckerType.TRUE;
        }
     }


    private static final String _USERNAMETOKEN = "usernametoken";
    private static final String _ENCRYPT = "encrypt";
    private final class PasswordTypeError implements IXMLErrorDisplay{

        public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes,
                final Node<IXMLNode, IXMLDocument> node) throws Exception {
            IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String name = elem.getName();
            // we are looking for parameters only
            if(!PARAMETER.equalsIgnoreCase(name))
            	return null;
            // name attribute must be "passwordType"
            IXMLAttribute nameAttr = elem.getAttribute("name");
            if(nameAttr == null)
                return null;
            
            // Both the attribute name and the value text compare ignoring case, so
            // name="PASSWORDTYPE" and value="passwordtext" still match.
            final String nameAttrStr = nameAttr.getValue().getName();
            if(!"passwordType".equalsIgnoreCase(nameAttrStr))
            	return null;
            
            IXMLAttribute valueAttr = elem.getAttribute("value");
            if(valueAttr == null)
                return null;
            
            // value attribute must be "PasswordText"
            IXMLAttributeValue valueValue = valueAttr.getValue();            
           
            if("PasswordText".equalsIgnoreCase(valueValue.getName())
                && isErrorWithParameterSettings(elem) ){
                // Error 1 is placed on the value attribute's value, and only after the sibling
                // settings allow it.
                final JtestError err = new JtestError(getPosition(valueValue), getErrorMessage(1));
                return toJtestErrorArray(err);
            }
            
            return null;
        }
         
        /**
         * True only for a parameter with name action whose value contains encrypt in any case,
         * e.g. value "UsernameToken Encrypt" lowercases to contain "encrypt".
         */
        private boolean isEncryptAction(IXMLElement elem){
            
            String name = elem.getName();
            
            // we are looking for parameters only with encrypt action 
            if(PARAMETER.equalsIgnoreCase(name)){
                final IXMLAttribute nameAttr = elem.getAttribute("name");
                final IXMLAttribute valueAttr = elem.getAttribute("value");
                if(nameAttr == null || valueAttr == null)
                    return false;
                
                name = nameAttr.getValue().getName();
                String value = valueAttr.getValue().getName();
                final int encryptIndex = value.toLowerCase().indexOf(_ENCRYPT);
                if("action".equalsIgnoreCase(name) && encryptIndex > -1 )
                        return true;
            }
            return false;
        }
        
        /**
         * Same test as isEncryptAction but looks for usernametoken, so value "UsernameToken
         * Timestamp" counts.
         */
        private boolean isUsernameToken(IXMLElement elem){
            
            String name = elem.getName();
            
            // we are looking for parameters only with username token action 
            if(PARAMETER.equalsIgnoreCase(name)){
                final IXMLAttribute nameAttr = elem.getAttribute("name");
                final IXMLAttribute valueAttr = elem.getAttribute("value");
                if(nameAttr == null || valueAttr == null)
                    return false;
                
                name = nameAttr.getValue().getName();
                String value = valueAttr.getValue().getName();
                final int encryptIndex = value.toLowerCase().indexOf(_USERNAMETOKEN);
                if("action".equalsIgnoreCase(name) && encryptIndex > -1 )
                        return true;
            }
            
            return false;
        }
        
        /**
         * With neither setting on, this returns true and the error is reported. Otherwise every
         * sibling before and after elem is scanned, elem itself excluded; with ignoreIfEncrypted
         * on, any encrypt action sibling returns false at once. The final test returns false when
         * a username token is required but none was seen: requireUsernameToken on and only an
         * action="Timestamp" sibling leaves bUsernameToken false, so no error.
         */
        private boolean isErrorWithParameterSettings(IXMLElement elem){
            // check for required config
            // if no settings all possible errors
            if(ignoreIfEncrypted() || requireUsernameToken()){
                IXMLElement elem1 = elem.getPreviousSibling();
                boolean bUsernameToken = false;
                while(elem1 != null){
                    if(ignoreIfEncrypted() && isEncryptAction(elem1))
                        return false;
                    if(isUsernameToken(elem1))
                        bUsernameToken = true;
                        
                    elem1 = elem1.getPreviousSibling();
                }
                
                elem1 = elem.getNextSibling();
                while(elem1 != null){
                    if(ignoreIfEncrypted() && isEncryptAction(elem1))
                        return false;
                    if(isUsernameToken(elem1))
                        bUsernameToken = true;
                    
                    elem1 = elem1.getNextSibling();
                }
                
                // if a username token is required
                if(!(bUsernameToken || !requireUsernameToken()))
                    return false;
            }

            return true;
        }
    }
    
}
