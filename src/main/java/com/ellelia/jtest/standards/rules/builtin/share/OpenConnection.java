package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.ArrayList;
import java.util.List;

public abstract class OpenConnection extends AbstractParameterizedRule {

  /**
   * Guards creation of the shared cache so that concurrent rule runs store exactly one instance
   * under the global attribute.
   */
  private static final Object LOCK_OBJ = new Object();
  private static final String OPEN_CLOSE_CACHE = "OPEN_CLOSE_CACHE";
  private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

  private static final String OPEN_CLOSE = "OPEN_CLOSE";

  protected static final String OPEN = "OPEN";
  protected static final String CLOSE = "CLOSE";
  protected static final String NEITHER = "NEITHER";

  public static final String MAX_LEVEL = "MAX_LEVEL";
  public static final int DEFAULT_MAX_LEVEL = 1;

  public static final String ADDITIONAL_OPEN_METHODS = "ADDITIONAL_OPEN_METHODS";
  public static final String ADDITIONAL_CLOSE_METHODS = "ADDITIONAL_CLOSE_METHODS";

  private static final Integer DEPTH_ONE = Integer.valueOf(1);

  protected static final String SEPARATOR = ";";

  private int _maxLevel;

  private MethodInfo[] _additionalOpenMethods;
  private MethodInfo[] _additionalCloseMethods;

  protected OpenConnection(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public void cleanup() {
    // After cleanup the additional-method arrays are null, so isAdditionalOpenMethod and
    // isAdditionalCloseMethod work only between build and cleanup.
    _additionalOpenMethods = null;
    _additionalCloseMethods = null;
  }

  /**
   * The cache is global, so every OpenConnection subclass and instance reads and fills the same
   * results.
   */
  public AbstractResultsCache getCache() {
    AbstractResultsCache cache = null;

    synchronized (LOCK_OBJ) {
      cache = (AbstractResultsCache) Node.getGlobalAttribute(OPEN_CLOSE_CACHE);

      if (cache == null) {
        cache = new OpenConnectionCache();
        Node.setGlobalAttribute(OPEN_CLOSE_CACHE, cache);
      }
    }
    return cache;
  }

  // subclass responsibility
  protected abstract boolean ignoreMethodInvocation();

  /**
   * @param type
   *          of the object on which a method is being invoked
   * @return true if we care that the method is invoked on objects
   *         of the given type
   */
  protected abstract boolean isValidType(IXTypeBinding type);

  /**
   *
   * @param methodBinding
   *          of the method being checked
   * @return "OPEN", "CLOSE", or "NEITHER" for what the given method
   *         does with respect to the connection.
   */
  protected abstract String isValidMethod(IXMethodBinding methodBinding);

  protected abstract String getDefaultAdditionalOpenMethod();

  protected abstract String getDefaultAdditionalCloseMethod();

  /**
   * @return a TypeSet of valid super types
   */
  protected abstract IXTypeBinding.TypeSet getValidSuperType();


  protected abstract IXSimpleName getValidMethodClass(IXMethodInvocation methInv);

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }


  protected void build(Node headNode) {
    TableColumnTextModel expectedOpenClassName = new TableColumnTextModel("", null); //$NON-NLS-1$
    TableColumnTextModel expectedOpenMethodName = new TableColumnTextModel("", null); //$NON-NLS-1$
    TableModel tableOpenMethods = new TableModel(new TableColumnModel[] {expectedOpenClassName, expectedOpenMethodName});
    // Each table row pairs a class-name pattern with a method-name pattern. These arrays must be
    // filled before the checker set below runs.
    _additionalOpenMethods = getAdditionalMethodsFromParameters(tableOpenMethods.load(getStringStoreValue(ADDITIONAL_OPEN_METHODS)));

    TableColumnTextModel expectedCloseClassName = new TableColumnTextModel("", null); //$NON-NLS-1$
    TableColumnTextModel expectedCloseMethodName = new TableColumnTextModel("", null); //$NON-NLS-1$
    TableModel tableCloseMethods = new TableModel(new TableColumnModel[] {expectedCloseClassName, expectedCloseMethodName});
    _additionalCloseMethods = getAdditionalMethodsFromParameters(tableCloseMethods.load(getStringStoreValue(ADDITIONAL_CLOSE_METHODS)));

    // Bounds how deep indirectCheckMethod follows calls into method bodies.
    _maxLevel = getIntStoreValue(MAX_LEVEL);

    headNode.setNodeChecker(new OpenCloseChecker());

    headNode.setErrorDisplay(new OpenCloseError());
  }

  // Collect up all the method and super method invocations
  private static class Visitor extends XASTVisitor {

    private final List<IXASTNode> _mv = new ArrayList<IXASTNode>();

    Visitor() {
    }

    final IXASTNode[] getMv() {
      return _mv.toArray(new IXASTNode[_mv.size()]);
    }

    private void addMv(IXASTNode mv) {
      _mv.add(mv);
    }

    /**
     * Returning true keeps the visit going into children, so invocations nested in arguments or
     * inner blocks are collected too.
     */
    public boolean visit(IXMethodInvocation node) {
      addMv(node);
      return true;
    }

    public boolean visit(IXSuperMethodInvocation node) {
      addMv(node);
      return true;
    }
  }


  // see if this method contains a call to open or close the connection, or if this calls a method that does
  // (a method invocation or a super method invocation)
  String indirectCheckMethod(IXASTNode mv, int level) {
    // Only plain and super method invocations can be followed; any other node ends the search.
    if (mv == null || ((mv.getNodeType() != IXASTNode.METHOD_INVOCATION) && (mv.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION))) {
      return NEITHER;
    }

    // If we've been with the same object more than _maxLevel levels down we stop and say we're not interested
    if (level > _maxLevel) {
      // With a max level of 1, check() enters at level 1, so the callee body is scanned. Calls
      // found there are looked up at level 2 and stop here.
      return NEITHER;
    }

    IXMethodBinding mb = null;

    if (mv.getNodeType() == IXASTNode.METHOD_INVOCATION) {
      IXMethodInvocation m = (IXMethodInvocation) mv;
      mb = m.resolveMethodBinding();
    } else if (mv.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
      IXSuperMethodInvocation sm = (IXSuperMethodInvocation) mv;
      mb = sm.resolveMethodBinding();
    }

    if (isNullBinding(mb)) {
      return NEITHER;
    }

    IXTypeBinding tb = mb.getDeclaringClass();
    if (isNullBinding(tb)) {
      return NEITHER;
    }

    IXMethodDeclaration mdecl = null;

    // Any failure to get the declaration is treated like a missing one and yields NEITHER.
    try {
      mdecl = mb.getMethodDeclaration();
    } catch (Exception e) {
      // ignore
    }

    if (mdecl == null) {
      return NEITHER;
    }

    Visitor visitor = new Visitor();
    mdecl.accept(visitor);

    IXASTNode[] mvs = visitor.getMv();

    for (int i = 0; i < mvs.length; i++) {
      // we first check for a local match
      if (mvs[i].getNodeType() == IXASTNode.METHOD_INVOCATION) {
        // Only plain invocations are tested directly; super invocations are followed only in the
        // indirect pass below. The whole body is scanned before any recursion, so a direct open or
        // close wins over a deeper one.
        String isOpenOrCloseStr = isOpenOrCloseConnectionMethod((IXMethodInvocation) mvs[i]);
        if (!NEITHER.equals(isOpenOrCloseStr)) {
          return isOpenOrCloseStr;
        }
      }
    }

    // no match found then get cache and evaluate for indirect reference
    AbstractResultsCache cache = getCache();

    for (int i = 0; i < mvs.length; i++) {
      IXMethodBinding mvmb = null;
      if (mvs[i].getNodeType() == IXASTNode.METHOD_INVOCATION) {
        mvmb = ((IXMethodInvocation) mvs[i]).resolveMethodBinding();
      } else if (mvs[i].getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
        mvmb = ((IXSuperMethodInvocation) mvs[i]).resolveMethodBinding();
      }

      if (!isNullBinding(mvmb)) {
        IXTypeBinding mvtb = mvmb.getDeclaringClass();

        if (!isNullBinding(mvtb)) {
          // Platform API methods are not descended into.
          if (mvtb.isSunAPI()) {
            continue;
          }

          // The argument order must match OpenConnectionCache.computeResult: rule, node, depth.
          // The key is the callee signature alone, so a result stored at one depth is returned at
          // any other.
          String isIndirectCheckStr = (String) cache.getResultNoExceptions(new Object[] {this, mvs[i], Integer.valueOf(level + 1)});
          if (!NEITHER.equals(isIndirectCheckStr)) {
            return isIndirectCheckStr;
          }
        }
      }
    }
    return NEITHER;
  }


  // Checks opening or closing of connection resources inside loops
  class OpenCloseChecker implements IJavaNodeChecker {

    // true if the method returns or takes a parameter of a type of interest
    private boolean isConsiderMethodCall(IXMethodBinding mb) {
      // A call is followed only if its return type or one of its parameter types is a type the
      // subclass accepts.
      IXTypeBinding tb = mb.getReturnType();

      if (isValidType(tb)) {
        return true;
      }
      IXTypeBinding[] parameters = mb.getParameterTypes();

      for (int i = 0; i < parameters.length; i++) {
        if (isValidType(parameters[i])) {
          return true;
        }
      }

      return false;
    }

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // find if in any loop (for, while or do statement)
      boolean hasEnclosingLoop = false;

      // The cast holds because the head node types are only method invocations.
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodBinding methBind = methInv.resolveMethodBinding();

      IXASTNode enclLoop = javanode.getEnclosingNode(IXASTNode.FOR_STATEMENT);

      if (enclLoop != null) {
        hasEnclosingLoop = true;
      }
      enclLoop = javanode.getEnclosingNode(IXASTNode.WHILE_STATEMENT);

      if (enclLoop != null) {
        hasEnclosingLoop = true;
      }

      enclLoop = javanode.getEnclosingNode(IXASTNode.DO_STATEMENT);

      if (enclLoop != null) {
        hasEnclosingLoop = true;
      }

      // Calls outside for, while and do loops are never reported.
      if (!hasEnclosingLoop) {
        return FALSE;
      }

      String openOrCloseStr = isOpenOrCloseConnectionMethod(methInv);

      if (!NEITHER.equals(openOrCloseStr)) {
        // OpenCloseError reads this attribute to choose its message, so every TRUE result must set
        // it first.
        node.setAttribute(OPEN_CLOSE, openOrCloseStr);
        return TRUE;
      } else {
        // check against additional methods
        if (isAdditionalOpenMethod(node, methBind) || isAdditionalCloseMethod(node, methBind)) {
          return TRUE;
        }
      }

      if (isNullBinding(methBind)) {
        return FALSE;
      }

      IXTypeBinding tb = methBind.getDeclaringClass();

      // Without a declaring class, or for platform API calls, no indirect search is made.
      if (isNullBinding(tb) || tb.isSunAPI()) {
        return FALSE;
      }

      // only methods whose return or parameter types are of interest are analyzed further
      if (!isConsiderMethodCall(methBind)) {
        return FALSE;
      }

      AbstractResultsCache cache = getCache();

      // methods that indirectly open or close the resource
      openOrCloseStr = (String) cache.getResultNoExceptions(new Object[] {OpenConnection.this, methInv, DEPTH_ONE});

      if (!NEITHER.equals(openOrCloseStr)) {
        node.setAttribute(OPEN_CLOSE, openOrCloseStr);
        return TRUE;
      }

      return FALSE;
    }
  }

  /**
   * @param mv the method invocation to check
   *
   * @return OPEN if opens a connection,
   *         CLOSE if closes a connection,
   *         or NEITHER otherwise
   */
  String isOpenOrCloseConnectionMethod(IXMethodInvocation mv) {
    if (mv == null) {
      return NEITHER;
    }
    IXMethodBinding mb = mv.resolveMethodBinding();

    if (isNullBinding(mb)) {
      return NEITHER;
    }

    IXTypeBinding tb = mb.getDeclaringClass();

    if (!isValidType(tb)) {
      return NEITHER;
    }

    return isValidMethod(mb);
  }

  boolean isAdditionalOpenMethod(Node node, IXMethodBinding methodBinding) {
    if (!isNullBinding(methodBinding)) {
      // A row matches only if both patterns match: the class pattern against the qualified class
      // name, the method pattern against the simple name. An empty list matches nothing.
      for (int i = 0; i < _additionalOpenMethods.length; i++) {
        if (isValidRegExp(_additionalOpenMethods[i]._declaringClass, methodBinding.getDeclaringClass().getQualifiedName(), false)
            && isValidRegExp(_additionalOpenMethods[i]._methodName, methodBinding.getName(), false)) {
          node.setAttribute(OPEN_CLOSE, OPEN);
          return true;
        }
      }
    } else {
      return false;
    }
    return false;
  }

  boolean isAdditionalCloseMethod(Node node, IXMethodBinding methodBinding) {
    if (!isNullBinding(methodBinding)) {
      // Same matching as the open list, but a match records CLOSE.
      for (int i = 0; i < _additionalCloseMethods.length; i++) {
        if (isValidRegExp(_additionalCloseMethods[i]._declaringClass, methodBinding.getDeclaringClass().getQualifiedName(), false)
            && isValidRegExp(_additionalCloseMethods[i]._methodName, methodBinding.getName(), false)) {
          node.setAttribute(OPEN_CLOSE, CLOSE);
          return true;
        }
      }
    } else {
      return false;
    }
    return false;
  }


  class OpenCloseError implements IJavaErrorDisplay {

    @Override
    public final List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Only the first node, the head invocation, is used for position and name.
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      String openClose = (String) node.getAttribute(OPEN_CLOSE);

      JtestError err;
      // Message 1 is for OPEN; any other value, including CLOSE, uses message 2.
      if (OPEN.equals(openClose)) {
        err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, methInv.getName().getIdentifier(), openClose));
      } else {
        err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(2, methInv.getName().getIdentifier(), openClose));
      }

      return toJtestErrorArray(err);
    }
  }

  /**
   * Reads the class name and method name pairs from the rows of the given table.
   */
  private static MethodInfo[] getAdditionalMethodsFromParameters(TableModel additionalMethodsTable) {

    List<TableRowModel> tableRows = additionalMethodsTable.getTableRows();

    // One entry per row in row order; an empty table gives an empty array.
    MethodInfo[] info = new MethodInfo[tableRows.size()];

    int count = 0;
    for (TableRowModel tableRow : tableRows) {
      String className = tableRow.getCell(0).getStringValue();
      String methodName = tableRow.getCell(1).getStringValue();

      info[count] = new MethodInfo(className, methodName);
      count++;
    }
    return info;
  }

  private static class MethodInfo {

    private final String _declaringClass;
    private final String _methodName;


    MethodInfo(String declaringClass, String methodName) {
      _declaringClass = declaringClass;
      _methodName = methodName;

    }
  }
}
