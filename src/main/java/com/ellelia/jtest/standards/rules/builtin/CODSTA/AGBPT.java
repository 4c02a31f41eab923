/*
 * Flags declarations and assignments where a parameterized (generic) value goes into a target
 * whose type is not parameterized. ParamTypeChecker handles the three head node kinds: variable
 * fragments and single variable declarations go to processVarDecl, and assignments go to
 * processAssign. ParamTypeError reports each flagged node at its own position with message 1.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Do not use Generics to back pedal, assign to Object type instead.
 */
public class AGBPT extends JavaRule
{

  public AGBPT(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  private static final class ParamTypeChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(@SuppressWarnings("rawtypes") final Node node, final IXASTNode javanode)
    {
      // Any node that is not a variable declaration is cast to an assignment. This holds only
      // while HEAD_NODES lists just these three kinds.
      final int nodeType = javanode.getNodeType();
      // variable declarations
      if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT || nodeType == IXASTNode.SINGLE_VARIABLE_DECLARATION)
        return processVarDecl((IXVariableDeclaration) javanode);
      else
        return processAssign((IXAssignment) javanode);
    }

    private static CheckType.CType processAssign(final IXAssignment assign)
    {
      final IXExpression lhs = assign.getLeftHandSide();
      final IXExpression rhs = assign.getRightHandSide();
      final IXTypeBinding typeBindL = lhs.resolveTypeBinding();
      final IXTypeBinding typeBindR = rhs.resolveTypeBinding();
      // If either side's type cannot be resolved, nothing is reported.
      if (typeBindL == null || typeBindR == null)
        return ICheckerType.FALSE;
      // Example: raw = new ArrayList<String>() with List raw is flagged. With Object o it is
      // exempt. With List<String> l it is not flagged, because the target is parameterized.
      if (typeBindR.isParameterizedType() && !typeBindL.isParameterizedType() && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(typeBindL.getQualifiedName()))
        return ICheckerType.TRUE;
      else
        return ICheckerType.FALSE;
    }

    private static CheckType.CType processVarDecl(final IXVariableDeclaration varDecl)
    {
      final IXVariableBinding varBind = varDecl.resolveBinding();
      final IXTypeBinding typeBind = varBind.getType();
      // A declaration whose own type is parameterized is never flagged.
      if (!typeBind.isParameterizedType()) {
        final IXExpression init = varDecl.getInitializer();
        if (init == null)
          return ICheckerType.FALSE;
        // For a conditional initializer each branch is judged alone, then-branch first, and the
        // result is returned here without using the conditional's own type. Example: List l = b ?
        // null : new ArrayList<String>() passes the then-branch and is flagged on the else-branch.
        if (init instanceof IXConditionalExpression) {
          IXConditionalExpression conditionalExpression = (IXConditionalExpression) init;
          IXTypeBinding typeBinding = conditionalExpression.getThenExpression().resolveTypeBinding();
          if(!isNullBinding(typeBinding) && typeBinding.isParameterizedType()) {
            return ICheckerType.TRUE;
          }
          typeBinding = conditionalExpression.getElseExpression().resolveTypeBinding();
          if(!isNullBinding(typeBinding) && typeBinding.isParameterizedType()) {
            return ICheckerType.TRUE;
          } else {
            return ICheckerType.FALSE;
          }
        }
        // Any other initializer is judged by its own resolved type; an unresolved type gives
        // FALSE.
        final IXTypeBinding initType = init.resolveTypeBinding();
        if (initType == null)
          return ICheckerType.FALSE;
        if (initType.isParameterizedType())
          return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }


  // variable declarations and assignments
  private static final int[] HEAD_NODES = new int[] { IXASTNode.SINGLE_VARIABLE_DECLARATION,
          IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT };

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }


  protected void build(@SuppressWarnings("rawtypes") final Node head_node)
  {
    head_node.setErrorDisplay(new ParamTypeError());
    head_node.setNodeChecker(new ParamTypeChecker());
  }


  private final class ParamTypeError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node)
    {
      // The error sits on the declaration or assignment node itself and uses message 1 with no
      // arguments.
      final JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }

}
