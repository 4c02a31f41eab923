/*
 * Flags method declarations that override or implement a supertype method without an @Override
 * marker annotation. The framework hands each method declaration, chosen by getHeadNodeTypes, to
 * AnnotChecker. When the checker returns TRUE, AnnotError reports one error at the method's name.
 * The checker exits early for source levels below 5, unresolved bindings, constructors and methods
 * that override nothing. At level 5 it also ignores overrides whose only declaring supertypes are
 * interfaces.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.List;

/**
 * <pre>
 * Implementation of rule: AOA
 * Description: Verify that the &quot;@Override&quot; attribute is used whenever
 * a method overrides a method in a supertype.
 *
 * Performed Checks :
 *      c1 - A method overrides a method in a superclass, or implements a method
 *           in an interface, but does not have the &quot;@Override&quot; attribute
 * </pre>
 */
public class AOA extends JavaRule {

  /**
   * The checker keeps no state. All its inputs come from the method declaration's binding and
   * modifiers, and it returns FALSE for every case that needs no report.
   */
  private static final class AnnotChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) throws Exception {

      // check if java source is "1.5" or greater
      if (!StandardsUtil.isJavaSourceLevelGreaterOrEqualThan(javanode, 5)) {
        // Annotations do not exist before Java 5, so such sources are never reported.
        return ICheckerType.FALSE;
      }

      final IXMethodDeclaration methDecl = (IXMethodDeclaration) javanode;
      final List<IXExtendedModifier> mods = methDecl.modifiers();
      
      final IXMethodBinding methBind = methDecl.resolveBinding();
      // Without a resolved binding the overrides cannot be known, and constructors never override.
      if (isNullBinding(methBind)) return ICheckerType.FALSE;
      else if (methBind.isConstructor()) return ICheckerType.FALSE;

      if (methBind.getOverriddenMethodBindingList(false, false).size() == 0) return ICheckerType.FALSE;

      // find binding of overridden method of real class
      boolean foundClass = false;
      final int size = methBind.getOverriddenMethodBindingList(false, false).size();
      for (int i = 0; i < size; i++) {
        final IXMethodBinding mbind = methBind.getOverriddenMethodBindingList(false, false).get(i);
        if (isNullBinding(mbind)) continue;
        final IXTypeBinding declType = mbind.getDeclaringClass();
        if (isNullBinding(declType)) continue;
        // Java 5 rejects @Override on a method that only implements an interface method, so at
        // exactly level 5 interface-declared overrides are skipped; from level 6 on, any non-null
        // declaring type counts. Example: at level 5, a run() that implements only Runnable finds
        // nothing, and the method is not reported.
        if (declType.isInterface() && StandardsUtil.isJavaSourceLevelEqualTo(javanode, 5)) continue;
        foundClass = true;
        break;
      }
      if (!foundClass) return ICheckerType.FALSE;

      // Only marker annotations, which take no arguments, are examined. Their type name is
      // compared as a simple identifier against OVERRIDE, and a match means the rule is satisfied.
      for (final IXExtendedModifier astNode : mods) {
        if (astNode.getNodeType() != IXASTNode.MARKER_ANNOTATION) continue;
        final IXName name = ((IXMarkerAnnotation) astNode).getTypeName();
        if (name instanceof IXSimpleName) {
          final String annotName = ((IXSimpleName) name).getIdentifier();
          if (OVERRIDE.equals(annotName)) {
            return ICheckerType.FALSE;
          }
        }
      }
      // Reaching here means the method overrides a qualifying supertype method and carries no
      // matching marker annotation.
      return ICheckerType.TRUE;
    }
  }

  private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };
  private static final String OVERRIDE = "Override";

  /**
   * C'tor
   */
  public AOA(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new AnnotChecker());
    head_node.setErrorDisplay(new AnnotError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  private final class AnnotError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Only the first node is used: the method declaration the checker accepted. The error is
      // placed on its name, with message 1 filled with that identifier.
      final IXMethodDeclaration methDecl = (IXMethodDeclaration) javanodes.get(0);
      final IXSimpleName name = methDecl.getName();
      final JtestError err = new JtestError(getPosition(name),
          getErrorMessage(1, name.getIdentifier()));
      return toJtestErrorArray(err);
    }
  }
}
