/*
 * Reports methods that meet every one of these conditions: they are named readObject, are both
 * private and synchronized, belong to a type whose binding has java.io.Serializable among its
 * super interfaces, return void, and take exactly one parameter of type java.io.ObjectInputStream.
 * The rule's head node kind is method declarations, and build attaches a NodeChecker plus a
 * single-error display. NodeChecker passes each non-virtual method to isMethodUnderCheck. On a
 * match it stores a JtestError at the method name under "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * SROS<br>
 * Reports private synchronized readObject(ObjectInputStream) methods with a void return type declared in
 * serializable classes.
 */
public class SROS extends JavaRule {

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes are rejected before the cast and before any binding work.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;
      // isMethodUnderCheck returns false at the first failed condition, so a method that breaks
      // any one condition produces no error.
      if (!isMethodUnderCheck(xMethodDeclaration, javaNode)) {
        return ICheckerType.FALSE;
      }
      node.setAttribute("ERROR",
        new JtestError(getPosition(xMethodDeclaration.getName()), getErrorMessage(1)));
      return ICheckerType.TRUE;
    }
  }

  private static final int[] HEAD_NODE_TYPES = new int[] {IXASTNode.METHOD_DECLARATION};

  private static final String READ_OBJECT = "readObject";

  public SROS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private boolean isMethodUnderCheck(IXMethodDeclaration xMethodDeclaration, IXASTNode javaNode) {
    // The name test runs first, so other methods never reach the modifier or binding checks.
    if (!READ_OBJECT.equals(xMethodDeclaration.getName().getIdentifier())) {
      return false;
    }

    // Both modifiers are required; a private readObject that is not synchronized returns false
    // here.
    if (!XModifierUtil.isSynchronized(xMethodDeclaration.getModifiers())
      || !XModifierUtil.isPrivate(xMethodDeclaration.getModifiers())) {
      return false;
    }

    IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
    IXTypeBinding xEnclosingTypeBinding = xAbstractTypeDeclaration.resolveBinding();
    // Only methods whose enclosing type's binding reports java.io.Serializable as a super
    // interface go on to the signature checks.
    if (!xEnclosingTypeBinding.isSuperInterfaceContain(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE, true)) {
      return false;
    }

    if (!xMethodDeclaration.hasVoidReturnType()) {
      return false;
    }

    // Exactly one parameter is required, so readObject() and readObject(ObjectInputStream, int)
    // both fail here.
    if (xMethodDeclaration.parameters().size() != 1) {
      return false;
    }

    IXSingleVariableDeclaration xSingleVariableDeclaration =
        xMethodDeclaration.parameters().get(0);
    IXTypeBinding xVariableTypeBinding = xSingleVariableDeclaration.getType().resolveBinding();
    // An unresolved parameter type counts as no match rather than raising an error.
    if (isNullBinding(xVariableTypeBinding)) {
      return false;
    }
    // The parameter type is compared by its exact qualified name, so a parameter typed as a
    // subclass of ObjectInputStream does not match.
    return IJavaCommonTypeNames.JAVA_IO_OBJECT_INPUT_STREAM.equals(xVariableTypeBinding.getQualifiedName());
  }
}
