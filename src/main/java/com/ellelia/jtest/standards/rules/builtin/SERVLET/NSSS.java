/*
 * Reports assignments to static variables inside servlet classes when no suitable lock encloses
 * the write. The checker runs on every block and keeps only blocks whose enclosing type is a plain
 * type declaration accepted by ServletRulesUtil. It then examines each assignment found under the
 * block. A left-hand simple name that resolves to a static variable is passed to
 * checkSynchronizeBlock, and isStaticSynchronized judges the lock of any synchronized statement
 * met on the way. Errors are gathered into a list stored under the node attribute "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>没有 Static Servlet 实例变量</p>
 *
 */
public class NSSS extends JavaRule
{
  public NSSS(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new NoStaticChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  // blocks
  private static final int[] HEAD_NODES = new int[] { IXASTNode.BLOCK };

  private final class NoStaticChecker implements IJavaNodeChecker
  {
    @Override
	public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xJavanode) throws Exception
    {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXBlock xBlock = (IXBlock) xJavanode;

      IXAbstractTypeDeclaration xAbstractType = xBlock.getEnclosingType2();
      // only plain type declarations
      if (xAbstractType.getNodeType() != IXASTNode.TYPE_DECLARATION)
        return FALSE;
      IXTypeDeclaration xType = (IXTypeDeclaration) xAbstractType;
      if (!ServletRulesUtil.isServletClass(xType))
        return FALSE;

      // assignments
      List<IXAssignment> xAssigments = xBlock.findSubNodes(new int[] { IXASTNode.ASSIGNMENT });

      // Only assignment nodes are collected, so increments such as count++ are not examined. A
      // qualified target such as Foo.count is skipped by the SIMPLE_NAME test below.
      for (IXAssignment xAssigment : xAssigments)
      {
        IXExpression xLeftHandSide = xAssigment.getLeftHandSide();
        // simple names only
        if (xLeftHandSide.getNodeType() != IXASTNode.SIMPLE_NAME)
          continue;

        IXSimpleName xSimpleName = (IXSimpleName) xLeftHandSide;
        if (!xSimpleName.isVariable())
          continue;

        IXBinding xSimpleNameBinding = xSimpleName.resolveBinding();
        // variable bindings
        if (xSimpleNameBinding != null && xSimpleNameBinding.getKind() == IXBinding.VARIABLE)
        {
          // Only static variables go on; a write to an instance field is never reported.
          if (!XModifierUtil.isStatic(xSimpleNameBinding.getModifiers()))
            continue;

          // checkSynchronizeBlock returns true when the write is unguarded. Example: count = 0;
          // directly in an instance method doGet reaches that method declaration first, and since
          // it is not static synchronized, an error naming count is added.
          if (!checkSynchronizeBlock(xSimpleName))
            continue;

          errors.add(new JtestError(getPosition(xSimpleName), getErrorMessage(1, xSimpleName.getFullyQualifiedName())));
        }
      }

      if (!errors.isEmpty())
      {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      else
        return FALSE;
    }

    /**
     * Walks up from the assigned name. The first enclosing method decides: only a static
     * synchronized method guards the write, and any other method makes it an error. A synchronized
     * statement on the way guards it when its lock expression contains the name or
     * isStaticSynchronized accepts the lock. If the walk stops at the compilation unit or the root
     * before any method, nothing is reported.
     */
    private boolean checkSynchronizeBlock(IXSimpleName xSimpleName)
    {
      boolean bError = false;
      IXASTNode xParent = xSimpleName.getParent();
      while (xParent != null && xParent.getNodeType() != IXASTNode.COMPILATION_UNIT)
      {
        // method declaration
        if (xParent.getNodeType() == IXASTNode.METHOD_DECLARATION)
        {
          IXMethodDeclaration xMethod = (IXMethodDeclaration) xParent;
          // A static synchronized method locks the class object that all instances share, while an
          // instance synchronized method locks only this, so it still counts as unguarded.
          if (XModifierUtil.isStatic(xMethod.getModifiers()) && XModifierUtil.isSynchronized(xMethod.getModifiers()))
            bError = false;
          else
            bError = true;

          break;
        }
        // synchronized statement
        else if (xParent.getNodeType() == IXASTNode.SYNCHRONIZED_STATEMENT)
        {
          IXSynchronizedStatement xSynchronizedStatement = (IXSynchronizedStatement) xParent;

          // A synchronized statement that passes neither test lets the walk continue outward.
          // Example: synchronized (lock), with lock an instance field, fails both tests, so an
          // outer synchronized statement or the enclosing method decides.
          if (xSynchronizedStatement.getExpression().contain(xSimpleName, true))
          {
            bError = false;
            break;
          }

          if (isStaticSynchronized(xSynchronizedStatement))
          {
            bError = false;
            break;
          }
        }

        xParent = xParent.getParent();
      }

      return bError;
    }

    /**
     * Returns true, meaning the lock guards the write, for any lock expression that is not a
     * simple name, such as this or Foo.class. It also returns true for a simple name with no
     * binding or a non-variable binding. A name bound to a variable is accepted only when it is a
     * static field; a local variable or an instance field returns false.
     */
    private boolean isStaticSynchronized(IXSynchronizedStatement xSynchronizedStatement)
    {
      IXExpression xExpression = xSynchronizedStatement.getExpression();
      if (xExpression.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName xSimpleName = (IXSimpleName) xExpression;
        IXBinding xSimpleNameBinding = xSimpleName.resolveBinding();
        if (xSimpleNameBinding == null)
          return true;
        else if (xSimpleNameBinding.getKind() != IXBinding.VARIABLE)
          return true;

        IXVariableBinding xVariableBinding = (IXVariableBinding) xSimpleNameBinding;
        if (XModifierUtil.isStatic(xVariableBinding.getModifiers()) && xVariableBinding.isField())
          return true;
        else
          return false;
      }

      return true;
    }
  }
}
