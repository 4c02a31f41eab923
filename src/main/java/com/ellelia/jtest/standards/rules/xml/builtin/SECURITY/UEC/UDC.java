/*
 * Reports security-constraint elements of a web-app that restrict access through a non-empty
 * auth-constraint but declare no user-data-constraint. A WebXmlChecker guards the document head
 * node and a single element node follows it. The MissingUserDataConstraintError display on that
 * node scans the web-app's constraints and places each error at the constraint's open-tag name.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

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
import java.util.List;

public class UDC extends LicensedXMLRule
{
    public UDC(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode)
    {
        Node webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());

        headNode.next(webAppNode);

        headNode.setNodeChecker(new WebXmlChecker());

        webAppNode.setErrorDisplay(new MissingUserDataConstraintError());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return new int[] {IXMLNodeType.DOCUMENT};
    }

    // Error Displays

    private final class MissingUserDataConstraintError implements IXMLErrorDisplay
    {
        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
        {
            IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String name = elem.getName();
            if (!"web-app".equalsIgnoreCase(name)) {
              return null;
            }

            // Errors are gathered across all constraints, one per offending security-constraint.
            List<JtestError> errors = new ArrayList<JtestError>();

            IXMLElement securityConsts[] = elem.getChildElements("security-constraint");
            for (int i = 0; i < securityConsts.length; i++) {
                IXMLElement securityConst = securityConsts[i];

                IXMLElement authConsts[] = securityConst.getChildElements("auth-constraint");
                // A constraint counts as restricted once any of its auth-constraint children is
                // not an empty element; one is enough, hence the break.
                boolean isConstrained = false;
                for (int j = 0; j < authConsts.length; j++) {
                    IXMLElement authConst = authConsts[j];
                    if (!authConst.isEmptyElement()) {
                        isConstrained = true;
                        break;
                    }
                }

                // Constraints with no auth-constraint, or only empty ones, are never reported,
                // whether or not they carry a user-data-constraint.
                if (isConstrained) {
                    IXMLElement userDataConsts[] = securityConst.getChildElements("user-data-constraint");
                    // Only the presence of a user-data-constraint child is tested, not its
                    // content: a restricted constraint holding one user-data-constraint of any
                    // form passes, while the same constraint without it yields one error with
                    // message 1.
                    if (userDataConsts.length == 0) {
                        JtestError err = new JtestError(UDC.this.getPosition(securityConst.getOpenTag().getTagName()),
                            UDC.this.getErrorMessage(1));
                        errors.add(err);
                    }
                }
            }

            return UDC.toJtestErrorArray(errors);
        }

    }
}
