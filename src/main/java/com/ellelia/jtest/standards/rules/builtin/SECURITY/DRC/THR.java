/*
 * Flags code in matched types that creates threads: any class instance creation whose type has
 * java.lang.Thread in its hierarchy. When indirect checking is on, it also flags any call to a
 * method whose body, or a body it calls in turn, creates one. ruleSpecificBuild installs the
 * web-component checker and ThreadError. ThreadError walks the first reported type declaration
 * with MyVisitor, which collects the errors. Indirect answers come from one WSLR_THR_Cache, kept
 * as a cross-rule attribute, created once under LOCK and queried with the called method's
 * signature and binding.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.DRC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.WebComponentChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class THR extends AbstractWebComponentRule {
  /**
   * Name of the cross-rule attribute under which the indirect-use cache is kept.
   */
  private final static String WSLR_THR_CACHE = "WSLR_THR_CACHE"; //$NON-NLS-1$

  public THR(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  private class MyVisitor extends XASTVisitor {
    private final List<IJtestError> _errors = new ArrayList<IJtestError>();

    @Override
    public boolean visit(final IXClassInstanceCreation xcic) {
      final JtestError error = this.checkClassInstanceCreation(xcic);
      if (error != null) {
        this._errors.add(error);
      }
      // Returning true lets the walk go on into the creation's children, so a thread created
      // inside its arguments is reported as well.
      return true;
    }

    @Override
    public boolean visit(final IXMethodInvocation xmi) {
      // _checkIndirect comes from the base rule; when false, calls are never followed and only
      // direct creations are reported.
      if (THR.this._checkIndirect) {
        final JtestError error = this.checkMethodInvocation(xmi);
        if (error != null) {
          this._errors.add(error);
        }
      }
      return true;
    }

    private JtestError checkClassInstanceCreation(final IXClassInstanceCreation xcic) {
      final IXTypeBinding ixtb = xcic.resolveTypeBinding();
      // Unresolved bindings are skipped rather than reported, since their hierarchy cannot be
      // read.
      if (!THR.isNullBinding(ixtb) && THR.isThread(ixtb)) {
        final IXType xt = xcic.getType();
        // The error points at the created type, e.g. Thread in new Thread(r), with message 1.
        return new JtestError(THR.this.getPosition(xt), THR.this.getErrorMessage(1));
      }
      return null;
    }

    private JtestError checkMethodInvocation(final IXMethodInvocation xmi) {
      final IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!THR.isNullBinding(ixmb) && THR.this.isCachedThreadUsed(ixmb)) {
        final IXSimpleName xsn = xmi.getName();
        // Message 2 carries the called name, e.g. for a call to helper() whose body runs new
        // Thread(...), the error sits on helper and names helper.
        return new JtestError(THR.this.getPosition(xsn),
                              THR.this.getErrorMessage(2, xsn.getIdentifier()));
      }
      return null;
    }

    public List<IJtestError> getErrors() {
      return this._errors;
    }
  }

  /**
   * Static, so the get-or-create below is serialized across every THR instance; without it two
   * threads could each see null and install separate caches.
   */
  private final static Object LOCK = new Object();
  private boolean isCachedThreadUsed(final IXMethodBinding ixmb) {
    WebComponentCache cache;
    synchronized(LOCK) {
      cache = (WebComponentCache) getCrossRuleAttribute(WSLR_THR_CACHE);
      if(cache == null) {
        cache = new WSLR_THR_Cache();
        setCrossRuleAttribute(WSLR_THR_CACHE, cache);
      }
    }

    // The signature with declaring type leads the argument array and the binding follows it;
    // computeResult reads the binding back as args[1].
    final String ms = ixmb.getMethodSignatureWithDeclType(true);
    final Boolean b = (Boolean) cache.getResultNoExceptions(new Object[] { ms, ixmb });
    return b.booleanValue();
  }

  private static boolean isThread(final IXTypeBinding ixtb) {
    // isHierarchyContain looks for java.lang.Thread in the hierarchy list, so a subclass of
    // Thread, as in new Worker() for class Worker extends Thread, counts too.
    final List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    return ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_LANG_THREAD);
  }


  private final class WSLR_THR_Cache extends WebComponentCache {
    /**
     * Depth-first search: a method counts when its own declaration creates a thread, or when any
     * resolvable method it calls does at depth plus one; getMethodDeclaration gets the depth, and
     * a null declaration ends that branch with false.
     */
    private boolean isThreadUsed(final IXMethodBinding ixmb, final int depth) {
      final IXMethodDeclaration xmd = this.getMethodDeclaration(ixmb, depth);
      if (xmd == null) {
        return false;
      }
      // Creations are checked before invocations, so a direct hit returns without descending into
      // callees.
      final List xcics = xmd.findNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
      for (final Iterator iter = xcics.iterator(); iter.hasNext();) {
        final IXClassInstanceCreation xcic = (IXClassInstanceCreation) iter.next();
        final IXTypeBinding ixtb = xcic.resolveTypeBinding();
        if (!THR.isNullBinding(ixtb) && THR.isThread(ixtb)) {
          return true;
        }
      }

      final List<IXMethodInvocation> xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for (final Iterator<IXMethodInvocation> invocationIter = xmis.iterator(); invocationIter.hasNext();) {
        final IXMethodInvocation xmi = invocationIter.next();
        final IXMethodBinding calledBinding = xmi.resolveMethodBinding();

        // skip unresolved method bindings
        if (XASTNodeUtil.isNullBinding(calledBinding)) {
          continue;
        }

        // The recursion calls isThreadUsed directly and so bypasses getResultNoExceptions for
        // callees.
        if (this.isThreadUsed(calledBinding, depth + 1)) {
          return true;
        }
      }

      return false;
    }

    @Override
    protected Object computeResult(final Object[] args) {
      final IXMethodBinding ixmb = (IXMethodBinding) args[1];
      // The search starts at depth 1 for the called method; the answer is boxed because the cache
      // returns Objects.
      return this.isThreadUsed(ixmb, 1) ? Boolean.TRUE : Boolean.FALSE;
    }
  }


  private final class ThreadError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
            throws Exception {
      final IXTypeDeclaration xtd = (IXTypeDeclaration) javanodes.get(0);
      // A new MyVisitor for each call keeps errors found in one type out of the next type's list.
      final MyVisitor mv = new MyVisitor();
      xtd.accept(mv);
      return mv.getErrors();
    }
  }

  @Override
  protected void ruleSpecificBuild(final Node head_node) {
    head_node.setNodeChecker(new WebComponentChecker());
    head_node.setErrorDisplay(new ThreadError());
  }
}
