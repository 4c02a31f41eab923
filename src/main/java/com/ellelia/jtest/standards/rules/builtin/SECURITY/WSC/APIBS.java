/*
 * Reports calls to configured methods on configured types. build parses the CHECKED_METHODS store
 * string as a two-column text table, makes the first column the type list and the second the
 * method list, and installs MethodChecker with the default error display. For each method
 * invocation, MethodUtil.isCheckedMethod matches the call against those two arrays. On a match,
 * the checker stores one error on the node under ERRORS, with a message naming the receiver and
 * the method.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.MethodUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule checker for APIBS rules.
 */
public class APIBS extends LicensedJavaParameterizedRule implements IJtestLogger {

  /**
   * Set only by build, from column 0 (types) and column 1 (methods) of the same table.
   */
  private String[] _checkedTypes = null;
  private String[] _checkedMethods = null;
  private TableModel _tableModel = null;

  private static final String LANG_CLASS = "java.lang.Class"; //$NON-NLS-1$
  public static final String CHECKED_METHODS = "CHECKED_METHODS"; //$NON-NLS-1$

  
  public static final String SEPARATOR = ";"; //$NON-NLS-1$
  /**
   * TYPE and METHOD are parallel, so entry i of one pairs with entry i of the other. For example,
   * index 13 pairs java.lang.Class with forName, and index 19 pairs java.sql.DriverManager with
   * getConnection. Both hold 31 entries, so an entry added to one needs a matching entry at the
   * same index in the other.
   */
  public final static String TYPE[] = {
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    LANG_CLASS,
    "java.lang.ClassLoader", //$NON-NLS-1$
    "java.lang.ClassLoader", //$NON-NLS-1$
    "java.lang.Thread", //$NON-NLS-1$
    LANG_CLASS,
    "java.lang.Package", //$NON-NLS-1$
    "java.lang.Runtime", //$NON-NLS-1$
    "java.lang.Runtime", //$NON-NLS-1$
    IJavaCommonTypeNames.JAVA_LANG_SYSTEM,
    IJavaCommonTypeNames.JAVA_LANG_SYSTEM,
    "java.sql.DriverManager", //$NON-NLS-1$
    "java.sql.DriverManager", //$NON-NLS-1$
    "java.sql.DriverManager", //$NON-NLS-1$
    "java.util.ResourceBundle", //$NON-NLS-1$
    LANG_CLASS,
    "java.lang.reflect.Constructor", //$NON-NLS-1$
    "java.lang.reflect.Field", //$NON-NLS-1$
    "java.lang.reflect.Field", //$NON-NLS-1$
    "java.lang.reflect.Method", //$NON-NLS-1$
    "java.util.concurrent.atomic.AtomicIntegerFieldUpdater", //$NON-NLS-1$
    "java.util.concurrent.atomic.AtomicLongFieldUpdater", //$NON-NLS-1$
    "java.util.concurrent.atomic.AtomicReferenceFieldUpdater" //$NON-NLS-1$
       
  };

  /**
   * The order follows TYPE, so a repeated name such as newInstance, load or newUpdater appears
   * once for each type it is paired with.
   */
  public final static String METHOD[] = {
    "newInstance",  //$NON-NLS-1$
    "getClassLoader",  //$NON-NLS-1$
    "getClasses",  //$NON-NLS-1$
    "getField[s]*",  //$NON-NLS-1$
    "getMethod[s]*",  //$NON-NLS-1$
    "getConstructor[s]*",  //$NON-NLS-1$
    "getDeclaredClasses", //$NON-NLS-1$
    "getDeclaredField[s]*", //$NON-NLS-1$
    "getDeclaredMethod[s]*", //$NON-NLS-1$
    "getDeclaredConstructor[s]*", //$NON-NLS-1$
    "getParent", //$NON-NLS-1$
    "getSystemClassLoader", //$NON-NLS-1$
    "getContextClassLoader", //$NON-NLS-1$
    "forName", //$NON-NLS-1$
    "getPackage[s]*", //$NON-NLS-1$
    "load", //$NON-NLS-1$
    "loadLibrary", //$NON-NLS-1$
    "load", //$NON-NLS-1$
    "loadLibrary", //$NON-NLS-1$
    "getConnection", //$NON-NLS-1$
    "getDriver[s]*", //$NON-NLS-1$
    "deregisterDriver", //$NON-NLS-1$
    "getBundle", //$NON-NLS-1$
    "newInstance", //$NON-NLS-1$
    "newInstance", //$NON-NLS-1$
    "get*", //$NON-NLS-1$
    "set*", //$NON-NLS-1$
    "invoke", //$NON-NLS-1$
    "newUpdater",  //$NON-NLS-1$
    "newUpdater",  //$NON-NLS-1$
    "newUpdater"  //$NON-NLS-1$

  };

  /**
   * This class implements node checker for APIBS rule.
   */
  private final class MethodChecker implements IJavaNodeChecker {

    /**
     * {@inheritDoc}
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The head node types are only method invocations, so this cast always holds.
      IXMethodInvocation mInv = (IXMethodInvocation)javanode;
      IXExpression caller = mInv.getExpression();
      List<JtestError> errors = new ArrayList<JtestError>();

      // The arrays are empty when populateArray received a null column; the matching itself is
      // done by MethodUtil.
      if(MethodUtil.isCheckedMethod(mInv, _checkedTypes, _checkedMethods)) {

        // The receiver expression's text goes into the message, giving for example
        // "cls.getMethods()". An unqualified call has no receiver expression, so the message
        // shows it as "this.name()".
        Object receiver = (caller == null) ? "this" : caller; //$NON-NLS-1$
        // The receiver joins the message through string concatenation, so its text form is shown.
        // The single error is positioned on the method name rather than on the whole call.
        errors.add(new JtestError(getPosition(mInv.getName()), getErrorMessage(1, receiver+"."+ mInv.getName().getIdentifier()+"()")));   //$NON-NLS-1$
        // The error list goes on the node under ERRORS, and returning TRUE marks the call as
        // reported.
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      } else {
            return ICheckerType.FALSE;
      }
    }
  }

  /**
   * Creates the APIBS rule checker.
   * @param ruleTemplate Object representing configuration of APIBS rule.
   */

  public APIBS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    // There are two text columns: column 0 holds type names and column 1 method names, the same
    // order later passed to isCheckedMethod.
    _tableModel = new TableModel(new TableColumnModel[]{new TableColumnTextModel(), new TableColumnTextModel()});
    _tableModel.load(getStringStoreValue(CHECKED_METHODS));
    _checkedTypes = populateArray(_tableModel.getColumnAsList(0, false));
    _checkedMethods = populateArray(_tableModel.getColumnAsList(1, false));
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // method invocation node type
    return new int[] { IXASTNode.METHOD_INVOCATION };
  }
  
  /**
   * Copies a column into a new array and trims each entry, so " java.lang.Class " becomes
   * "java.lang.Class". A null list logs a warning and yields an empty array, so matching then has
   * nothing to compare against.
   */
  private static String[] populateArray(List<String> list) {
    if (list == null) {
      StaticLogger.warnTrace("Got null list to populate!"); //$NON-NLS-1$
      return new String[0];
    }
    String[] array = new String[list.size()];
    for (int i = 0; i < array.length; i++) {
       array[i] = list.get(i).trim(); 
    }
    return array;
  }
}
