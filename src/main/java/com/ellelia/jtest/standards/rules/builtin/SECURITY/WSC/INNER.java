/*
 * Reports named nested classes that are not private, local or anonymous, are not inside an
 * anonymous class and are not declared directly in an interface. build reads the IGNORE_STATIC
 * setting into _ignoreStatic and installs InnerChecker on type declaration nodes. For each
 * declaration that isCheckedType accepts, check stores a single error on the class name under
 * "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class INNER extends LicensedJavaParameterizedRule
{
  public static final String IGNORE_STATIC = "IGNORE_STATIC";

  public static final String CHECK_INTERFACE = "CHECK_INTERFACE";

  public static final boolean IGNORE_STATIC_DEFAULT = true;

  /**
   * A copy of the IGNORE_STATIC setting made in build; when true, static nested classes are never
   * reported.
   */
  private boolean _ignoreStatic = false;

  private final class InnerChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode ) {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      if( !isCheckedType(xtd) ) {
        return FALSE;
      }

      IXSimpleName xsn = xtd.getName();
      // The message takes the class's simple name as its argument.
      JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier() ));
      node.setAttribute("ERROR", error );

      return TRUE;
    }

    /**
     * Get a value indicating whether this type is a non-private, non-local,
     * non-anonymous nested class that should be reported.
     * @return a value indicating whether this type should be reported.
     */
    private boolean isCheckedType(IXTypeDeclaration xtd) {
      IXTypeBinding ixtb = xtd.resolveBinding();
      // A type whose binding cannot be resolved is never reported.
      if( isNullBinding( ixtb ) ) {
        return false;
      }

      int    mods  = ixtb.getModifiers();

      // Static classes are dropped here before the other tests; with the setting off, a static
      // nested class is judged by the same tests as any other.
      if( _ignoreStatic && XModifierUtil.isStatic(mods)) {
        return false;
      }

      if( !ixtb.isClass() || !ixtb.isNested() || ixtb.isAnonymous() || ixtb.isLocal() || XModifierUtil.isPrivate(mods) || isEnclosedAnonymous(ixtb) ) {
        return false;
      }

      // if the declaring class of this node is an interface, then ignore it.
      IXTypeBinding outerType = ixtb.getDeclaringClass();
      // A nested class with no resolvable declaring class is still reported, while one whose
      // immediate declaring type is an interface is not.
      return( isNullBinding( outerType ) || !outerType.isInterface() );
    }

    private boolean isEnclosedAnonymous(IXTypeBinding ixtb) {
      // Walks outward through every enclosing class until the binding is null. For example, for a
      // class inside a named class that itself sits in an anonymous class, the anonymous one is
      // found on the second step.
      for( ixtb = ixtb.getDeclaringClass(); !isNullBinding( ixtb ); ixtb = ixtb.getDeclaringClass() ) {
        if( ixtb.isAnonymous() ) {
          return true;
        }
      }

      return false;
    }
  }

  private static final int[] HEAD_NODES = new int[]{IXASTNode.TYPE_DECLARATION};

  public INNER(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // Read on each build, before the checker is installed.
    _ignoreStatic = getBooleanStoreValue( IGNORE_STATIC );

    head_node.setNodeChecker(new InnerChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
