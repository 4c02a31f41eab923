/*
 * Checks password-like entries in properties files. build reads the rule settings (minimum length,
 * filtering mode, file lists, and a two-column table of entry keys and optional regular
 * expressions), then puts a file filter and an error producer on the head node. The filter decides
 * from the file name alone whether a file is examined. For each entry whose key appears in the
 * table and whose value the row's expression does not exempt, the error producer reports empty,
 * too-short or possibly plain-text values. build must run first, since both inner classes read the
 * fields it sets.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.SECURITY.UEC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.prop.XPropEntry;
import com.ellelia.jtest.parser.prop.XPropEntryName;
import com.ellelia.jtest.parser.prop.XPropEntryValue;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.IPropNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.AbstractParametrizedPropRule;
import com.ellelia.jtest.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PWDPROP extends AbstractParametrizedPropRule {
  private static final String LEN = "PWD_LEN";

  class PropertyFileChecker implements IPropNodeChecker {
    /**
     * The answer depends only on the name of the file that holds typeNode; the entry itself is not
     * inspected here.
     */
    public CheckType.CType check(Node<IXPropNode, IXPropFile> node, IXPropNode typeNode) throws Exception {
      IXPropFile file = typeNode.getPropertyFile();

      return isCheckerableFile(file.getFile().getName());
    }
  }

  /**
   * password length
   */
  private int _pwdLength = 1;

  /**
   * 0-check all XML files without selecting
   * 1-check the selected XML files
   */
  private int _filtering = 0;
  private static final String FILTERING = "FILTERING";
  /**
   * Any _filtering value other than these two makes isCheckerableFile reject every file.
   */
  private static final int CHECK_ALL_XML_FILES_WITHOUT_OPTION = 0;
  private static final int CHECK_SELECTED_XML_FILES_OPTION = 1;

  /**
   * filenames for ignoring
   */
  private static final String LIST_FILES_TO_IGNORE = "LIST_FILES_TO_IGNORE";
  private static final String LIST_FILES_TO_CHECK = "LIST_FILES_TO_CHECK";
  /**
   * Filled in build by splitting the stored setting on ";".
   */
  private ListModel _filesToIgnore = null; // filename1;filename2;filename3;...
  private ListModel _filesToCheck = null; // filename1;filename2;filename3;...

  /**
   * password names
   */
  private static final String PWD = "PWD";
  /**
   * Column 0 holds an entry key and column 1 an optional regular expression; isValidateValue reads
   * them in that order.
   */
  private TableModel _table = null;

  public PWDPROP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node headNode) {
    // Stored settings replace the field defaults, so the initial length of 1 applies only until
    // build runs.
    this._pwdLength = this.getIntStoreValue(LEN);
    this._filtering = this.getIntStoreValue(FILTERING);

    final String ignore_list = this.getStringStoreValue(LIST_FILES_TO_IGNORE);
    this._filesToIgnore = new ListModel(";").load(ignore_list);

    final String checked_list = this.getStringStoreValue(LIST_FILES_TO_CHECK);
    this._filesToCheck = new ListModel(";").load(checked_list);

    this._table = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() })
        .load(getStringStoreValue(PWD));
    // Head nodes are properties entries (see getHeadNodeTypes), so the error display can cast the
    // current node to XPropEntry.
    headNode.setNodeChecker(new PropertyFileChecker());
    headNode.setErrorDisplay(new PasswordNameError());
  }

  protected int[] getHeadNodeTypes() {
    return new int[] { IXPropNodeType.ENTRY };
  }

  class PasswordNameError implements IPropErrorDisplay {
    public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {
      List errors = new ArrayList();
      XPropEntry entry = (XPropEntry) node.getCurrentJavaNode();

      XPropEntryName name = entry.getName();

      final String key = name.toEntryName();
      List<TableRowModel> pset = _table.getTableRows();

      XPropEntryValue value = entry.getValue();
      // An entry without a value produces no errors.
      if (value != null) {
        String pwd = value.toEntryValue();

        // validate pwd, if it is default value, not validation
        if (isValidateValue(pset, key, pwd) == true) {
          // An empty value gets only message 2, never the length message. With _pwdLength 8, "abc"
          // gets message 1 with arguments 8 and "abc".
          if (pwd.length() == 0) {
            // Password is empty
            errors.add(new JtestError(getPosition(value), getErrorMessage(2)));
          } else if (pwd.length() < _pwdLength) {
            // it should be no less than length chars;
            errors.add(new JtestError(getPosition(value), getErrorMessage(1, 
                                            new Object[]{new Integer(_pwdLength), pwd})));
          }

          // This test is separate from the length test, so a short value can be reported twice,
          // once by message 1 and once by message 3.
          if (pwd.length() > 0 && TextUtil.isPossiblePlainText(pwd)) {
            errors.add(new JtestError(getPosition(value), getErrorMessage(3, new Object[]{pwd})));
          }
        }
      }

      return toJtestErrorArray(errors);
    }
  }

  /**
   * In mode 0, every file is checked except those in the ignore list. In mode 1, only files in the
   * check list are checked. Both lists are matched without regard to case.
   */
  private CheckType.CType isCheckerableFile(final String filename) {
    if (_filtering == CHECK_ALL_XML_FILES_WITHOUT_OPTION) {
      if (contains(_filesToIgnore.getList(), filename) == false) {
        return ICheckerType.TRUE;
      }
    } else if (_filtering == CHECK_SELECTED_XML_FILES_OPTION) {
      if (contains(_filesToCheck.getList(), filename) == true) {
        return ICheckerType.TRUE;
      }
    }

    return ICheckerType.FALSE;
  }

  // ignoring case
  private boolean contains(List<String> files, String name) {
    Iterator<String> iter = files.iterator();
    while (iter.hasNext()) {
      String filenameToCheck = iter.next();

      // With case ignored, "A.properties" matches a listed "a.properties".
      if (name.equalsIgnoreCase(filenameToCheck)) { return true; }
    }

    return false;
  }

  // return true: verify valid.
  private boolean isValidateValue(List<TableRowModel> rows, final String attrKey, final String attrValue) {
    // Without a table, no entry is validated.
    if (rows == null) { return false; }

    Iterator<TableRowModel> iter = rows.iterator();
    boolean found = false;

    while (iter.hasNext()) {
      TableRowModel row = iter.next();
      TableCellModel[] cells = row.getCells();

      // cells length = 2;
      if (attrKey.equals(cells[0].getStringValue()) == true) {
        found = true;
        String regexp = cells[1].getStringValue();
        if (regexp != null && regexp.trim().length() > 0) {
          // A value that isValidRegExp accepts for a matching row exempts the entry at once, even
          // if other rows for the same key were found.
          if (isValidRegExp(regexp, attrValue, false)) { return false; }

        }
      }
    }

    // A key absent from the table returns false, so its entry is never reported.
    return found;
  }
}
