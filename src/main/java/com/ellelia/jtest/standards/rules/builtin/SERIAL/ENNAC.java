/*
 * Reports classes implementing java.io.Externalizable that declare no constructor without
 * parameters. build puts a NodeChecker on the type-declaration head node. The checker skips
 * unresolved and non-Externalizable bindings and interfaces, then scans the declared methods for a
 * zero-parameter constructor. When none is found, one error on the type's name is stored under
 * "ERROR" for the DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>
 * An Externalizable class contains default constructor.
 * </p>
 * 
 */
public class ENNAC extends JavaRule {
  // type declaration nodes
  private static final int[] _NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

  /**
   * Qualified name matched against the type's super-interfaces in isExternalizable.
   */
  private static final String _EXTERNALIZABLE = "java.io.Externalizable"; //$NON-NLS-1$

  /**
   * Creates a new ENNAC rule with the specified template.
   */
  public ENNAC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * Non-static inner class, so it can call the rule's getPosition and getErrorMessage.
   */
  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;

      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();

      // Unresolved bindings are treated as not Externalizable, and an interface has no
      // constructors, so neither is reported.
      if (!isExternalizable(typeBinding) || typeBinding.isInterface()) {
        return ICheckerType.FALSE;
      }

      boolean hasDefaultConstructor = false;

      // The scan stops at the first match; the constructor's modifiers are not checked, so a
      // private no-argument constructor also counts.
      for (IXMethodBinding methodBinding : typeBinding.getDeclaredMethods()) {
        if (methodBinding.isConstructor() && methodBinding.getParameterTypes().length == 0) {
          hasDefaultConstructor = true;
          break;
        }
      }

      if (!hasDefaultConstructor) {
        // The single error sits on the type's name; message 1 takes no argument.
        node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1))); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    private boolean isExternalizable(IXTypeBinding typeBinding) {
      if (isNullBinding(typeBinding)) {
        return false;
      }
      // Super-interface lookup by qualified name with the flag set to true; the null guard above
      // keeps it from running on an unresolved binding.
      return typeBinding.isSuperInterfaceContain(_EXTERNALIZABLE, true);
    }
  }
}
