/*
 * Reports classes that implement a constant interface, that is, an interface whose hierarchy
 * declares fields but no methods. ImplementsChecker runs per type declaration and skips interfaces
 * and classes with unresolved bindings. It then tests each interface listed in the declaration
 * with containsConstantButNoMethod. Each interface that qualifies yields an error positioned at
 * that interface reference and named with the interface's binding name; all such errors are stored
 * under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
* Description:
*   A class implements an interface whose hierarchy declares constants but no
*   methods (a constant interface).
*
* Compliant Solution:
*   Do not implement interfaces only to use their constants.
*/
public class IIAC extends JavaRule {

  public IIAC(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node head_node) {
    head_node.setNodeChecker( new ImplementsChecker());
    head_node.setErrorDisplay( new DefaultJavaErrorDisplay());
  }

  // type declarations
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }

  private final class ImplementsChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node n, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      if ( tdecl.isInterface()) return ICheckerType.FALSE;
      IXTypeBinding tbind = tdecl.resolveBinding();
      // Without a class binding the rule reports nothing, even if the interface types themselves
      // could be resolved.
      if ( isNullBinding( tbind)) return ICheckerType.FALSE;

      List<JtestError> errors = new ArrayList<>();

      // Only the interface types listed in this declaration are examined, each on its own, so a
      // class can get one error per listed constant interface.
      List<IXType> interfs = tdecl.superInterfaceTypes();
      for ( IXType interf : interfs) {
         IXTypeBinding interfBind = interf.resolveBinding();
         if ( ! isNullBinding( interfBind)
             && containsConstantButNoMethod( interfBind)) {
            String name = interfBind.getName();
            JtestError err = new JtestError( getPosition( interf),
                                         getErrorMessage( 1, name));
            errors.add(err);
         }
      }

      // ERRORS is set only when there is something to report; otherwise FALSE is returned with no
      // attribute.
      if ( errors.size() != 0) {
         n.setAttribute( ERRORS, errors);
         return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Walks the hierarchy list and returns false at once on the first interface that declares any
     * method. Otherwise it returns true only if some interface declared at least one field. For
     * example, if one interface declares int X and another in the list declares void m(), the
     * result is false. An empty list also gives false.
     */
    private boolean containsConstantButNoMethod( IXTypeBinding tbind) {
      boolean containsConstant = false;
      List<IXTypeBinding> hier = tbind.getTypeHierarchyList(
         IXTypeBinding.INTERFACE, true, true);
      for ( IXTypeBinding interf : hier) {
         // Null entries are skipped, so they count neither as holding methods nor as holding
         // constants.
         if ( isNullBinding( interf)) continue;

         if ( interf.getDeclaredMethods().length > 0) return false;
         if ( interf.getDeclaredFields().length > 0) containsConstant = true;
      }

      return containsConstant;
    }
  }

  /**
   * Key under which check stores the error list for the display.
   */
  private static final String ERRORS = "ERRORS";
}
