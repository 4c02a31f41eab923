/*
 * Treats a type declaration as a web component when its resolved type hierarchy contains any type
 * whose qualified name starts with "javax.servlet."; the checker returns TRUE for such types and
 * FALSE for all others.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

public class WebComponentChecker implements IJavaNodeChecker {

  public CheckType.CType check(Node node, IXASTNode javanode) {
    IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
    if (isWebComponent(xtd)) {
      return TRUE;
    }
    return FALSE;
  }

  private static boolean isWebComponent(IXTypeDeclaration xtd) {
    IXTypeBinding ixtb = xtd.resolveBinding();
    // A null binding means the hierarchy cannot be walked, so the type is not treated as a web
    // component.
    if (!XASTNodeUtil.isNullBinding(ixtb)) {
      IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
      for (int i=0; i<hierarchy.length; i++) {
        String qn = hierarchy[i].getQualifiedName2();
        // The trailing dot limits matches to the javax.servlet package and its subpackages, e.g.
        // javax.servlet.http.HttpServlet.
        if (qn.startsWith("javax.servlet.")) { //$NON-NLS-1$
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
}
