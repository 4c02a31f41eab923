package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlockStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * <b>ID</b>: CEL <br>
 * <b>Description</b>: <br>
 * The rule reports method calls in a loop condition unless the arguments of the call are updated by the loop body or the
 * update expressions, or unless the method is called on a variable that is modified in the loop body, whose type is
 * allowed by the rule configuration, or that is used with an allowed method in the loop body.
 * </p>
 *
 * <b>Rule options</b>:
 * <ol>
 * <li>APIs: Contains a list of APIs that are allowed in the loop statement.</li>
 * <li>Types: Contains a list of types that are allowed in the loop statement.</li>
 * </ol>
 */
public class CEL extends AbstractParameterizedRule {

  /* loop statement node types */
  public static final int[] HEAD_NODES = new int[] { IXASTNode.DO_STATEMENT, IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT };
  public static final String TYPE_TAB = "TYPE_TAB"; // allowed types list
  public static final String METHOD_TAB = "METHOD_TAB"; // allowed methods list
  public static final String IGNORE_CLASS_SEPARATOR = ";"; // delimiter for list
  public static final String IGNORE_CLASSES = "IGNORE_CLASSES"; // allowed types list string.
  public static final String IGNORE_LIST = "IGNORE_LIST"; // allowed methods list string.

  /**
   * This is compared by exact string in isAllowedMethods. A related-methods list holding only this
   * value allows the key method with no matching access in the loop body.
   */
  private static final String ANY_METHOD = "^.*$";

  /**
   * These are regexps separated by IGNORE_CLASS_SEPARATOR. isAllowedType matches each one against
   * the erased qualified names of the variable's type and its supertypes.
   */
  public static final String DEFAULT_IGNORE_CLASS = "^java.util.Enumeration$" + IGNORE_CLASS_SEPARATOR +
                                                    "^java.util.Iterator$" + IGNORE_CLASS_SEPARATOR +
                                                    "^java.sql.ResultSet$" + IGNORE_CLASS_SEPARATOR +
                                                    "^java.util.StringTokenizer$";

  public static final String IGNORE_VAL2_1_DEFAULT = ANY_METHOD;
  public static final String IGNORE_KEY2_DEFAULT = "^java.lang.System.*#currentTimeMillis$";
  public static final String IGNORE_VAL1_3_DEFAULT = "^java.util.*#pop$";
  public static final String IGNORE_VAL1_2_DEFAULT = "^java.util.*#remove$";
  public static final String IGNORE_VAL1_1_DEFAULT = "^java.util.*#get*$";
  public static final String IGNORE_KEY1_DEFAULT = "^java.util.*#isEmpty$";

  /**
   * Allowed types list (fully qualified name with regexp).
   */
  private final Set<String> _allowedTypes = new HashSet<String>();
  /**
   * map: key - allowed method definition (regexp), value - list of regexps of the related method definitions.
   */
  private Map<String, List<String>> _allowedMethods = null;

  /**
   * @param ruleTemplate a rule created by a rule factory.
   */
  public CEL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // This is cleared before reloading so a rebuild with new options keeps no types from the
    // previous configuration.
    _allowedTypes.clear();
    _allowedTypes.addAll(new ListModel(IGNORE_CLASS_SEPARATOR).load(getStringStoreValue(IGNORE_CLASSES)).getList());
    // Each key is a method regexp in Type#method form. Its value lists regexps for related calls
    // that must appear in the loop body on the same variable.
    _allowedMethods = new DuoListModel().load(getStringStoreValue(IGNORE_LIST)).getMap();
    head_node.setNodeChecker(new LoopChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected final void cleanup() {
    _allowedTypes.clear();
    _allowedMethods.clear();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Checker
   */
  private final class LoopChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXBlockStatement blockStmt = (IXBlockStatement) javanode;

      IXStatement body = RulesUtil.getBody(blockStmt);
      // Without a body nothing shows a receiver changing, and the loop is not reported.
      if (body == null) {
        return ICheckerType.FALSE;
      }
      /* simple names and method accesses */
      List<IXASTNode> references = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME, -122 });
      List<IXExpression> updaters = null;
      int loopType = -1;
      int nType = blockStmt.getNodeType();

      /* loop control statement type, used for the error message */
      if (nType == IXASTNode.FOR_STATEMENT) {
        loopType = 1;
        IXForStatement forStmt = (IXForStatement) blockStmt;
        updaters = forStmt.updaters();
        for (Iterator<IXExpression> it = updaters.iterator(); it.hasNext();) {
          IXExpression updater = it.next();
          List<IXSimpleName> _simpleNames = updater.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
          references.addAll(_simpleNames);
        }
      } else if (nType == IXASTNode.WHILE_STATEMENT) {
        loopType = 2;
      } else if (nType == IXASTNode.DO_STATEMENT) {
        loopType = 3;
      }

      Set<IXVariableBinding> modifiedVarBinds = new HashSet<IXVariableBinding>();
      List<IXMethodAccess> methodAccesses = new ArrayList<IXMethodAccess>();
      for (Iterator<IXASTNode> it = references.iterator(); it.hasNext();) {
        IXASTNode n = it.next();

        int nodeType = n.getNodeType();
        if (nodeType == IXASTNode.SIMPLE_NAME) {
          IXSimpleName simpleName = (IXSimpleName) n;
          // Both direct writes and other write access count. A variable that is only read is not
          // added.
          if (XDomUtil.isVariableWriteAccess(simpleName) || XDomUtil.isOtherWriteAccess(simpleName)) {
            IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
            if (!isNullBinding(varBind)) {
              modifiedVarBinds.add(varBind);
            }
          }
        } else if (nodeType == -122) {
          methodAccesses.add((IXMethodAccess) n);
        }
      }

      /* Retrieve the condition for the loop */
      IXExpression condition = RulesUtil.getCondition(blockStmt);
      // Without a condition there is no call to report.
      if (condition == null) {
        return ICheckerType.FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      /* method invocations */
      List<IXMethodInvocation> methInvs = condition.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      for (Iterator<IXMethodInvocation> iterator = methInvs.iterator(); iterator.hasNext();) {
        IXMethodInvocation methInv = iterator.next();

        /* Skip methods which arguments may be affected via <loop body> or <update expression> */
        if (!isMethodConstant(blockStmt, methInv, updaters)) {
          continue;
        }
        /* Skip getNext and hasNext calls */
        if (isGetOrHasNext(methInv)) {
          continue;
        }

        IXMethodAccess methAcc = methInv.getMethodAccess();
        if (methAcc == null) {
          continue;
        }
        // Every method access within this call's access is examined, so each receiver in a chain
        // gets its own chance to be allowed.
        List<IXMethodAccess> methodAccesses0 = methAcc.findNodes(new int[] { -122 });
        /* the call is allowed if any of the method accesses it contains is allowed */
        boolean foundAllowed = false;
        for (Iterator<IXMethodAccess> methAccIterator = methodAccesses0.iterator(); methAccIterator.hasNext();) {
          IXMethodAccess methAcc0 = methAccIterator.next();
          IXExpression expr = methAcc0.getExpression();
          // An unqualified call has no receiver and cannot be allowed this way. If no access in
          // the call is allowed, the call is reported.
          if (expr == null) {
            continue;
          }

          IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
          IXTypeBinding tbind = RulesUtil.getTypeBinding(expr);
          // A receiver with neither a variable nor a type binding cannot be judged and is passed
          // over.
          if (isNullBinding(varBind) && isNullBinding(tbind)) {
            continue;
          }

          // if loop variable is modified in the body or among allowed types - then we do not consider it as an error
          // if methAcc0 is used together with an allowed method access in the loop body
          // (e.g. on the same variable) then it is not considered as an error as well.
          if (((!isNullBinding(varBind) && (modifiedVarBinds.contains(varBind) || isAllowedType(varBind))) || isAllowedMethods(methAcc0, methodAccesses))) {
            foundAllowed = true;
            break;
          }
        }
        if (!foundAllowed && loopType != -1) {
          IXSimpleName simpleName = methInv.getName();
          JtestError error = new JtestError(getPosition(simpleName), getErrorMessage(loopType));
          errors.add(error);
        }
      }

      if (!errors.isEmpty()) {
        // All findings for one loop are stored together. TRUE is returned only when at least one
        // call was reported.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Get list of allowed methods associated with key (fully defined method) taken as regexp.<br>
     * Note: first found
     * @param sQN fully defined key.
     * @return list of regexps associated with the first matching key, or an empty list.
     */
    private List<String> getAllowedMethod(String sQN) {
      // The first key whose regexp matches wins. When several keys match, the order of the map's
      // entries decides which list is used.
      final Set<Map.Entry<String, List<String>>> entrySet = _allowedMethods.entrySet();
      for (Iterator<Map.Entry<String, List<String>>> iterator = entrySet.iterator(); iterator.hasNext();) {
        Map.Entry<String, List<String>> entry = iterator.next();
        String sKey = entry.getKey();
        if (isValidRegExp(sKey, sQN, false)) {
          return entry.getValue();
        }
      }
      // A fresh empty list means no related methods, so isAllowedMethods returns false.
      return new ArrayList<String>();
    }

    /**
     * Create a method definition.
     * @param methAcc method access on a variable.
     * @return method definition (<b>Bar#bar</b>), where Bar is the qualified name of the variable type and bar is the method name,
     *         or null.
     */
    private String toMethodDefinition(IXMethodAccess methAcc) {
      final IXSimpleName maSimpleName = methAcc.getName();
      // Only a method access whose receiver is a single simple name bound to a variable yields a
      // definition. Anything else gives null.
      if (!maSimpleName.isMethod()) {
        return null;
      }
      final IXExpression expr = methAcc.getExpression();
      if (expr==null || expr.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return null;
      }
      IXSimpleName simpleName = (IXSimpleName) expr;
      if (!simpleName.isVariable()) {
        return null;
      }
      IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
      if (!isNullBinding(varBind)) {
        IXTypeBinding typeBind = varBind.getType();
        // This is built from the variable's declared type, not from the method's declaring class,
        // so related-method regexps must name the receiver's type.
        String sMethDef = new StringBuilder(String.valueOf(typeBind.getQualifiedName2())).append('#').append(maSimpleName.getIdentifier()).toString();
        return sMethDef;
      }
      return null;
    }

    /**
     * Check whether the current method access is associated with an allowed method access in the loop body.
     * @param methAcc current method access.
     * @param methodAccesses the list of all method accesses found in the loop body.
     * @return true if found and false otherwise.
     */
    private boolean isAllowedMethods(IXMethodAccess methAcc, List<IXMethodAccess> methodAccesses) {
      final IXExpression expr = methAcc.getExpression();
      IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
      IXTypeBinding typeBind = RulesUtil.getTypeBinding(expr);

      if (isNullBinding(varBind) && isNullBinding(typeBind)) {
        return false;
      }
      final IXSimpleName simpleName = methAcc.getName();
      IXBinding bind = simpleName.resolveBinding();
      if (isNullBinding(bind)) {
        return false;
      }
      // method binding kind
      if (bind.getKind() != IXBinding.METHOD) {
        return false;
      }
      final IXMethodBinding methBind = (IXMethodBinding) bind;
      // The key uses the class that declares the method, which can differ from the receiver's
      // type. For example, isEmpty() on a java.util.Stack is declared in java.util.Vector.
      final String sQN = methBind.getDeclaringClass().getQualifiedName2();
      final String sMethName = simpleName.getIdentifier();
      final List<String> values = getAllowedMethod(new StringBuilder(String.valueOf(sQN)).append('#').append(sMethName).toString());
      // A list holding only ^.*$ allows the call outright, static calls included. In a longer
      // list, ^.*$ is just one regexp, and it still needs a matching access in the body.
      if (values.size() == 1) { // check on full substitution
        String anyMethod = ANY_METHOD;
        String value = values.get(0);
        if (anyMethod.equals(value)) {
          return true;
        }
      }

      for (final String sValue : values) {

        for (Iterator<IXMethodAccess> it = methodAccesses.iterator(); it.hasNext();) {
          IXMethodAccess methodAcc0 = it.next(); // method access
          IXExpression expr0 = methodAcc0.getExpression();
          if (expr0 == null) {
            continue;
          }
          IXVariableBinding varBind0 = RulesUtil.getVariableBinding(expr0); // variable binding
          // Related accesses must be on the same variable. A receiver with only a type binding
          // leaves varBind null, so it can pass only through the shortcut above.
          if (!isNullBinding(varBind0) && varBind0.equals(varBind)) {
            String sMethDef = toMethodDefinition(methodAcc0);
            if (sMethDef != null && isValidRegExp(sValue, sMethDef, false)) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Greedy. Check whether the type of loop control variable is allowed.
     * @param varBind the variable binding.
     * @return true if some element in hierarchy array contains in the list. False otherwise.
     */
    private boolean isAllowedType(IXVariableBinding varBind) {
      // The type is erased so a parameterized type such as Iterator<String> matches a pattern
      // written for the raw name.
      IXTypeBinding typeBind = varBind.getType().getErasure();

      // gets hierarchy type itself and super types
      List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, new String[] { IJavaCommonTypeNames.JAVA_LANG_OBJECT }, true, true);

      final String[] holder = new String[hier.size()];
      for (int index = 0; index < holder.length; index++) {
        holder[index] = hier.get(index).getErasure().getQualifiedName2();
      }

      for (String sQN : holder) {
        for (Iterator<String> it = _allowedTypes.iterator(); it.hasNext();) {
          String sAllowedType = it.next();
          if (isValidRegExp(sAllowedType, sQN, false)) {
            return true;
          }
        }
      }
      return false;
    }

    // getNext and hasNext calls are ignored
    private boolean isGetOrHasNext(IXMethodInvocation methInv) {
      if (methInv != null) {
        String sName = methInv.getName().getIdentifier();
        if ("getNext".equals(sName) || "hasNext".equals(sName)) return true;
      }
      return false;
    }

    /**
     * Check whether the arguments of methInv never update in the loop body (in case if updaters specified then also
     * ignore arguments which affected via updaters).
     * 
     * @param blockStmt the loop statement whose body is searched for written variables.
     * @param methInv method invocation.
     * @param updaters list of <i>update components</i> or <b>null</b>.
     * @return true if none of arguments affected by body or updater expressions, False otherwise.
     */
    private boolean isMethodConstant(IXBlockStatement blockStmt, IXMethodInvocation methInv, List<IXExpression> updaters) {

      // This collects every variable that may change between iterations. One argument name found
      // in it makes the call non-constant.
      Set<IXVariableBinding> updaterVarBinds = new HashSet<IXVariableBinding>();

      /* Get variables used in update components */
      if (updaters != null) {
        for (Iterator<IXExpression> it = updaters.iterator(); it.hasNext();) {
          IXExpression updater = it.next();
          IXExpression updaterTarget = updater;
          // assignment: only the left hand side is updated
          if (updater.getNodeType() == IXASTNode.ASSIGNMENT) {
            IXAssignment assignment = (IXAssignment) updater;
            updaterTarget = assignment.getLeftHandSide();
          }

          // Any other updater form, such as i++ or a call, contributes every simple name it
          // contains.
          List<IXSimpleName> simpleNames = updaterTarget.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
          for (Iterator<IXSimpleName> it2 = simpleNames.iterator(); it2.hasNext();) {
            IXSimpleName simpleName = it2.next();
            IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
            if (!isNullBinding(varBind)) {
              updaterVarBinds.add(varBind);
            }
          }
        }
      }

      IXStatement body = blockStmt.getControlStatementBody();
      if (body != null) {
        List<IXSimpleName> simpleNames = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
        for (Iterator<IXSimpleName> it2 = simpleNames.iterator(); it2.hasNext();) {
          IXSimpleName simpleName = it2.next();
          if (XDomUtil.isVariableWriteAccess(simpleName)) {
            IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
            if (!isNullBinding(varBind)) {
              updaterVarBinds.add(varBind);
            }
          }
        }
      }

      List<IXExpression> arguments = methInv.arguments();
      for (Iterator<IXExpression> it = arguments.iterator(); it.hasNext();) {
        IXExpression argument = it.next();
        // Names nested anywhere in an argument count, so list.get(i + 1) depends on i.
        List<IXSimpleName> simpleNames = argument.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
        for (Iterator<IXSimpleName> it2 = simpleNames.iterator(); it2.hasNext();) {
          IXSimpleName simpleName = it2.next();
          IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
          if (!isNullBinding(varBind) && updaterVarBinds.contains(varBind)) {
            return false;
          }
        }
      }

      // A call with no arguments is always constant.
      return true; // none of updaters modify an argument
    }
  }
}
