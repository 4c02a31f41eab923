/*
 * Base for rules that flag method invocations matching a stored table of rows, each pairing a
 * declaring-type pattern with a method-name pattern. build loads the CHECKED_METHODS table into
 * two lists aligned by row. It then installs the subclass's checker from getChecker, with a
 * single-error display. isCheckedInvocation tests a call against the table and makeError records a
 * hit, for a subclass checker to use; cleanup empties the lists.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for privileged code related rules
 *
 */
public abstract class AbstractPrivilegedCodeRule extends LicensedJavaParameterizedRule {

  // properties //////////////////////////////////////////////////////////////

  /** Head node type: method invocation. */
  private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_INVOCATION};
  /**
   * Key of the stored two-column table of type and method patterns.
   */
  public static final String CHECKED_METHODS = "CHECKED_METHODS";
  public static final String TYPE = "TYPE";
  public static final String METHOD = "METHOD";
  public static final String SEPARATOR = ";";

  // attributes /////////////////////////////////////////////////////////////

  /** List of type regular expressions. */
  private List<String> _typeList;
  /** List of method name regular expressions. */
  private List<String> _methodList;
  private TableModel _tableModel;
  // initialization //////////////////////////////////////////////////////////

  /**
   * Initialization.
   */
  protected AbstractPrivilegedCodeRule(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Package-private and abstract, so only classes in this package can implement it.
   */
  abstract IJavaNodeChecker getChecker();

  @Override
  protected void build(final Node head_node) {
    this._tableModel = new TableModel(new TableColumnModel[]{new TableColumnTextModel(),
                                                             new TableColumnTextModel()});
    // Column 0 holds type patterns and column 1 method patterns. Both lists come from the same
    // table, so index i in each belongs to the same row, which isMatch relies on.
    this._tableModel.load(getStringStoreValue(CHECKED_METHODS));
    this._typeList = this._tableModel.getColumnAsList(0, true);
    this._methodList = this._tableModel.getColumnAsList(1, true);
    head_node.setNodeChecker(getChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected void cleanup() {
    // The lists are emptied rather than set to null; build replaces them on the next run.
    if (this._typeList != null) {
      this._typeList.clear();
    }
    if (this._methodList != null) {
      this._methodList.clear();
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  protected boolean isCheckedInvocation(IXMethodInvocation xmi) {
    IXMethodBinding ixmb = xmi.resolveMethodBinding();
    if (!isNullBinding(ixmb)) {
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      // The name comes from the resolved binding; an unresolved call returns false.
      String name = ixmb.getName();

      //match method name and declaring type at the same time
      if (isMatch(ixtb, name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * xmd is the method declaration given by the caller. Message 1 receives its name first, then the
   * invoked name, and the error is stored under the node attribute ERROR.
   */
  protected CheckType.CType makeError(Node nodeToCheck, IXMethodInvocation xmi, IXMethodDeclaration xmd) {
    IXSimpleName xsn = xmi.getName();
    String name = xsn.getIdentifier();
    String mName = xmd.getName().getIdentifier();
    JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, mName, name));
    nodeToCheck.setAttribute("ERROR", error);
    return ICheckerType.TRUE;
  }

  /**
   * Check if the type name match with the methodName, methodName was used as key value
   */
  protected boolean isMatch(IXTypeBinding ixtb, String name) {
    List<IXTypeBinding> hier = null;
    // For each row whose method pattern accepts the name, the row's type pattern is tried against
    // every type in the declaring type's hierarchy, and the first success returns true. For
    // example, with two rows whose method patterns both accept the name, the second row's type
    // pattern is tried only if the first row finds no type.
    for (int i = 0, size = this._methodList.size(); i < size; i++) {
      String methodRegExp = this._methodList.get(i);
      // try to match method name first
      if (isValidRegExp(methodRegExp, name, false)) {
        String typeRegExp = this._typeList.get(i);
        // The hierarchy is fetched lazily, once, on the first method-name match, and reused for
        // later rows.
        if (hier == null) {
          hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        }
        // check every type in the hierarchy
        for (Iterator<IXTypeBinding> iter = hier.iterator(); iter.hasNext();) {
          IXTypeBinding ixtb_0 = iter.next();
          String qn = ixtb_0.getQualifiedName2();
          // try to match type name
          if (isValidRegExp(typeRegExp, qn, false)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
