/*
 * Static helpers for recognising privileged-action classes. They check whether a type's interface
 * hierarchy includes java.security.PrivilegedAction or PrivilegedExceptionAction, locate the
 * no-argument run method, and test whether any enclosing type is final. The two boolean flags
 * choose which of the two interfaces count.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.Iterator;
import java.util.List;

final public class PrivilegedActionUtil {
  
  private static final String PRIVILEGED_ACTION = "java.security.PrivilegedAction"; //$NON-NLS-1$
  private static final String PRIVILEGED_EXCEPTION_ACTION = "java.security.PrivilegedExceptionAction"; //$NON-NLS-1$
  
  private PrivilegedActionUtil() {}

  /**
   * Returns the simple name of the first matching interface in hierarchy order, or null when none
   * matches or both flags are false. For each entry, PrivilegedAction is tested before
   * PrivilegedExceptionAction. Because startsWith is used, any qualified name that begins with a
   * constant counts as a match.
   */
  public static String getPrivilegedActionType(IXTypeBinding ixtb, boolean checkPA, boolean checkPEA) {
    List hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
    Iterator iter = hierarchy.iterator();
    while (iter.hasNext()) {
      IXTypeBinding ixtb0 = (IXTypeBinding) iter.next();
      String qn = ixtb0.getQualifiedName2();
      if (checkPA && qn.startsWith(PRIVILEGED_ACTION)) {
        return ixtb0.getName2();
      }
      if (checkPEA && qn.startsWith(PRIVILEGED_EXCEPTION_ACTION)) {
        return ixtb0.getName2();
      }
    }
    return null;
  }

  public static IXMethodDeclaration getRunMethod(IXTypeDeclaration xtd) {
    IXMethodDeclaration[] xmds = xtd.getMethods();
    for (int i=0; i<xmds.length; i++) {
      IXMethodDeclaration xmd = xmds[i];
      String name = xmd.getName().getIdentifier();
      // Only a run method with no parameters matches, so run(int) is passed over; the first match
      // in declaration order wins.
      if ("run".equals(name) && xmd.parameters().size() == 0) {
        return xmd;
      }
    }
    return null;
  }

  public static boolean isEnclosedFinal(IXTypeDeclaration xtd) {
    // enclosing type declarations
    List xtds = xtd.getEnclosingNodes(new int[] {IXASTNode.TYPE_DECLARATION});
    Iterator iter = xtds.iterator();
    while (iter.hasNext()) {
      IXTypeDeclaration xtd0 = (IXTypeDeclaration) iter.next();
      int mods = xtd0.getModifiers();
      // One final enclosing type is enough to return true; no final one, or no enclosing types at
      // all, gives false.
      if (XModifierUtil.isFinal(mods)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same search as getPrivilegedActionType, but it answers only whether a match exists; with both
   * flags false it is always false.
   */
  public static boolean isPrivilegedAction(IXTypeBinding ixtb, boolean checkPA, boolean checkPEA) {
    List hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
    Iterator iter = hierarchy.iterator();
    while (iter.hasNext()) {
      IXTypeBinding ixtb0 = (IXTypeBinding) iter.next();
      String qn = ixtb0.getQualifiedName2();
      if ((checkPA && qn.startsWith(PRIVILEGED_ACTION)) || 
          (checkPEA && qn.startsWith(PRIVILEGED_EXCEPTION_ACTION))) {
        return true;
      }
    }
    return false;
  }
  
}
