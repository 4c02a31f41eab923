/*
 * Reports password values found in XML element text or attribute values, where the keys to check
 * come from a configured table. build reads the rule's stored options, namely minimum length,
 * filtering mode, semicolon-separated lists of files to ignore or to check, and the password
 * table, then puts XmlFileChecker and PasswordNameError on the same head node. The checker admits
 * a document by file name through isCheckerableFile, and the display reports empty, too-short and
 * possibly plain-text values for keys that isValidateValue accepts. build must run before any
 * check, since both inner classes read the fields it fills.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnComboBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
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
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;
import com.ellelia.jtest.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PWDXML extends AbstractXMLParameterizedRule {

    /**
     * Non-static inner class, so it reads the filtering mode and file lists that build stores on
     * the rule instance.
     */
    class XmlFileChecker implements IXMLNodeChecker {

        public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode typeNode) throws Exception {

            IXMLDocument doc = typeNode.getDocument();
            return isCheckerableFile(doc.getFileName());
        }
    }

    private static final String LEN = "PWD_LEN";
    /**
     * Starting value only; build replaces it with the stored PWD_LEN value.
     */
    private int _pwdLength = 1;

    private static final String FILTERING = "FILTERING";
    private int _filtering = 0;
    private static final int CHECK_ALL_XML_FILES_WITHOUT_OPTION = 0;
    private static final int CHECK_SELECTED_XML_FILES_OPTION = 1;

    private static final String LIST_FILES_TO_IGNORE = "LIST_FILES_TO_IGNORE";
    private ListModel _filesToIgnore = null;

    private static final String LIST_FILES_TO_CHECK = "LIST_FILES_TO_CHECK";
    private ListModel _filesToCheck = null;

    private static final String PWD = "PWD";
    private TableModel _table = null;
    private static final String PWD_COMBO_ELEMENT_VAL = "XML element text";

    public PWDXML(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node head_node) {

        _pwdLength = getIntStoreValue(LEN);

        _filtering = getIntStoreValue(FILTERING);

        // List of XML files which will be unchecked.
        _filesToIgnore = new ListModel(";").load(getStringStoreValue(LIST_FILES_TO_IGNORE));

        // List of XML files which will be checked.
        _filesToCheck = new ListModel(";").load(getStringStoreValue(LIST_FILES_TO_CHECK));

        // Three columns that isValidateValue reads by index: 0 is the entry type (element text or
        // attribute), 1 the key name, 2 an exclusion regex.
        _table = new TableModel(new TableColumnModel[] { new TableColumnComboBoxModel(), new TableColumnTextModel(),
                new TableColumnTextModel() }).load(getStringStoreValue(PWD));

        head_node.setNodeChecker(new XmlFileChecker());

        // The error display sits on the head node itself, so the element and attribute nodes
        // listed in getHeadNodeTypes reach it directly.
        head_node.setErrorDisplay(new PasswordNameError());
    }

    protected int[] getHeadNodeTypes() {
        // PasswordNameError handles XML_ELEMENT nodes as elements and ATTRIBUTE nodes as attributes.
        return new int[] { IXMLNodeType.ATTRIBUTE, IXMLNodeType.XML_ELEMENT };
    }

    /**
     * Mode 0 checks every file except those on the ignore list, mode 1 checks only listed files,
     * and any other mode value returns FALSE for all files.
     */
    private CheckType.CType isCheckerableFile(String filename) {

        if (_filtering == CHECK_ALL_XML_FILES_WITHOUT_OPTION) {
            if (!contains(_filesToIgnore.getList(), filename))
                return ICheckerType.TRUE;
        } else if (_filtering == CHECK_SELECTED_XML_FILES_OPTION) {
            if (contains(_filesToCheck.getList(), filename))
                return ICheckerType.TRUE;
        }

        return ICheckerType.FALSE;

    }

    @SuppressWarnings("null")
    class PasswordNameError implements IXMLErrorDisplay {

        public final List<IJtestError> getErrors(List<IXMLNode> aNodes, Node<IXMLNode, IXMLDocument> node) {

            // The node to check comes from node.getCurrentJavaNode, not from aNodes.
            IXMLNode currentNode = node.getCurrentJavaNode();

            List<JtestError> errors = new ArrayList<JtestError>();

            String keyName = null;
            String pwd = null;

            List<TableRowModel> tableRows = _table.getTableRows();
            IXMLNode errorNode = null;
            boolean bIsElement = true;
            if (currentNode.getNodeType() == IXMLNodeType.XML_ELEMENT) {
                IXMLElement element = (IXMLElement) currentNode;
                if (tableRows != null) {
                    keyName = element.getName();

                    String text = element.getTextBody();

                    // Element text is trimmed, so "  secret " is checked as "secret"; an element
                    // with no text leaves pwd null and is never reported.
                    if (text != null) {
                        text = text.trim();
                        pwd = text;
                        errorNode = element.getText();
                    }
                }

            } else if (currentNode.getNodeType() == IXMLNodeType.ATTRIBUTE) {
                bIsElement = false;
                IXMLAttribute attr = (IXMLAttribute) currentNode;
                IXMLAttributeKey key = attr.getKey();
                if (tableRows != null) {
                    keyName = key.getName();

                    IXMLAttributeValue attrValue = attr.getValue();
                    errorNode = attrValue; // save the node on
                                           // which to flag the
                                           // error
                    pwd = attrValue.getName();

                }
            }

            // Nothing is reported unless a key and value were read and a table row of the matching
            // kind names this key without excluding the value.
            if (keyName != null && pwd != null && isValidateValue(tableRows, keyName, pwd, bIsElement)) {

                // With _pwdLength 8: "" gives only error 2, since the else-if and the length test
                // below both skip it; "abc" gives error 1 with 8 and "abc", and error 3 as well if
                // TextUtil.isPossiblePlainText accepts it.
                if (pwd.length() == 0)
                    errors.add(new JtestError(getPosition(errorNode), getErrorMessage(2)));
                else if (pwd.length() < _pwdLength)
                    errors.add(new JtestError(getPosition(errorNode), getErrorMessage(1, new Object[] {
                            new Integer(_pwdLength), pwd })));

                if (pwd.length() > 0)
                    if (TextUtil.isPossiblePlainText(pwd))
                        errors.add(new JtestError(getPosition(errorNode), getErrorMessage(3, new Object[] { pwd })));

            }

            return toJtestErrorArray(errors);
        }

    }

    private boolean contains(List<String> files, String name) {

        // File names compare ignoring case, so App.XML matches an entry app.xml.
        Iterator<String> iter = files.iterator();
        while (iter.hasNext()) {
            String filenameToCheck = iter.next();
            if (name.equalsIgnoreCase(filenameToCheck))
                return true;
        }

        return false;
    }

    /**
     * Whether the key is configured as a password entry of the matching kind
     * and the value doesn't match that entry's exclusion pattern.
     */
    private boolean isValidateValue(List<TableRowModel> rows, String attrKey, String attrValue, boolean bIsElement) {
        if (rows == null) {
            return false;
        }

        // found becomes true at the first row whose type and key match; a later row can set it
        // again, but any regex exclusion clears it and stops the loop.
        Iterator<TableRowModel> iter = rows.iterator();
        boolean found = false;
        while (iter.hasNext()) {
            TableRowModel row = iter.next();
            TableCellModel[] cells = row.getCells();
            String sType = cells[0].getStringValue();
            // Rows of the element text type apply only to elements, and all other rows only to
            // attributes.
            if ((!sType.equals(PWD_COMBO_ELEMENT_VAL) && bIsElement) || (sType.equals(PWD_COMBO_ELEMENT_VAL) && !bIsElement)) {
                continue;
            }

            // The key compares with case, so a row naming password does not match an attribute key
            // Password.
            if (!attrKey.equals(cells[1].getStringValue())) {
                continue;
            }

            found = true;

            String regexp = cells[2].getStringValue();
            // An empty or blank pattern excludes nothing; when isValidRegExp accepts the value,
            // found is cleared and the loop ends, so the value is not reported even if another row
            // names the same key.
            if (regexp != null && regexp.trim().length() > 0) {

                if (isValidRegExp(regexp, attrValue, false)) {
                    found = false;
                    break;
                }
            }

        }
        return found;
    }

}
