/*
 * Checks each method declaration's throws clause against a configurable list of exception type
 * names and reports every matching entry. build copies the store parameters into the outer fields
 * that ThrowChecker reads, so it must run before checking; cleanup drops the list. When SUBCLASSES
 * is set, an unlisted type also matches if its hierarchy contains java.lang.Error or
 * java.lang.RuntimeException. Optional filters skip JUnit test code, overriding methods, and
 * exceptions that a called method already declares. The matches go into the node's "ERROR"
 * attribute as an IXName array, and ThrowError turns them into one error each.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * NTX - Never throw exceptions of certain types.
 */
public final class NTX extends AbstractParameterizedRule {

  // method declaration nodes
  private static final int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};

  /** Parameter names. */
  public static final String SKIP_JUNIT = "SKIP_JUNIT";
  /**
   * Store keys for the rule's parameters, read in build.
   */
  public static final String SUBCLASSES = "SUBCLASSES";
  public static final String IGNORE_OVERRIDING = "IGNORE_OVERRIDING";
  public static final String IGNORE_PROPAGATED = "IGNORE_PROPAGATED";
  public static final String CHECKED_EXCEPTS = "CHECKED_EXCEPTS";

  /**
   * Separates the names inside the CHECKED_EXCEPTS string.
   */
  public static final String SEPARATOR = ";";
  /**
   * Holds four qualified exception names joined by SEPARATOR.
   */
  public static final String INIT_VALUE = "java.lang.Exception;java.lang.Error;java.lang.Throwable;java.lang.RuntimeException";

  public static final boolean SUBCLASSES_DEFAULT = false;
  public static final boolean SKIP_JUNIT_DEFAULT = false;
  public static final boolean IGNORE_OVERRIDING_DEFAULT = true;
  public static final boolean IGNORE_PROPAGATED_DEFAULT = true;

  /**
   * Null until build runs and again after cleanup; ThrowChecker calls contains on it, so build has
   * to precede each check pass.
   */
  private List<String> _exceptTypes = null;
  private boolean _skipJunit = false;
  private boolean _ignoreOverride = false;
  private boolean _ignorePropagated = false;
  private boolean _checkSubclasses = false;

  public NTX(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  public void cleanup() {
    _exceptTypes = null;
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new ThrowChecker());
    head_node.setErrorDisplay(new ThrowError());

    // The CHECKED_EXCEPTS string is split on ";", so "java.lang.Exception;java.lang.Error" gives
    // two names, which are later matched by exact qualified name.
    _exceptTypes = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_EXCEPTS)).getList();
    _skipJunit = getBooleanStoreValue(SKIP_JUNIT);
    _ignoreOverride = getBooleanStoreValue(IGNORE_OVERRIDING);
    _ignorePropagated = getBooleanStoreValue(IGNORE_PROPAGATED);
    _checkSubclasses = getBooleanStoreValue(SUBCLASSES);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class ThrowChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      IXMethodBinding mbind = mdecl.resolveBinding();

      // skipJunit is only evaluated when the SKIP_JUNIT parameter is on.
      if (_skipJunit && skipJunit(mbind)) {
        return ICheckerType.FALSE;
      }
      // Check if a method is overriding
      if (_ignoreOverride && !isNullBinding(mbind)) {
        // If any overridden method is found, the whole method is skipped, whatever it throws.
        IXMethodBinding overBind = mbind.getOverriddenMethodBinding(false, false);
        if (overBind != null) {
          return ICheckerType.FALSE;
        }
      }

      List<IXName> list = mdecl.thrownExceptions();
      // A method with no throws clause has nothing to check.
      if (list == null || list.size() == 0) {
        return ICheckerType.FALSE;
      }
      Iterator<IXName> iter = list.iterator();
      List<IXName> errors = new ArrayList<IXName>();
      while (iter.hasNext()) {
        IXName ex = iter.next();
        IXBinding b = ex.resolveBinding();
        // only type bindings
        if (isNullBinding(b) || b.getKind() != IXBinding.TYPE) {
          continue;
        }

        IXTypeBinding tb = (IXTypeBinding) b;
        String qualName = tb.getQualifiedName();
        boolean isError = false;
        // Exact name match only: a subclass such as java.io.IOException does not match
        // java.lang.Exception here unless it is listed itself.
        if (_exceptTypes.contains(qualName)) {
          {
            isError = true;
          }
        } else if (_checkSubclasses) {
          // This path is only taken for unlisted types, and it tests the fixed pair Error and
          // RuntimeException whatever the list holds; for example IllegalArgumentException
          // matches, while IOException does not.
          List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
          if (tb.isHierarchyContain(hier, "java.lang.Error") //$NON-NLS-1$
              || tb.isHierarchyContain(hier, "java.lang.RuntimeException")) { //$NON-NLS-1$
            isError = true;
          }
        }

        if (isError) {
          // A matched exception is dropped when some call in the body declares the same name.
          if (_ignorePropagated && isPropagated(mdecl, qualName)) {
            continue;
          }
          // NAME is overwritten for each match, so it ends up holding the last reported name.
          node.setAttribute("NAME", qualName);
          errors.add(ex);
        }
      }
      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      }
      // Stored as an array because ThrowError casts the attribute to IXName[].
      node.setAttribute("ERROR", (IXName[]) errors.toArray(new IXName[errors.size()]));

      return ICheckerType.TRUE;
    }

    private boolean skipJunit(IXMethodBinding mbind) {
      if (!isNullBinding(mbind)) {
        IXTypeBinding tbind = mbind.getDeclaringClass();
        // A class counts as a test if its type hierarchy contains junit.framework.TestCase or
        // JUnitUtil finds a JUnit annotation on the class or method.
        List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        if (tbind.isHierarchyContain(hier, "junit.framework.TestCase") //$NON-NLS-1$
            || JUnitUtil.hasAnyJUnitAnnotation(tbind, mbind))
          return true;
      }
      return false;
    }

    private boolean isPropagated(IXMethodDeclaration xmd, String qn) {
      // method invocation nodes
      List<IXMethodInvocation> xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if (!isNullBinding(ixmb)) {
          IXTypeBinding[] ixtbs = ixmb.getExceptionTypes();
          for (int i = 0; i < ixtbs.length; i++) {
            String qn0 = ixtbs[i].getQualifiedName2();
            // One invocation is enough: if the method throws IOException and a call in its body
            // declares IOException, the name is treated as propagated.
            if (qn.equals(qn0)) {
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  private final class ThrowError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
      // A missing attribute leaves ex null, so the loop does not run and an empty list results.
      IXName[] ex = (IXName[]) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      for (int i = 0; (ex != null) && (i < ex.length); i++) {
        String sName = ex[i].toString();
        // Message 1 takes the thrown type's text and the declaring method's identifier, positioned
        // on the name in the throws clause.
        JtestError error = new JtestError(getPosition(ex[i]), getErrorMessage(1, sName, mdecl.getName()
            .getIdentifier()));
        errors.add(error);
      }
      return toJtestErrorArray(errors);
    }

  }

}
