/*
 * Builds a three-node chain: a document node filtered by WebServicesChecker, an extension element
 * node, and a server config element node that carries the error display itself. The display scans
 * the element nodes inside the config element's text range for the two security service config
 * names. It reports message 1 when no securityResponseGeneratorServiceConfig is found and message
 * 2 when no securityRequestConsumerServiceConfig is found. Both messages can be reported for one
 * element, each at the config element's tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports WebSphere server configs that lack a Request Consumer
 * ({@code <securityRequestConsumerServiceConfig>}) or a Response Generator
 * ({@code <securityResponseGeneratorServiceConfig>}) configuration.
 */
public class WMWS extends LicensedXMLRule {

    public WMWS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    @Override
    protected void build(Node head_node) {
        
        Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        // 当前节点类型需要是:Web service file
        head_node.setNodeChecker(new WebServicesChecker());
        head_node.next(ext);
        
        // 对于Web service file,检查extension节点
        ext.setNodeChecker(CheckerFactory.createWsExtensionCheckerWithFalse());
        ext.next(config);
        
        // 对于Web service file,检查WebService Server config节点
        config.setNodeChecker(CheckerFactory.createServerServiceConfigCheckerWithDontCare());
        // No further node follows config, so every config element that reaches this node is
        // checked directly by the display.
        config.setErrorDisplay(new MissingWSSecurityError());
    }
    
    protected int[] getHeadNodeTypes() {
        return new int[] { IXMLNodeType.DOCUMENT };
    }
    
    private final class MissingWSSecurityError implements IXMLErrorDisplay {
        
        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
        throws Exception {
            
            IXMLElement element = (IXMLElement)node.getCurrentJavaNode();
            
            // The search covers the element's start position and length; the raw List is cast
            // element by element below.
            List child_elements = XMLNodeUtil.findNodes(element.getDocument(), 
                    element.getStartPosition(),
                    element.getLength(),
                    new int[] { IXMLNodeType.XML_ELEMENT });
            
            Iterator iter = child_elements.iterator();
            boolean foundOutbound = false;
            boolean foundInbound = false;
            
            while (iter.hasNext())
            {
                IXMLElement elem = (IXMLElement)iter.next();
                IXMLName xmlname = elem.getTagName();
                // An element without a tag name counts toward neither flag.
                if (xmlname == null)
                {
                    continue;
                }
                
                String name = xmlname.getLocalName();

                if ("securityResponseGeneratorServiceConfig".equals(name))
                {
                    foundOutbound = true;
                }
                else if ("securityRequestConsumerServiceConfig".equals(name))
                {
                    foundInbound = true;
                }
                
                // The loop stops as soon as both names have been seen, because later elements
                // cannot change the result.
                if (foundOutbound && foundInbound)
                {
                    break;
                }
            }
            
            List errors = new ArrayList();
            
            // Example: a config that holds only a securityRequestConsumerServiceConfig leaves
            // foundOutbound false and yields one message-1 error. An empty config yields message 1
            // and then message 2, both at the same tag.
            if (!foundOutbound)
            {
                errors.add(new JtestError(getPosition(element.getTagName()), getErrorMessage(1)));
            }
            
            if (!foundInbound)
            {
                errors.add(new JtestError(getPosition(element.getTagName()), getErrorMessage(2)));
            }

            return toJtestErrorArray(errors);
        }
    }
}
