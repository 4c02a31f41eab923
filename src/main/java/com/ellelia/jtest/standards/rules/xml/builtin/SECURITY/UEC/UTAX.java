/*
 * Reports a plain-text password setting: a passwordType element whose text is PasswordText, found
 * under an InflowSecurity or OutflowSecurity parameter. build chains head, service, rampart-module
 * and inflow/outflow nodes, with action, items and passwordType nodes beneath, each with its own
 * checker. The checkers do not pass results directly but share flags and the pending error through
 * Node's static global attributes. The inflow/outflow parameter resets them and the items and
 * passwordType checkers set them. PlainTextPasswordError on the inflow/outflow node then decides
 * from them whether to report.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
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

public class UTAX extends PlainTextPasswordRule
{
    /**
     * These are the keys of the global attributes shared by the checkers and the error display.
     */
    private static final String ERROR = "ERROR";
    private static final String FOUND_USERNAME_TOKEN = "FOUND_USERNAME_TOKEN";
    private static final String FOUND_ENCRYPT = "FOUND_ENCRYPT";

    private static final String USERNAME_TOKEN = "usernametoken";

    private static final String ENCRYPT = "encrypt";


    private final class PasswordTypeChecker implements IXMLNodeChecker
    {
        @Override
        public CheckType.CType check(Node node, IXMLNode xmlnode)
        {
            IXMLElement elem = (IXMLElement)xmlnode;

            String name = elem.getName();
            if(!"passwordType".equalsIgnoreCase(name))
                return ICheckerType.DONT_CARE;

            String elemText = elem.getTextBody();
            if(elemText == null)
                return ICheckerType.DONT_CARE;

            if(!"PasswordText".equalsIgnoreCase(elemText.trim()))
                return ICheckerType.DONT_CARE;

            // The error is built now, at the text body, but only stored; a later match before the
            // next reset overwrites it, so at most one is reported.
            ITextBody textBody = elem.getText();
            JtestError err = new JtestError(getPosition(textBody), getErrorMessage(1));
            Node.setGlobalAttribute(ERROR, err);
            return ICheckerType.TRUE;
        }
    }

    private final class ItemsChecker implements IXMLNodeChecker
    {
        @Override
        public CheckType.CType check(Node node, IXMLNode xmlnode)
        {
            IXMLElement currElem = (IXMLElement)xmlnode;

            String name = currElem.getName();
            if(!"items".equalsIgnoreCase(name))
                return ICheckerType.DONT_CARE;

            String text = currElem.getTextBody();
            if(text == null)
                return ICheckerType.DONT_CARE;

            // Lowercasing makes both substring searches case-insensitive, and any substring
            // counts, so with ignoreIfEncrypted on, Timestamp UsernameToken Encrypt sets both
            // flags.
            text = text.toLowerCase();

            int encryptIndex = text.indexOf(ENCRYPT);

            // The encrypt flag is recorded before the token test, so it is kept even when the text
            // holds no usernametoken and DONT_CARE is returned.
            if (ignoreIfEncrypted() && encryptIndex > -1) {
              Node.setGlobalAttribute(FOUND_ENCRYPT, Boolean.TRUE);
            }

            int usernameTokenIndex = text.indexOf(USERNAME_TOKEN);

            if (usernameTokenIndex > -1) {
                Node.setGlobalAttribute(FOUND_USERNAME_TOKEN, Boolean.TRUE);
                return ICheckerType.TRUE;
            }
            return ICheckerType.DONT_CARE;
        }
    }

    private final class InflowOutflowChecker implements IXMLNodeChecker
    {
        @Override
        public CheckType.CType check(Node node, IXMLNode xmlnode)
        {
            IXMLElement currElem = (IXMLElement)xmlnode;

            String name = currElem.getName();
            if(!"parameter".equalsIgnoreCase(name))
                return ICheckerType.DONT_CARE;

            IXMLAttribute nameAttr = currElem.getAttribute("name");
            if(nameAttr == null)
                return ICheckerType.DONT_CARE;

            String nameAttrStr = nameAttr.getValue().getName();
            if ("InflowSecurity".equalsIgnoreCase(nameAttrStr) || "OutflowSecurity".equalsIgnoreCase(nameAttrStr))
            {
                // Each InflowSecurity or OutflowSecurity parameter starts from cleared flags and
                // no pending error.
                resetGlobalAttributes();
                return ICheckerType.TRUE;
            }
            return ICheckerType.DONT_CARE;
        }
    }

    public UTAX(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    /**
     * Clears the three per-parameter values but leaves FOUND_RAMPART untouched, so that flag
     * persists across parameters.
     */
    void resetGlobalAttributes() {
      Node.setGlobalAttribute(ERROR, null);
      Node.setGlobalAttribute(FOUND_USERNAME_TOKEN, Boolean.FALSE);
      Node.setGlobalAttribute(FOUND_ENCRYPT, Boolean.FALSE);
    }

    @Override
    protected void build(Node headNode)
    {
        // The parent's build runs first, then all four globals get initial values: no error and
        // every flag FALSE.
        super.build(headNode);

        Node.setGlobalAttribute(ERROR, null);
        Node.setGlobalAttribute("FOUND_RAMPART", Boolean.FALSE);
        Node.setGlobalAttribute(FOUND_USERNAME_TOKEN, Boolean.FALSE);
        Node.setGlobalAttribute(FOUND_ENCRYPT, Boolean.FALSE);

        Node service = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
        Node rampartModuleNode = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
        Node inflowOutflowNode = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
        Node actionNode = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
        Node itemsTag = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
        Node passwordTypeTag = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());

        headNode.setNodeChecker(new AxisAndServiceChecker());

        service.setNodeChecker(new TopLevelTagChecker());

        rampartModuleNode.setNodeChecker(new RampartModuleChecker());

        inflowOutflowNode.setNodeChecker(new InflowOutflowChecker());

        actionNode.setNodeChecker(new ActionChecker());

        itemsTag.setNodeChecker(new ItemsChecker());

        passwordTypeTag.setNodeChecker(new PasswordTypeChecker());

        // The display sits on the inflow/outflow node, not on passwordTypeTag, and it decides from
        // the shared flags rather than from the matched nodes.
        inflowOutflowNode.setErrorDisplay(new PlainTextPasswordError());

        headNode.next(service);
        service.next(rampartModuleNode);
        service.next(inflowOutflowNode);
        inflowOutflowNode.next(actionNode);
        actionNode.next(itemsTag);
        actionNode.next(passwordTypeTag);
    }

    /**
     * Returns the same lowercase token that ItemsChecker searches for.
     */
    protected String getDirective()
    {
        return USERNAME_TOKEN;
    }

    // Error Displays

    private final class PlainTextPasswordError implements IXMLErrorDisplay
    {
        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
        {
            Boolean foundRampart = (Boolean) Node.getGlobalAttribute("FOUND_RAMPART");
            // Unboxing needs the flag to be non-null, which build ensures by storing FALSE;
            // without a TRUE rampart flag nothing is reported.
            if (!foundRampart)
              return null;

            Boolean foundEncrypt = (Boolean) Node.getGlobalAttribute(FOUND_ENCRYPT);
            // Checks run in order: rampart, then encryption when ignoreIfEncrypted() holds, then
            // username token when requireUsernameToken() holds. For example, rampart TRUE, encrypt
            // FALSE, token TRUE and a stored error give one report.
            if (ignoreIfEncrypted() && foundEncrypt)
              return null;

            Boolean foundUsernameToken = (Boolean) Node.getGlobalAttribute(FOUND_USERNAME_TOKEN);
            if (requireUsernameToken() && !foundUsernameToken)
              return null;

            JtestError error = (JtestError) Node.getGlobalAttribute(ERROR);
            if (error != null)
              return toJtestErrorArray(error);

            return null;
        }

    }
}
