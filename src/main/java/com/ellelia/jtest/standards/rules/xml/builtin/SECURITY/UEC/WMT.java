/*
 * Builds a four-node chain that the framework matches against an XML document. The head node
 * accepts only documents that pass WebServicesChecker. It is followed by an extension element node
 * and a server config element node, both filtered by CheckerFactory checkers, and then a final
 * element node that carries the error display. The display checks only elements whose local name
 * is securityRequestConsumerServiceConfig or securityResponseGeneratorServiceConfig. It reports
 * message 1 when no addTimestamp element lies inside such an element, and message 2 for each
 * addTimestamp that has no expires value.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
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
 * Reports WebSphere security service configs without an {@code <addTimestamp>},
 * or with an {@code <addTimestamp>} lacking the {@code expires} attribute.
 */
public class WMT extends LicensedXMLRule {

    public WMT(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        
        Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        // No checker is set on this final node; it gets only the error display attached below.
        Node bound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
        
        // 当前节点类型需要是:Web service file
        head_node.setNodeChecker(new WebServicesChecker());
        head_node.next(ext);
        
        // 对于Web service file,检查extension节点
        ext.setNodeChecker(CheckerFactory.createWsExtensionCheckerWithFalse());
        ext.next(config);
        
        // 对于Web service file,检查WebService Server config节点
        config.setNodeChecker(CheckerFactory.createServerServiceConfigCheckerWithDontCare());
        config.next(bound);
        
        // 截止到此处说明这个文件需要检查,检查<addTimestamp>及其expires属性,打印出问题.
        bound.setErrorDisplay(new MissingTimestampError());
    }
    
    /**
     * Only DOCUMENT nodes start the chain, which is what lets WebServicesChecker cast its input to
     * IXMLDocument.
     */
    protected int[] getHeadNodeTypes() {
        return new int[] { IXMLNodeType.DOCUMENT };
    }
    
    /**
     * The class is inner (non-static) so it can call the rule's getPosition and getErrorMessage.
     * The element under test comes from the node argument, and xmlnodes is not read.
     */
    private final class MissingTimestampError implements IXMLErrorDisplay {
        
        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
            
            IXMLElement element = (IXMLElement)node.getCurrentJavaNode();
            
            IXMLName xmlname = element.getTagName();
            // An element without a tag name is not checked further; the result is built from a
            // single null error.
            if (xmlname == null)
            {
                return toJtestErrorArray((IJtestError)null);
            }
            
            String ename = xmlname.getLocalName();
            
            boolean match = false;
            // Any other local name skips the scan, so errors stays empty and nothing is reported
            // for that element.
            if ("securityRequestConsumerServiceConfig".equals(ename))
            {
                match = true;
            }
            else if("securityResponseGeneratorServiceConfig".equals(ename)){
                match = true;
            }
            
            List<JtestError> errors = new ArrayList<JtestError>();
            
            if (match) {
                
                // The search covers the element's own text range (start position plus length), so
                // candidates are element nodes anywhere inside it, not only the direct children
                // that getChildElements would give.
                List<?> childs = XMLNodeUtil.findNodes(element.getDocument(),
                        element.getStartPosition(), element.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
                
                boolean foundTimestamp = false;
                
                Iterator<?> iter = childs.iterator();
                
                while (iter.hasNext())
                {
                    IXMLElement ce = (IXMLElement)iter.next();
                    IXMLName cname = ce.getTagName();

                    if (cname == null)
                    {
                        continue;
                    }
                    
                    String name = cname.getLocalName();
                    if ("addTimestamp".equals(name))
                    {
                        // This flag is set before the expires test, so an addTimestamp without
                        // expires still counts as found and yields message 2 only, never message 1
                        // as well.
                        foundTimestamp = true;
                        IXMLAttribute attr = ce.getAttribute("expires");
                        // Example: an addTimestamp with an expires attribute passes, while a bare
                        // addTimestamp yields one message-2 error at its own tag. Two bare
                        // addTimestamp tags give two errors.
                        if (attr != null && attr.getValue() != null)
                        {
                            continue;
                        }
                        
                        errors.add(new JtestError(getPosition(cname), getErrorMessage(2)));
                    }
                }
                
                // This error is reported at the config element's tag, at most once per config
                // element.
                if (!foundTimestamp)
                {
                    errors.add(new JtestError(getPosition(element.getTagName()), getErrorMessage(1)));
                }
            }

            return toJtestErrorArray(errors);
        }
    }
}
