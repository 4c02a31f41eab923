/*
 * Flags calls to methods listed in the configurable CHECKED_METHODS table. build parses the stored
 * option string into a two-column TableModel and copies its columns, trimmed, into _checkedTypes
 * and _checkedMethods. Each method invocation is then matched against those arrays by
 * MethodUtil.isCheckedMethod. A match records an error on the invoked name. cleanup nulls the
 * arrays, so build must run again before further checks.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.MethodUtil;

import java.util.List;

/**
 * 
 * <code>AvoidReflectionMethods</code>
 * <blockquote> Avoid explicit usage of Java reflection methods, because it is
 * hard to verify the logic of reflective code. </blockquote>
 * 
 */
public class ARM extends AbstractParameterizedRule {
  public ARM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // method invocations
  private final static int[] HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION };
  public static final String CHECKED_METHODS = "CHECKED_METHODS";

  public static final String SEPARATOR = ";";

  /**
   * Filled by build from table columns 0 and 1 respectively, and null before build or after
   * cleanup.
   */
  protected String[] _checkedTypes = null;
  protected String[] _checkedMethods = null;

  @Override
  public void cleanup() {
    _checkedTypes = null;
    _checkedMethods = null;
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ReflectionChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

    // Both columns have empty header text and serve only to give the table its two-column shape
    // for loading.
    TableColumnTextModel expectedName = new TableColumnTextModel("", null);
    TableColumnTextModel expectedSuperTypeName = new TableColumnTextModel("", null);
    TableModel table = new TableModel(new TableColumnModel[] { expectedName, expectedSuperTypeName });
    // The stored option string supplies the table rows, so an unchanged option yields the same
    // arrays on every build.
    table.load(getStringStoreValue(CHECKED_METHODS));
    _checkedTypes = populateArray(table.getColumnAsList(0, true));
    _checkedMethods = populateArray(table.getColumnAsList(1, true));
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  @SuppressWarnings("unchecked")
  private final class ReflectionChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      // Matching is delegated entirely to MethodUtil with the two configured arrays.
      if (!MethodUtil.isCheckedMethod(methInv, _checkedTypes, _checkedMethods)) {
        return FALSE;
      }

      IXSimpleName name = methInv.getName();
      // The invoked method's simple identifier is passed as message argument 1, and the error is
      // placed on that name.
      JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
      node.setAttribute("ERROR", error);
      return TRUE;
    }
  }

  /**
   * Copies a column into an array and trims surrounding whitespace from each entry, so " forName "
   * is stored as "forName".
   */
  private static String[] populateArray(List<String> list) {
    int size = list.size();
    String[] array = new String[size];
    for (int i = 0; i < size; i++) {
      array[i] = list.get(i).trim();
    }
    return array;
  }
}
