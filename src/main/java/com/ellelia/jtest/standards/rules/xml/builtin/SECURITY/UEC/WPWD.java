/*
 * Builds a four-node chain: a document node filtered by WebServicesChecker, an extension node, a
 * server config node, and a last node filtered by SecurityRequestChecker that carries
 * UnencryptedTokenError. That display looks only at the direct children of the matched element. If
 * a requiredSecurityToken child exists and no requiredConfidentiality child holds a messageParts
 * child whose keyword value name is exactly usernametoken, it reports message 1 once. The report
 * is placed at a requiredSecurityToken tag. The order of the children does not change whether an
 * error is raised, only which token is reported.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * Reports a required security token whose user name token is not covered
 * by a {@code <requiredConfidentiality>} message part.
 */
public class WPWD extends LicensedXMLRule {

    public WPWD(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    @Override
    protected void build(Node head_node) {
        
        Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node outbound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        // 当前节点类型需要是:Web service file
        head_node.setNodeChecker(new WebServicesChecker());
        head_node.next(ext);
        
        // 对于Web service file,在extension里面需要检查.
        ext.setNodeChecker(CheckerFactory.createWsExtensionCheckerWithFalse());
        ext.next(config);
        
        // 对于Web service file,检查WebService Server config节点
        config.setNodeChecker(CheckerFactory.createServerServiceConfigCheckerWithDontCare());
        config.next(outbound);

        outbound.setNodeChecker(new SecurityRequestChecker());
        
        // 有<requiredSecurityToken>就检查<requiredConfidentiality>中有没有usernametoken的<messageParts>
        outbound.setErrorDisplay(new UnencryptedTokenError());
    }

    protected int[] getHeadNodeTypes() {
        return new int[] { IXMLNodeType.DOCUMENT };
    }
    
    private final class UnencryptedTokenError implements IXMLErrorDisplay {

        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
        throws Exception {

            IXMLElement element = (IXMLElement)node.getCurrentJavaNode();
            
            IXMLElement[] children = element.getChildElements();
            
            // Despite its name, this variable holds the requiredSecurityToken child. A later token
            // overwrites an earlier one until the loop breaks, so when there is no coverage the
            // last token is the one reported.
            IXMLElement addTimestamp = null;
            // This flag becomes true once any requiredConfidentiality child covers usernametoken;
            // after that, later requiredConfidentiality children are not examined.
            boolean findSignTimestamp = false;
            
            for (int i = 0; i < children.length; i++)
            {
                IXMLElement ce = children[i];
                IXMLName ename = ce.getTagName();
                
                if (ename != null)
                {
                    String lname = ename.getLocalName();
        
                    if ("requiredSecurityToken".equals(lname))
                    {
                        addTimestamp = ce;
                    }
                    else if ("requiredConfidentiality".equals(lname))
                    {
                        if (!findSignTimestamp)
                        {
                            findSignTimestamp = hasMeesagePart(ce);
                        }
                    }
                    
                    // Once both conditions are met no error is possible, so the remaining children
                    // are skipped.
                    if (addTimestamp != null && findSignTimestamp)
                    {
                        break;
                    }
                }
            }
            
            JtestError error = null; 
            
            // Example: the children requiredSecurityToken and
            // requiredConfidentiality-with-messageParts-keyword-usernametoken give no error.
            // Removing that messageParts raises one message-1 error. With no token at all, there
            // is never an error.
            if (addTimestamp != null && !findSignTimestamp)
            {
                error = new JtestError(getPosition(addTimestamp.getTagName()), getErrorMessage(1));
            }
            
            return toJtestErrorArray(error);
        }
        
        /**
         * Only direct messageParts children are checked. The match on the attribute value's name
         * is case-sensitive, so UsernameToken would not count, and both the attribute and its
         * value must be present.
         */
        private boolean hasMeesagePart(IXMLElement element)
        {
            IXMLElement[] children = element.getChildElements();
            
            for (int i = 0; i < children.length; i++)
            {
                IXMLElement ce = children[i];
                IXMLName ename = ce.getTagName();
    
                if (ename != null)
                {
                    String lname = ename.getLocalName();
                    
                    if ("messageParts".equals(lname))
                    {
                        IXMLAttribute attr = children[i].getAttribute("keyword");
                        
                        if (attr != null && attr.getValue() != null &&
                                "usernametoken".equals(attr.getValue().getName()))
                        {
                            return true;
                        }
                    }
                }
            }
            
            return false;
        }
    }
}
