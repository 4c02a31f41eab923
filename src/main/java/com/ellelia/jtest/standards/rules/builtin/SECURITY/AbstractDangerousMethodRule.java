/*
 * Base for rules that report calls to dangerous methods inside servlet-derived classes; subclasses
 * decide what counts as dangerous. WebComponentChecker selects type declarations whose hierarchy
 * reaches javax.servlet. DangerousMethodError then scans every method invocation in such a type. A
 * call is reported directly when isDangerousMethod accepts its binding. When the configured depth
 * exceeds 1, a call is also reported indirectly if the called method's body reaches a dangerous
 * call within the depth limit. These indirect answers live in a DangerousMethodCache, stored as a
 * cross-rule attribute under the subclass's cache name and guarded by its lock.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for dangerous method rules.
 *
 */
public abstract class AbstractDangerousMethodRule extends AbstractWebComponentRule {
  
  protected AbstractDangerousMethodRule(JtestRuleTemplate ruleTmeplate) {
    super(ruleTmeplate);
  }
  
  /**
   * Subclasses supply the lock and the attribute name for the cache; instances that return the
   * same name look up the same cross-rule attribute.
   */
  protected abstract Object getCacheLock();
  protected abstract String getCacheName();
  protected abstract boolean isDangerousMethod(IXMethodBinding ixmb);
  
  protected IJavaNodeChecker getChecker() {
    return new WebComponentChecker();
  }
  
  protected void ruleSpecificBuild(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(getChecker());
    head_node.setErrorDisplay(new DangerousMethodError());
  }
  
  private final class DangerousMethodError implements IJavaErrorDisplay {   
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception {
      // The head node type is a type declaration, so the first node is cast to one.
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanodes.get(0);
      List errors = new ArrayList();      
      // method invocations
      List xmis = xtd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      Iterator iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        // Calls whose binding cannot be resolved are skipped and checked neither directly nor
        // indirectly.
        if (isNullBinding(ixmb)) {
          continue;
        }
        IXSimpleName xsn = xmi.getName();
        String name = xsn.getIdentifier();
        if (isDangerousMethod(ixmb)) {
          errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
        } 
        else if (_checkIndirect) {
          if (isIndirectDangerousMethod(ixmb)) {
            errors.add(new JtestError(getPosition(xsn), getErrorMessage(2, name)));
          }
        }
      }
      // null, not an empty array, signals that no violations were found.
      return errors.size() != 0 ? toJtestErrorArray(errors) : null;
    }
    
    private boolean isIndirectDangerousMethod(IXMethodBinding ixmb) {
      String cacheName = getCacheName();
      WebComponentCache cache = null;
      // protect the get-and-create from other instances of this rule
      synchronized (getCacheLock()) {
        cache = (WebComponentCache) getCrossRuleAttribute(cacheName);
        if (cache == null) {
          cache = new DangerousMethodCache();
          setCrossRuleAttribute(cacheName, cache);
        }
      }
      // The signature string including the declaring type becomes the cache key through getKey;
      // the binding travels alongside for computeResult.
      String ms = ixmb.getMethodSignatureWithDeclType(true);
      Boolean b = (Boolean) cache.getResultNoExceptions(new Object[] {ms, ixmb}); 
      return b.booleanValue();
    }
  }
  
  private final class DangerousMethodCache extends WebComponentCache {
    protected Object computeResult(Object[] args) {
      IXMethodBinding ixmb = (IXMethodBinding) args[1];
      return isDangerousMethodCalled(ixmb, 1) ? Boolean.TRUE : Boolean.FALSE;
    }    
    /**
     * depth starts at 1 and rises by one per nested call. getMethodDeclaration returns null once
     * depth reaches the configured limit, which ends the recursion even when methods call each
     * other. With the default limit 2, a call to helper() is judged by scanning helper's body for
     * directly dangerous calls, while the recursive step at depth 2 yields false. A limit of 3
     * looks one call deeper.
     */
    private boolean isDangerousMethodCalled(IXMethodBinding ixmb, int depth) {
      IXMethodDeclaration xmd = getMethodDeclaration(ixmb, depth);
      if (xmd == null) {
        return false;
      }
      // method invocations
      List xmis = xmd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      Iterator iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
        IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
        if (!XASTNodeUtil.isNullBinding(ixmb0) &&
              (isDangerousMethod(ixmb0) || isDangerousMethodCalled(ixmb0, depth+1))) {
          return true;
        }
      }
      return false;
    }
  }
}
