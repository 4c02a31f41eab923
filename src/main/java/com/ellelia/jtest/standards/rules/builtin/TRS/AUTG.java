/*
 * Reports declarations whose resolved type is exactly java.lang.ThreadGroup: local variable
 * statements, single variable declarations such as method parameters, type parameters whose class
 * bound is ThreadGroup, and fragments outside a variable declaration statement, such as fields.
 * For each head node the checker resolves one type binding and collects the declared names. If the
 * binding's qualified name matches, it stores one error per name under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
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
import java.util.stream.Collectors;

/**
 * Flags declarations that use java.lang.ThreadGroup.
 */
public class AUTG extends  JavaRule  {

  // variable declaration statement, single variable declaration,
  // type parameter, variable declaration fragment
  private static final int[] HEAD_NODE_TYPES = new int[] {
    IXASTNode.VARIABLE_DECLARATION_STATEMENT,
    IXASTNode.SINGLE_VARIABLE_DECLARATION,
    IXASTNode.TYPE_PARAMETER,
    IXASTNode.VARIABLE_DECLARATION_FRAGMENT };

  /**
   * This is compared with getQualifiedName2 by exact string equality, so a subclass of ThreadGroup
   * does not match.
   */
  private static final String THREAD_GROUP_CLASS_NAME = "java.lang.ThreadGroup";

  public AUTG(JtestRuleTemplate template) {
    super(template);
  }

  /**
   * @see JavaRule#build
   */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private class NodeChecker implements IJavaNodeChecker {

    /**
     * @see IJavaNodeChecker#check
     */
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        throws Exception {

      // Nodes marked virtual are never reported.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      // Each case below sets this binding and fills the names to report; the default branch
      // returns before either is used.
      IXTypeBinding xTypeBinding = null;
      List<IXSimpleName> errorNodeNames = new ArrayList<>();

      switch (javaNode.getNodeType()) {
      // Type <var> = new ... expressions inside a method declaration 
      case IXASTNode.VARIABLE_DECLARATION_STATEMENT: {
        IXVariableDeclarationStatement xVariableDeclarationStatement = (IXVariableDeclarationStatement) javaNode;

        xTypeBinding = xVariableDeclarationStatement.getType().resolveBinding();
        // All fragments share the statement's type, so ThreadGroup a, b; yields two errors, one
        // for a and one for b.
        xVariableDeclarationStatement.fragments().forEach(
            fragment -> errorNodeNames.add(fragment.getName()));
        break;
      }
      // Parameters in an argument list for a method declaration
      case IXASTNode.SINGLE_VARIABLE_DECLARATION: {
        IXSingleVariableDeclaration xSingleVariableDeclaration = (IXSingleVariableDeclaration) javaNode;

        xTypeBinding = xSingleVariableDeclaration.getType().resolveBinding();
        errorNodeNames.add(xSingleVariableDeclaration.getName());
        break;
      }
      // Type parameters in a class declaration e.g. TParam extends ThreadGroup
      case IXASTNode.TYPE_PARAMETER: {
        IXTypeParameter xTypeParameter = (IXTypeParameter) javaNode;

        // The class bound of the type variable, e.g. ThreadGroup for TParam extends ThreadGroup.
        xTypeBinding = xTypeParameter.resolveBinding();
        // A null binding skips getSuperclass and is left for the null check below.
        if (!isNullBinding(xTypeBinding)) {
          xTypeBinding = xTypeBinding.getSuperclass();
        }
        errorNodeNames.add(xTypeParameter.getName());
        break;
      }
      // Variable declaration fragments, e.g. fields
      case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: {
        IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment) javaNode;

        // Fragments of a variable declaration statement are reported with that statement.
        if (javaNode.getParent() != null && javaNode.getParent().getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
          return ICheckerType.FALSE;
        }

        // Outside a statement, the fragment's own variable binding supplies the type, as for a
        // field declaration.
        xTypeBinding = xVariableDeclarationFragment.resolveBinding().getType();
        errorNodeNames.add(xVariableDeclarationFragment.getName());
        break;
      }
      default: {
        return ICheckerType.FALSE;
      }
      }

      // Unresolved types, including a type parameter whose binding did not resolve, produce no
      // finding.
      if (isNullBinding(xTypeBinding)) {
        return ICheckerType.FALSE;
      }

      // Validate that javaNode uses a ThreadGroup object
      if (!THREAD_GROUP_CLASS_NAME.equals(xTypeBinding.getQualifiedName2())) {
        return ICheckerType.FALSE;
      }

      // Each collected name becomes its own error at that name's position, with its identifier
      // passed to the message.
      List<JtestError> errors = errorNodeNames.stream()
          .map(errorNodeName -> new JtestError(AUTG.this.getPosition(errorNodeName),
              getErrorMessage(1, errorNodeName.getIdentifier())))
          .collect(Collectors.toList());

      node.setAttribute("ERRORS", errors);
      return ICheckerType.TRUE;
    }
  }

}
