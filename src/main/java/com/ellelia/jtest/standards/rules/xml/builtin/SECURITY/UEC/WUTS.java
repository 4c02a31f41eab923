/*
 * Builds a chain whose server config node has two successors. One is an inbound node filtered by
 * SecurityRequestChecker; the other is an outbound node filtered by OutboundChecker, which selects
 * securityResponseGeneratorServiceConfig elements. Each successor carries its own
 * UnsignedTimestampError. The display scans the matched element's direct children for
 * addTimestamp, and for requiredIntegrity (inbound) or integrity (outbound) children holding a
 * messageParts child whose keyword value name equals timestamp. When an addTimestamp exists and no
 * such part does, it reports message 1 once, at the addTimestamp tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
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

import java.util.List;

/**
 * Reports an {@code <addTimestamp>} whose timestamp is not covered by an
 * integrity (signature) message part.
 */
public class WUTS extends LicensedXMLRule {
    
    private static final class OutboundChecker implements IXMLNodeChecker {
        
        public CheckType.CType check(Node node, IXMLNode xmlnode) {
            
            IXMLElement element = (IXMLElement)xmlnode;
            
            IXMLName xmlname = element.getTagName();
            
            if (xmlname == null)
            {
                // An element without a tag name returns FALSE rather than DONT_CARE.
                return ICheckerType.FALSE;
            }
            
            String name = xmlname.getLocalName();
            
            // 如果是<securityResponseGeneratorServiceConfig>标签,则需要检查
            if ("securityResponseGeneratorServiceConfig".equals(name))
            {
                return ICheckerType.TRUE;
            }
            
            return ICheckerType.DONT_CARE;
        }
    }
    
    /**
     * This keyword is compared case-sensitively in hasMeesagePart.
     */
    private static final String _TIMESTAMP = "timestamp";
    
    public WUTS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    @Override
    protected void build(Node head_node) {
        
        Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node inbound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node outbound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        // 当前节点类型需要是:Web service file
        head_node.setNodeChecker(new WebServicesChecker());
        head_node.next(ext);
        
        // 对于Web service file,检查extension节点
        ext.setNodeChecker(CheckerFactory.createWsExtensionCheckerWithFalse());
        ext.next(config);
        
        // 对于Web service file,检查WebService Server config节点
        config.setNodeChecker(CheckerFactory.createServerServiceConfigCheckerWithDontCare());
        config.next(inbound);
        
        inbound.setNodeChecker(new SecurityRequestChecker());
        
        // 有<addTimestamp>时,检查<requiredIntegrity>的<messageParts>中有没有timestamp
        inbound.setErrorDisplay(new UnsignedTimestampError(true));
        
        // 对于<securityResponseGeneratorServiceConfig>,有<addTimestamp>时,检查<integrity>的<messageParts>中有没有timestamp
        config.next(outbound);
        // config receives a second next call just above, with outbound as the argument. This
        // branch differs from inbound only in its checker and in the false flag, which makes the
        // display look at integrity rather than requiredIntegrity.
        outbound.setNodeChecker(new OutboundChecker());
        outbound.setErrorDisplay(new UnsignedTimestampError(false));
    }
    
    protected int[] getHeadNodeTypes() {
        return new int[] { IXMLNodeType.DOCUMENT };
    }
    
    private class UnsignedTimestampError implements IXMLErrorDisplay {

        /**
         * The flag is fixed per instance: true selects requiredIntegrity children and false
         * selects integrity children, while addTimestamp is recognized in both cases.
         */
        private final boolean _isInbound;
       
        public UnsignedTimestampError(boolean isInbound) {
            _isInbound = isInbound;
        }
        
        public final List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
        throws Exception {
            
            IXMLElement element = (IXMLElement)node.getCurrentJavaNode();
            
            IXMLElement[] children = element.getChildElements();
            
            // Holds the last addTimestamp child seen before the loop stops; that child is the
            // element reported.
            IXMLElement addTimestamp = null;
            
            boolean findSignTimestamp = false;
            
            for (int i = 0; i < children.length; i++)
            {
                IXMLElement ce = children[i];
                IXMLName ename = ce.getTagName();
                
                if (ename != null)
                {
                    String lname = ename.getLocalName();
                    
                    // An addTimestamp child takes this branch first, so it is never also tested as
                    // an integrity element.
                    if ("addTimestamp".equals(lname))
                    {
                        addTimestamp = ce;
                    }
                    else if (_isInbound)
                    {
                        if ("requiredIntegrity".equals(lname))
                        {
                            // Once a covering part has been found, further integrity children are
                            // not examined.
                            if (!findSignTimestamp)
                            {
                                findSignTimestamp = hasMeesagePart(ce);
                            }
                        }
                    }
                    else
                    {
                        if ("integrity".equals(lname))
                        {
                            if (!findSignTimestamp)
                            {
                                findSignTimestamp = hasMeesagePart(ce);
                            }
                        }
                    }
                    
                    // Once both conditions are met no error can follow, so the remaining children
                    // are skipped.
                    if (addTimestamp != null && findSignTimestamp)
                    {
                        break;
                    }
                }
            }
            
            JtestError error = null; 
            
            // Example, inbound: the children addTimestamp and
            // requiredIntegrity-with-messageParts-keyword-timestamp give no error. With
            // keyword=body instead, one message-1 error is raised at addTimestamp. Without an
            // addTimestamp, nothing is reported whatever the integrity children hold.
            if (addTimestamp != null && !findSignTimestamp)
            {
                error = new JtestError(getPosition(addTimestamp.getTagName()), getErrorMessage(1));
            }
            
            return toJtestErrorArray(error);
        }
        
        /**
         * Only direct messageParts children of the integrity element count, and both the keyword
         * attribute and its value must be present.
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
                                WUTS._TIMESTAMP.equals(attr.getValue().getName()))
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
