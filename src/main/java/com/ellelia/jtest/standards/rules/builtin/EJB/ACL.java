/*
 * Reports EJB code that uses class loaders, either directly or, when _checkIndirect is set,
 * through the methods it calls. The visitor flags three direct forms: calls to getClassLoader
 * declared on a type whose name starts with java.lang.Class, calls made on an expression whose
 * type hierarchy includes java.lang.ClassLoader, and creation of such a type. For indirect use,
 * the called method's declaration is searched for the same forms and its own calls are followed
 * recursively. Each method's result is kept in a cache that is shared across rules, so repeated
 * calls to the same method are not searched again.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * EJB.ACL EJB Components must not use class loaders.
 */
public class ACL extends AbstractEJBRule {
  /**
   * Usage codes returned by getClassLoaderUsage. Each one is also the message index when an
   * indirect use is reported, and -1 means no use was found.
   */
  private static final int GET_CLASS_LOADER_INDEX = 4;
  private static final int CLASS_LOADER_METHOD_INDEX = 5;
  private static final int CLASS_LOADER_CREATION_INDEX = 6;
  /**
   * Cross-rule attribute key under which the shared usage cache is stored.
   */
  private static final String EJB_ACL_CACHE = "EJB_ACL_CACHE";

  /**
   * Static, so all ACL instances share it. It guards only the fetch-or-create of the cache, not
   * the computing of results that follows.
   */
  private static final Object LOCK = new Object();

  /** @see AbstractEJBRule#AbstractEJBRule(JtestRuleTemplate) */
  public ACL(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * @see AbstractEJBRule#getEJBVisitor()
   */
  @Override
  protected AbstractEJBRule.EJBVisitor getEJBVisitor() {
    return new ClassLoaderVisitor();
  }

  private int getCachedClassLoaderUsage(final IXMethodBinding ixmb) {
    EJB_ACL_Cache cache;
    synchronized (LOCK) {
      cache = (EJB_ACL_Cache) getCrossRuleAttribute(EJB_ACL_CACHE);
      if (cache == null) {
        // no cache exists yet, so create a new one
        cache = new EJB_ACL_Cache();
        this.setCrossRuleAttribute(EJB_ACL_CACHE, cache);
      }
    }
    // The signature with its declaring type is passed along with the binding; computeResult reads
    // only the binding at index 1.
    final String ms = ixmb.getMethodSignatureWithDeclType(true);
    final Object[] args = new Object[] { ms, ixmb };

    final Integer result = (Integer) cache.getResultNoExceptions(args);
    return result.intValue();
  }

  private final class EJB_ACL_Cache extends AbstractWebComponentRule.WebComponentCache {

    private EJB_ACL_Cache() {
      super();
    }

    /**
     * Computes the class loader usage of the method binding passed as the second argument.
     */
    @Override
    protected Object computeResult(final Object[] args) throws Exception {
      // The search starts at depth 1; each call that is followed adds one, and
      // getMethodDeclaration receives the depth.
      return new Integer(getClassLoaderUsage((IXMethodBinding) args[1], 1));
    }

    /**
     * Returns the kind of class loader usage found in the method body or in the methods it calls,
     * or -1 if no use could be traced.
     */
    private int getClassLoaderUsage(final IXMethodBinding ixmb, final int depth) {

      final IXMethodDeclaration xmd = getMethodDeclaration(ixmb, depth);
      // -1 when no declaration is found for the binding, which also ends the recursion along that
      // path.
      if (xmd == null) {
        return -1;
      }

      // Creations are checked before any invocation, so a method that both creates a ClassLoader
      // and calls getClassLoader reports code 6.
      final List<IXClassInstanceCreation> xcics = xmd.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });

      for (final Iterator iterator = xcics.iterator(); iterator.hasNext();) {
        final IXClassInstanceCreation xcic = (IXClassInstanceCreation) iterator.next();
        if (isNewClassLoader(xcic)) {
          return CLASS_LOADER_CREATION_INDEX;
        }
      }
      final List<IXMethodInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });

      // Invocations are examined in order, and the first use found, direct or through a callee, is
      // returned. Example: a() calls b(), and b() calls getClass().getClassLoader(); the search
      // for a runs at depth 1, follows b at depth 2 and returns 4.
      for (final IXMethodInvocation xmi : xmis) {
        if (isGetClassLoader(xmi)) {
          return GET_CLASS_LOADER_INDEX;
        }
        if (isClassLoaderMethod(xmi)) {
          return CLASS_LOADER_METHOD_INDEX;
        }
        final IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
        if (!isNullBinding(ixmb0)) {
          final int index = getClassLoaderUsage(ixmb0, depth + 1);
          if (index != -1) {
            return index;
          }
        }
      }
      return -1;
    }
  }

  private static boolean isClassLoader(final IXTypeBinding ixtb) {
    final IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
    for (int i = 0; i < hierarchy.length; i++) {
      final String qn = hierarchy[i].getQualifiedName2();
      // Prefix test on the qualified name of each type in the hierarchy that RulesUtil returns.
      if (qn.startsWith("java.lang.ClassLoader")) {
        return true;
      }
    }
    return false;
  }

  private static boolean isGetClassLoader(final IXMethodInvocation xmi) {
    final IXMethodBinding ixmb = xmi.resolveMethodBinding();
    if (!isNullBinding(ixmb)) {
      final IXTypeBinding ixtb = ixmb.getDeclaringClass();
      final String qn = ixtb.getQualifiedName2();
      if ("getClassLoader".equals(ixmb.getName())) {
        // The method must be named getClassLoader and its declaring class name must start with
        // java.lang.Class.
        if (qn.startsWith("java.lang.Class")) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isClassLoaderMethod(final IXMethodInvocation xmi) {
    final IXExpression xe = xmi.getExpression();
    // A call with no explicit receiver expression is not treated as a class loader method here.
    if (xe != null) {
      final IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (!isNullBinding(ixtb)) {
        if (isClassLoader(ixtb)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isNewClassLoader(final IXClassInstanceCreation xcic) {
    final IXTypeBinding ixtb = xcic.resolveTypeBinding();
    if (!isNullBinding(ixtb)) {
      if (isClassLoader(ixtb)) {
        return true;
      }
    }
    return false;
  }

  private final class ClassLoaderVisitor extends AbstractEJBRule.EJBVisitor {

    public boolean visit(final IXMethodInvocation xmi) {
      addError(checkMethodInvocation(xmi));
      return true;
    }

    public boolean visit(final IXClassInstanceCreation xcic) {
      addError(checkClassInstanceCreation(xcic));
      return true;
    }

    private JtestError checkClassInstanceCreation(final IXClassInstanceCreation xcic) {
      if (isNewClassLoader(xcic)) {
        final IXType xt = xcic.getType();
        return new JtestError(getPosition(xt), getErrorMessage(3, xt.toString()));
      }
      return null;
    }

    private JtestError checkMethodInvocation(final IXMethodInvocation xmi) {
      final IXSimpleName xsn = xmi.getName();
      final String name = xsn.getIdentifier();
      if (isGetClassLoader(xmi)) {
        return new JtestError(getPosition(xsn), getErrorMessage(1));
      }
      if (isClassLoaderMethod(xmi)) {
        return new JtestError(getPosition(xsn), getErrorMessage(2, name));
      }
      // Indirect checks run only after both direct checks fail, and the reported name is the
      // called method, not the class loader call found inside it.
      if (_checkIndirect) {
        final IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if (!isNullBinding(ixmb)) {
          final int usageType = getCachedClassLoaderUsage(ixmb);
          // -1 yields no error; the usage code picks message 4, 5 or 6.
          if (usageType == GET_CLASS_LOADER_INDEX || usageType == CLASS_LOADER_METHOD_INDEX || usageType == CLASS_LOADER_CREATION_INDEX) {
            return new JtestError(getPosition(xsn), getErrorMessage(usageType, name));
          }
        }
      }
      return null;
    }
  }

}
