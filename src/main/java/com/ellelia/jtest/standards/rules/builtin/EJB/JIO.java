package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.Iterator;
import java.util.List;

/**
 * Enterprise Java beans are not allowed to use the java.io package at all.
 */
public class JIO extends AbstractEJBRule {

  public JIO(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected EJBVisitor getEJBVisitor() {
    // A new visitor is created for every call, so no per-visit state carries over between
    // traversals.
    return new JavaIOVisitor();
  }


  /**
   * JavaIOVisitor traverses the parse tree discovering direct and indirect
   * uses of java.io. Indirect uses are looked up in a cross-rule cache.
   */
  private final class JavaIOVisitor extends EJBVisitor {

    @Override
    public boolean visit(IXMethodInvocation methodInvocation) {
      // Check for direct and indirect calls to java.io.* methods.
      addError(checkMethodInvocation(methodInvocation));
      // Returning true lets the traversal continue into arguments and receivers, so nested calls
      // and creations are checked as well.
      return true;
    }


    @Override
    public boolean visit(IXClassInstanceCreation creation) {
      // Check for new java.io objects
      addError(checkClassInstanceCreation(creation));
      // Returning true also visits arguments of the constructor, so a java.io creation nested
      // inside another creation is still reported.
      return true;
    }


    /**
     * Checks a class instance creation node for creation of java.io objects.
     * @param creation Class instance creation node.
     * @return Jtest error, or null if no error.
     */
    private JtestError checkClassInstanceCreation(IXClassInstanceCreation creation) {
      if (isNewJavaIO(creation)) {
        IXType declaringType = creation.getType();
        return new JtestError(getPosition(declaringType), getErrorMessage(1, declaringType.toString()));
      }
      return null;
    }


    /**
     * Checks a method invocation node for direct and indirect calls to java.io
     * methods.
     * @param methodInvocation Node to check.
     * @return Jtest error, or null if no error.
     */
    private JtestError checkMethodInvocation(IXMethodInvocation methodInvocation) {
      IXSimpleName name = methodInvocation.getName();
      String identifier = name.getIdentifier();

      // Direct case.
      if (isJavaIOMethod(methodInvocation)) {
        // Message 2 is for direct calls, message 3 for indirect calls and message 1 for creations.
        // The argument is the called method's simple name.
        return new JtestError(getPosition(name), getErrorMessage(2, identifier));
      }

      // Indirect case.
      if (_checkIndirect) {
        // The indirect lookup only runs when the direct check failed, so a call is never reported
        // twice.
        IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
        if (!isNullBinding(methodBinding)) {
          // The cache is keyed by method signature, so each distinct callee is analysed once and
          // the answer is reused across rule runs.
          if (getCachedJavaIOUsage(methodBinding)) {
            return new JtestError(getPosition(name), getErrorMessage(3, identifier));
          }
        }
      }

      return null;
    }
  }


  //
  // JavaIO helper methods.
  //

  private static final String EJB_JIO_CACHE = "EJB_JIO_CACHE";
  /**
   * The lock is static, so all rule instances serialise the cache's get-or-create. Without it, two
   * concurrent instances could each install their own cache and lose results.
   */
  private static final Object LOCK = new Object();


  /**
   * Check to see if the specified type is java.io.
   * @param typeBinding the specified type binding
   * @return true if type is java.io., false otherwise.
   */
  private static boolean isJavaIO(IXTypeBinding typeBinding) {
    // The trailing dot matches only types inside java.io and nested names under them, not packages
    // that merely start with "java.io".
    String qname = typeBinding.getQualifiedName2();
    return qname.startsWith("java.io.");
  }

  /**
   * Check to see if a method call is java.io.
   * @param methodInvocation the specified method invocation
   * @return true if methodInvocation references a method in java.io, false
   *         otherwise.
   */
  private static boolean isJavaIOMethod(IXMethodInvocation methodInvocation) {
    IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();

    if (!isNullBinding(methodBinding)) {
      IXTypeBinding declaringClassBinding = methodBinding.getDeclaringClass();

      if (isJavaIO(declaringClassBinding)) return true;
    }

    return false;
  }


  private static boolean isNewJavaIO(IXClassInstanceCreation creation) {
    IXTypeBinding typeBinding = creation.resolveTypeBinding();
    if (!isNullBinding(typeBinding) && isJavaIO(typeBinding)) {
      return true;
    }
    return false;
  }


  /**
   * Only the creation of the shared cache is done under the lock. The lookup itself runs outside
   * it.
   */
  private boolean getCachedJavaIOUsage(IXMethodBinding methodBinding) {
    AbstractWebComponentRule.WebComponentCache cache;
    synchronized(LOCK) {
      cache = (AbstractWebComponentRule.WebComponentCache) this.getCrossRuleAttribute(EJB_JIO_CACHE);
      if (cache == null) {
        cache = new EJB_JIO_Cache();
        this.setCrossRuleAttribute(EJB_JIO_CACHE, cache);
      }
    }
    // The signature includes the declaring type, so same-named methods in different classes get
    // separate entries. The binding rides along only so computeResult can analyse it.
    String signature = methodBinding.getMethodSignatureWithDeclType(true);
    Object[] args = new Object[] {signature, methodBinding};
    Boolean result = (Boolean) cache.getResultNoExceptions(args);
    return result.booleanValue();
  }


  private final class EJB_JIO_Cache extends AbstractWebComponentRule.WebComponentCache {

    @Override
    protected Object computeResult(Object[] key_arguments) throws Exception {
      IXMethodBinding methodBinding = (IXMethodBinding) key_arguments[1];
      // The drill-down starts at level 1. Deeper calls pass level + 1.
      return getJavaIOUsage(methodBinding, 1);
    }

    /**
     * Recursively drill down into the specified method, and look for calls to
     * java.io.* methods which indicate the specified method also is using
     * java.io.* indirectly.
     * @param methodBinding the specified method binding
     * @param level the current level in the drill down
     * @return true if the method uses java.io.* directly or indirectly, false
     *         otherwise.
     */
    private boolean getJavaIOUsage(IXMethodBinding methodBinding, int level) {
      // A null declaration is treated as "no java.io use", so a method without an available
      // declaration never produces an error.
      IXMethodDeclaration methodDecl = getMethodDeclaration(methodBinding, level);
      if (methodDecl == null) return false;

      List<IXClassInstanceCreation> creations = methodDecl.findNodes(new int[] {IXASTNode.CLASS_INSTANCE_CREATION});
      // Creations are scanned before calls, so a direct java.io creation returns before any
      // recursive descent.
      for (IXClassInstanceCreation creation : creations) {
        if (isNewJavaIO(creation)) {
          return true;
        }
      }

      List<IXMethodInvocation> calls = methodDecl.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});

      for (IXMethodInvocation call : calls) {
        if (isJavaIOMethod(call)) {
          return true;
        } else {
          IXMethodBinding calledBinding = call.resolveMethodBinding();
          if (!isNullBinding(calledBinding)) {
            // Only the top-level method goes through the cache. Results for nested callees found
            // during this recursion are recomputed each time.
            if (getJavaIOUsage(calledBinding, level+1)) {
              // return if any method accesses java.io, otherwise continue searching.
              return true;
            }
          }
        }
      }
      return false;
    }
  }
}
