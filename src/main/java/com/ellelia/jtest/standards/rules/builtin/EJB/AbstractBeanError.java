/*
 * Checks a class name against naming rules held in a configuration table and builds a JtestError
 * when every applicable rule is broken. Subclasses pass in the column indexes and the marker
 * strings that tell remote rows from local ones and prefix rules from postfix ones. getError scans
 * the rows matched on the name column. It returns null when any rule is met, when no rule applies,
 * or when no row matches.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;

/**
  Base class for errors shared by file error display and
  descriptor error display classes.
 */
public abstract class AbstractBeanError implements IJavaErrorDisplay {

  ////////////////////////
  // Constructors
  
  protected AbstractBeanError(int cid, int nid, int eid, int hid,
                    int lid,
                    String rn, String ln,
                    String prefn, String postn) {
    // Column indexes must fit the TableModel later passed to getError. A missing cell only makes
    // that row not apply.
    _checkIndex = cid;
    _nameIndex = nid;
    _enforceIndex = eid;
    _homeIndex = hid;
    _locationIndex = lid;
    _remoteName = rn;
    _localName = ln;
    _prefixName = prefn;
    _postfixName = postn;
  }

  ////////////////////////
  // methods
  
  JtestError getError(JtestRule rule, IXSimpleName name,
                            String cl_name, boolean is_remote,
                            TableModel table) {
    // Rows are chosen by matching cl_name against the regular expression in the name column. An
    // empty result skips the loop, leaves find_in_table false and yields null.
    TableRowModel[] rows = table.findTableRowByRegExp(_nameIndex, cl_name);
    int i = 0;
    boolean find_in_table = false;
    String end_or_start = null;
    String enforce_str = null;
    for (i = 0; i < rows.length; i++) {
      TableRowModel row = rows[i];
      TableCellModel cell = row.getCell(_checkIndex);
      // A row applies only when its check cell is true and its home cell equals _remoteName or
      // _localName, chosen by is_remote.
      if ((cell != null) && (cell.getBooleanValue())) {
        cell = row.getCell(_homeIndex);
        if ((cell != null) &&
            (is_remote ? _remoteName.equals(cell.getStringValue()) :
             _localName.equals(cell.getStringValue()))) {
          cell = row.getCell(_enforceIndex);
          if (cell != null) {
            String enforcement = cell.getStringValue();
            cell = row.getCell(_locationIndex);
            if (cell != null) {
              // For example, with cl_name AccountBean and a postfix row whose enforcement is Bean,
              // endsWith succeeds and the break means no error. With enforcement EJB the test
              // fails, and "end" plus EJB are remembered.
              if (_postfixName.equals(cell.getStringValue())) {
                find_in_table = true;
                if (cl_name.endsWith(enforcement)) {
                  break;
                }
                // Only the first failing rule is kept for the message. Later failures do not
                // overwrite it.
                if (end_or_start == null) {
                  end_or_start = "end";
                  enforce_str = enforcement;
                }
              } else if (_prefixName.equals(cell.getStringValue())) {
                find_in_table = true;
                if (cl_name.startsWith(enforcement)) {
                  break;
                }
                if (end_or_start == null) {
                  end_or_start = "start";
                  enforce_str = enforcement;
                }
              }
            }
          }
        }
      }
    }
    // Reaching the end of the rows means that no applicable rule was satisfied.
    if (i >= rows.length) {
      if ((find_in_table) && (end_or_start != null) &&
          (enforce_str != null)) {
        // Message 1 is used for remote rows and message 2 for local ones. Both receive the
        // identifier, "end" or "start", and the enforcement string.
        int index = (is_remote ? 1 : 2);
        return new JtestError(rule.getPosition(name),
                rule.getErrorMessage(index, name.getIdentifier(), end_or_start,
                                     enforce_str));
      }
    }
    return null;
  }

  ////////////////////////
  // Fields

  private final int _checkIndex;
  private final int _nameIndex;
  private final int _enforceIndex;
  private final int _homeIndex;
  private final int _locationIndex;
  private final String _remoteName;
  private final String _localName;
  private final String _prefixName;
  private final String _postfixName;

}
