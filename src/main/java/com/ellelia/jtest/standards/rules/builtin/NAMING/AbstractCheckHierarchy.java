/*
 * Base for naming rules that pair a regex for type names with an expected supertype string. build
 * reads the table stored under the subclass's key into a list of beans. At check time the
 * subclass's HierarchyChecker returns the beans that a type declaration fails. The checker turns
 * each failure into an error at the type name, stores the list on the node under ERRORS and
 * reports the node, unless the declaration is virtual. Subclasses fix the table layout through the
 * column-index methods and hasCheckHierarchyHeader.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractCheckHierarchy extends AbstractParameterizedRule {

  abstract class HierarchyChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check (final Node node, final IXASTNode javanode) {
      IXTypeDeclaration type = (IXTypeDeclaration)javanode;
      List<JtestError> errors = new ArrayList<JtestError>();

      List<HierarchyBean> failedHierarchyBeans = checkHierarchy(type);

      for (final HierarchyBean failedHierarchyBean : failedHierarchyBeans) {
        // Message 1 gets two arguments, in this order: the regex source text and the expected
        // supertype.
        errors.add(new JtestError(getPosition(type.getName()), getErrorMessage(1, new Object[] {
                                                                         failedHierarchyBean.getExpectedNames().pattern(),
                                                                         failedHierarchyBean.getExpectedSuperType()
        })));
      }

      // Virtual declarations are never reported, even when beans failed; the errors built above
      // are then dropped.
      if (!type.isVirtualNode() && !errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    public abstract List<HierarchyBean> checkHierarchy (IXTypeDeclaration typeDeclaration);

  }

  /**
   * Filled by build and read by checkers through getHierarchyBeans, which returns this same list
   * rather than a copy.
   */
  private final List<HierarchyBean> _hierarchyBeans = new ArrayList<HierarchyBean>();

  protected AbstractCheckHierarchy (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  public List<HierarchyBean> getHierarchyBeans () {
    return _hierarchyBeans;
  }

  /**
   * An optional check-box column comes first, then two text columns, so the table has three or two
   * columns and the subclass indices must point into this layout.
   */
  private TableModel getTableModel () {
    List<TableColumnModel> columns = new ArrayList<TableColumnModel>();
    if (hasCheckHierarchyHeader()) {
      columns.add(new TableColumnCheckBoxModel());
    }
    columns.add(new TableColumnTextModel("", null));
    columns.add(new TableColumnTextModel("", null));
    return new TableModel(columns.toArray(new TableColumnModel[columns.size()]));

  }

  private void initHierarchyBeans (final TableModel table) {
    // Cleared first so that a repeated build replaces the beans instead of adding to them.
    _hierarchyBeans.clear();
    for (final TableRowModel row : table.getTableRows()) {
      boolean checkHierarchyValue = false;
      if (hasCheckHierarchyHeader()) {
        TableCellModel modl = row.getCell(getCheckHierarchyIndex());
        String modlval = modl.getData().toString();
        // Boolean.valueOf gives true only for the text true in any letter case; any other text
        // leaves the flag false.
        checkHierarchyValue = Boolean.valueOf(modlval);
      }
      TableCellModel rowExpectedName = row.getCell(getExpectedNameIndex());
      TableCellModel rowExpectedSuperType = row.getCell(getExpectedSuperTypeIndex());
      
      // Rows whose name or supertype cell is null or empty are skipped and produce no bean.
      if (rowExpectedName.getData() != null && rowExpectedSuperType.getData() != null) {
          String expectedNameValue = rowExpectedName.getData().toString();
          String superTypeValue = rowExpectedSuperType.getData().toString();
          if(expectedNameValue.length() > 0 && superTypeValue.length() > 0) {
            _hierarchyBeans.add(HierarchyBean.newInstance(checkHierarchyValue, expectedNameValue, superTypeValue));
          }
      }
    }
  }

  @Override
  protected void build (final Node headNode) {
    TableModel table = getTableModel();
    // The whole table is stored as one string under the key from getTableKey and is handed to
    // load.
    String sTable = getStringStoreValue(getTableKey());
    table.load(sTable);
    initHierarchyBeans(table);

    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected abstract int getCheckHierarchyIndex ();

  protected abstract int getExpectedNameIndex ();
  
  protected abstract int getExpectedSuperTypeIndex();

  protected abstract String getTableKey ();

  protected boolean hasCheckHierarchyHeader () {
    return true;
  }

  static class HierarchyBean {

    private boolean _checkHierarchy = true;
    private Pattern _expectedNames = null;
    private String _expectedSuperType = "";

    public Pattern getExpectedNames () {
      return _expectedNames;
    }

    public String getExpectedSuperType () {
      return _expectedSuperType;
    }

    public boolean isCheckHierarchy () {
      return _checkHierarchy;
    }

    public void setCheckHierarchy (final boolean bCheckHierarchy) {
      _checkHierarchy = bCheckHierarchy;
    }
    
    public void setExpectedNames (final Pattern expectedNames) {
      _expectedNames = expectedNames;
    }

    public void setExpectedSuperType (final String extendsClassList) {
      _expectedSuperType = extendsClassList;
    }

    public static HierarchyBean newInstance (final boolean bCheckHierarchy, final String sExpectedNames, final String sExpectedSuperType) {
      HierarchyBean extendBean = new HierarchyBean();
      extendBean.setCheckHierarchy(bCheckHierarchy);
      // Pattern.compile throws PatternSyntaxException for a bad regex, and that exception
      // propagates out of build.
      extendBean.setExpectedNames(Pattern.compile(sExpectedNames));
      extendBean.setExpectedSuperType(sExpectedSuperType);
      return extendBean;
    }

  }

}
