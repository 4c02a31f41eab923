/*
 * Flags dynamic class loading inside the run method of classes that PrivilegedActionUtil
 * recognizes as privileged actions. The checker visits type declarations and skips unresolved
 * bindings, interfaces and non-privileged types. It scans every method invocation found in the run
 * body and matches two cases: Class.forName, or loadClass/findClass declared on a type whose class
 * hierarchy contains ClassLoader. Each match becomes one JtestError at the called name, and the
 * list is stored on the node under "ERRORS". getErrorDisplay supplies a DefaultJavaErrorDisplay
 * for reporting.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.PrivilegedActionUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDLC extends AbstractPrivilegedActionRule {
  private final class PrivilegedChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      final IXTypeBinding ixtb = xtd.resolveBinding();
      // The inherited _checkPA and _checkPEA flags go straight to isPrivilegedAction, which
      // decides which privileged action kinds count.
      if(isNullBinding(ixtb) || ixtb.isInterface() ||
         !PrivilegedActionUtil.isPrivilegedAction(ixtb, _checkPA, _checkPEA)) {
        return ICheckerType.FALSE;
      }
      final List<JtestError> errors = new ArrayList<JtestError>();
      // Without a run method or without a body, the list stays empty and the result is FALSE.
      final IXMethodDeclaration xmd = PrivilegedActionUtil.getRunMethod(xtd);
      if(xmd != null && xmd.getBody() != null) {
        final IXBlock xb = xmd.getBody();
        final List<IXMethodInvocation> xmis = xb.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
        for(final Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext();) {
          final IXMethodInvocation xmi = iter.next();
          if(isDynamicLoadMethod(xmi)) {
            final IXSimpleName xsn = xmi.getName();
            final String name = xsn.getIdentifier();
            // Message 1 receives the called name, e.g. "loadClass", so one class with two matching
            // calls yields two errors.
            errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
          }
        }
      }
      if(errors.size() > 0) {
        // The attribute is set only on TRUE, so a FALSE result leaves the node untouched.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private boolean isDynamicLoadMethod(final IXMethodInvocation xmi) {
      final IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if(!isNullBinding(ixmb)) {
        final IXTypeBinding ixtb = ixmb.getDeclaringClass();
        final String qn = ixtb.getQualifiedName2();
        final String name = ixmb.getName();
        if("forName".equals(name)) { //$NON-NLS-1$
          // forName counts only when declared on java.lang.Class; a forName method of any other
          // type is ignored.
          if(IJavaCommonTypeNames.JAVA_LANG_CLASS.equals(qn)) {
            return true;
          }
        } else if("loadClass".equals(name) || "findClass".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$ 
          // The declaring type's class hierarchy is searched for ClassLoader, so subclasses that
          // declare their own loadClass or findClass still match.
          final List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
          if(ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_LANG_CLASSLOADER)) {
            return true;
          }
        }
      }
      // Unresolved bindings and every other method name fall through to false, so such calls are
      // never reported.
      return false;
    }
  }

  public PDLC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected IJavaErrorDisplay getErrorDisplay() {
    return new DefaultJavaErrorDisplay();
  }

  protected IJavaNodeChecker getNodeChecker() {
    return new PrivilegedChecker();
  }
}
