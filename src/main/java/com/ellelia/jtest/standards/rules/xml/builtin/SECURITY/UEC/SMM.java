/*
 * Reports each module element (name compared case-insensitively) whose ref attribute value is
 * soapmonitor in any letter case, placing the error on that attribute value. build gives the
 * document head node an AxisChecker and chains one element node after it. That element node
 * carries the SoapMonitorError display, which does the actual name and ref tests.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

public class SMM extends LicensedXMLRule
{
    public SMM(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode)
    {
        Node module = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());

        headNode.setNodeChecker(new AxisChecker());

        headNode.next(module);

        module.setErrorDisplay(new SoapMonitorError());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return new int[] {IXMLNodeType.DOCUMENT};
    }

    // Error Displays

    private final class SoapMonitorError implements IXMLErrorDisplay
    {
        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node)
        {
            // Only the first node of the list is examined, and it is cast to an element, so the
            // list must be non-empty and start with an element.
            IXMLElement element = (IXMLElement) javanodes.get(0);
            String name = element.getName();
            if (!"module".equalsIgnoreCase(name)) {
                // Returning null means no error for this element, and the same holds for a missing
                // ref or another module name, so <module ref="addressing"/> yields nothing.
                return null;
            }

            IXMLAttribute refAttr = element.getAttribute("ref");
            if (refAttr == null) {
                return null;
            }
            String moduleName = refAttr.getValue().getName();
            if (!"soapmonitor".equalsIgnoreCase(moduleName)) {
                return null;
            }

            JtestError err = new JtestError(SMM.this.getPosition(refAttr.getValue()), SMM.this.getErrorMessage(1));
            return SMM.toJtestErrorArray(err);
        }

    }
}
