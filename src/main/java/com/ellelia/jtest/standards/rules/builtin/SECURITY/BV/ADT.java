/*
 * Flags variable declarations typed as java.sql.Date, java.sql.Time or java.util.Date, and calls
 * to System.currentTimeMillis, each kind switched on by its own stored setting. build reads the
 * settings and the safe list into fields, then installs DateTimeChecker and DateTimeError on the
 * head node. It must run before any check, because the checker reads _safeList. The checker
 * answers TRUE or FALSE for each head node. The error display then builds message 1, naming the
 * type and variable, for a declaration, or message 2 for a method invocation; cleanup drops the
 * safe list.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

public class ADT extends LicensedJavaParameterizedRule {

  // properties //////////////////////////////////////////////////////////////

  /** Head node types: two kinds of variable declaration and method invocation. */
  private static final int[] NODE_TYPES = new int[]{IXASTNode.SINGLE_VARIABLE_DECLARATION,
          IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.METHOD_INVOCATION};
  public static final String DATE_AND_TIME_OBJECT = Messages.ADT_Date_and_time_object;
  public static final String CURRENT_TIME_METHOD_INVOCATION = Messages.ADT_Current_time_method_invocation;
  public static final String SQL_DATE = "java.sql.Date";
  public static final String SQL_TIME = "java.sql.Time";
  public static final String UTIL_DATE = "java.util.Date";
  /**
   * Keys of the stored rule settings read in build.
   */
  public  static final String CHECK_SQL_TIME = "CHECK_SQL_TIME";
  public  static final String CHECK_SQL_DATE = "CHECK_SQL_DATE";
  public  static final String CHECK_UTIL_DATE = "CHECK_UTIL_DATE";
  public  static final String CHECK_SUB_CLASS = "CHECK_SUB_CLASS";
  public  static final String CHECK_CURRENT_MILLIS = "CHECK_CURRENT_MILLIS";
  public static final String SAFE_LIST = "SAFE_LIST";
  public static final boolean DEFAULT_CHECK_SQL_TIME = true;
  public static final boolean DEFAULT_CHECK_SQL_DATE = true;
  public static final boolean DEFAULT_CHECK_UTIL_DATE = true;
  public static final boolean DEFAULT_CHECK_SUB_CLASS = false;
  public static final boolean DEFAULT_CHECK_CURRENT_MILLIS = true;
  public static final String DEFAULT_SAFE_LIST = "";
  /**
   * Splits the SAFE_LIST setting into qualified type names.
   */
  public static final String SEPARATOR = ";";


  /**
   * Each of these flags is overwritten from the store in build, so the false start values only
   * hold before it runs.
   */
  private boolean _checkSqlTime = false;
  private boolean _checkSqlDate = false;
  private boolean _checkUtilDate = false;
  private boolean _checkSubClass = false;
  private boolean _checkCurrentMillis = false;
  /**
   * Null until build and again after cleanup; isDateTimeObject calls contains on it, so it needs
   * build first.
   */
  private List<String> _safeList = null;

  // initialization //////////////////////////////////////////////////////////

  public ADT(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // LicensedJavaParameterizedRule implementation //////////////////////////////

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new DateTimeChecker());
    head_node.setErrorDisplay(new DateTimeError());
    _checkSqlDate = getBooleanStoreValue(CHECK_SQL_DATE);
    _checkSqlTime = getBooleanStoreValue(CHECK_SQL_TIME);
    _checkUtilDate = getBooleanStoreValue(CHECK_UTIL_DATE);
    _checkSubClass = getBooleanStoreValue(CHECK_SUB_CLASS);
    _checkCurrentMillis = getBooleanStoreValue(CHECK_CURRENT_MILLIS);
    // Entries come from the stored string split on SEPARATOR and are compared against exact
    // qualified names.
    _safeList = new ListModel(SEPARATOR).load(getStringStoreValue(SAFE_LIST)).getList();
  }

  @Override
  protected void cleanup() {
    if (_safeList != null) {
      _safeList = null;
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  // inner classes ///////////////////////////////////////////////////////////

  private final class DateTimeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // The node type decides the cast. SINGLE_VARIABLE_DECLARATION and
      // VARIABLE_DECLARATION_FRAGMENT are variable declarations; anything else is the remaining
      // head type, METHOD_INVOCATION.
      if (((javanode.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) || (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT))) {
        //Check if variable is Date and time object
        if (isDateTimeObject((IXVariableDeclaration) javanode)) {
          return ICheckerType.TRUE;
        }
      }
      else {
        // The millis setting gates only the invocation branch; declarations are tested regardless
        // of it, through their per-type flags.
        if (_checkCurrentMillis && isCurrentTimeMillis((IXMethodInvocation) javanode)) {
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }

    private boolean isCurrentTimeMillis(IXMethodInvocation method) {
      // The name is compared before resolving the binding, so only currentTimeMillis calls pay for
      // resolution.
      if ("currentTimeMillis".equals(method.getName().toString())) {
        IXMethodBinding mb = method.resolveMethodBinding();
        if (!isNullBinding(mb)) {
          IXTypeBinding tb = mb.getDeclaringClass();
          // The declaring class must be exactly java.lang.System, so a currentTimeMillis method on
          // another type is not flagged.
          if (!isNullBinding(tb) && IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(tb.getQualifiedName())) {
            return true;
          }
        }
      }
      return false;
    }

    private boolean isDateTimeObject(final IXVariableDeclaration declaration) {
      // An unresolved variable binding is not reported.
      if (isNullBinding(declaration.resolveBinding())) {
        return false;
      }
      final IXTypeBinding varTypeBinding = declaration.resolveBinding().getType();
      //If we can't resolve the type error maybe encountered
      if (isNullBinding(varTypeBinding)) {
        return false;
      }
      //Variable is in safe list
      if (_safeList.contains(varTypeBinding.getQualifiedName())) {
        return false;
      }
      List<IXTypeBinding> superclassesAndSelf;
      // With sub-class checking on, the class hierarchy list of the declared type is compared;
      // otherwise only the declared type itself is. For example, a variable of a class extending
      // java.util.Date returns true with sub-class checking on when that list holds
      // java.util.Date, and false with it off.
      if (_checkSubClass) {
        superclassesAndSelf = varTypeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, true, false);
      }
      else {
        List<IXTypeBinding> tempList = new ArrayList<IXTypeBinding>();
        tempList.add(varTypeBinding);
        superclassesAndSelf = tempList;
      }
      // Returns at the first type that equals an enabled target name.
      for (IXTypeBinding tb : superclassesAndSelf) {
        String compareName = tb.getQualifiedName();
        if (_checkSqlDate && SQL_DATE.equals(compareName)) {
          return true;
        }
        if (_checkSqlTime && SQL_TIME.equals(compareName)) {
          return true;
        }
        if (_checkUtilDate && UTIL_DATE.equals(compareName)) {
          return true;
        }
      }
      return false;
    }
  }

  private final class DateTimeError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
                                       final Node<IXASTNode, IXCompilationUnit> node) {
      // The node reported is the Node's current Java node; the javanodes list is not read.
      IXASTNode errorNode = node.getCurrentJavaNode();
      JtestError error = null;
      if (((errorNode.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) || (errorNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT))) {
        IXVariableDeclaration variableDeclaration = (IXVariableDeclaration) errorNode;
        IXVariableBinding ixvb = variableDeclaration.resolveBinding();
        // A declaration whose binding does not resolve leaves error null.
        if (!isNullBinding(ixvb)) {
          String typeName = ixvb.getType().getName2();
          IXSimpleName xsn = variableDeclaration.getName();
          String varName = xsn.getIdentifier();
          // The position is the variable's name, not the whole declaration.
          error = new JtestError(getPosition(xsn), getErrorMessage(1, typeName, varName));
        }
      }
      else {
        // Any other head node is the method invocation, reported over its whole extent with no
        // message arguments.
        error = new JtestError(getPosition(errorNode), getErrorMessage(2));
      }
      return toJtestErrorArray(error);
    }
  }
}
