/*
 * Reports calls to wait, notify or notifyAll declared on java.lang.Object when the code does not
 * appear to hold the receiver's monitor. The checker first filters on the identifier text and then
 * on the declaring class. It then tries three exemptions against the enclosing method: the
 * receiver is named like a parameter, a synchronized method covers a this-receiver call, or an
 * enclosing synchronized statement locks the same name. Only when all three fail does it store an
 * error under "ERROR" and return TRUE. Receivers and locks are matched by identifier text, not by
 * binding.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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

import java.util.List;

public class NSYN extends JavaRule
{
  private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION } ;
  /**
   * Matching is on the identifier only, so any overload of these names passes this filter; the
   * declaring-class check below narrows it down.
   */
  private static final List<String> METHOD_NAMES_TO_CHECK = List.of("wait", "notify",
                                                                    "notifyAll");
  private static final String THIS_KEYWORD = "this";

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
  {
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  public NSYN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODE_TYPES;
  }

  private final class NodeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        throws Exception
    {
      IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javaNode;
      IXSimpleName ixSimpleName = ixMethodInvocation.getName();
      // This cheap string test runs before binding resolution, so most invocations are dropped
      // without resolving anything.
      if(!METHOD_NAMES_TO_CHECK.contains(ixSimpleName.getIdentifier()))
      {
        return ICheckerType.FALSE;
      }
      IXMethodBinding ixMethodBinding = ixMethodInvocation.resolveMethodBinding();
      if(isNullBinding(ixMethodBinding))
      {
        return ICheckerType.FALSE;
      }
      // A method named, say, notify that is declared in a user class has a different declaring
      // class, so it returns FALSE here.
      if(!IJavaCommonTypeNames.JAVA_LANG_OBJECT
      .equals(ixMethodBinding.getDeclaringClass().getQualifiedName2()))
      {
        return ICheckerType.FALSE;
      }

      IXMethodDeclaration ixMethodDeclaration = javaNode.getEnclosingMethod();
      // An invocation with no enclosing method declaration is never reported.
      if(ixMethodDeclaration == null)
      {
        return ICheckerType.FALSE;
      }
      // For example, lock.wait() inside void m(Object lock) returns FALSE because "lock" matches a
      // parameter identifier.
      if(variableIsEnclosingMethodParameter(ixMethodInvocation, ixMethodDeclaration))
      {
        return ICheckerType.FALSE;
      }
      if(invokedInSynchronizedMethod(ixMethodInvocation, ixMethodDeclaration))
      {
        return ICheckerType.FALSE;
      }
      if(invokedOnSynchronizedVariable(ixMethodInvocation, ixMethodDeclaration))
      {
        return ICheckerType.FALSE;
      }
      node.setAttribute("ERROR",
                        new JtestError(getPosition(ixSimpleName),
                                       getErrorMessage(1, ixSimpleName)));

      return ICheckerType.TRUE;
    }
    
    /**
     * Compares each parameter identifier with the invocation's variable name. An empty parameter
     * list gives false, and so does a variable name of null, because equals on the identifier then
     * fails.
     */
    private boolean variableIsEnclosingMethodParameter(IXMethodInvocation ixMethodInvocation,
                                                       IXMethodDeclaration ixEnclosingMethodDeclaration)
    {
      List<IXSingleVariableDeclaration> ixSingleVariableDeclarationList = ixEnclosingMethodDeclaration
          .parameters();

      return ixSingleVariableDeclarationList.stream()
                                            .anyMatch(
                                                      ixSingleVariableDeclaration -> ixSingleVariableDeclaration
                                                          .getName().getIdentifier().equals(
                                                                                            ixMethodInvocation
                                                                                                .getVariableName()));
    }

    /**
     * A synchronized method holds only the monitor of this. So it only covers calls with no
     * receiver expression, an expression containing a type literal, or a variable named this.
     */
    private boolean invokedInSynchronizedMethod(IXMethodInvocation ixMethodInvocation,
                                                IXMethodDeclaration ixEnclosingMethodDeclaration)
    {
      if(XModifierUtil.isSynchronized(ixEnclosingMethodDeclaration.getModifiers()))
      {
        if(!ixMethodInvocation.isInvokedFromVariable())
        {
          IXExpression ixExpression = ixMethodInvocation.getExpression();
          // With no receiver, as in a bare wait(), the call targets this and is accepted. A
          // receiver that contains a type literal, such as Foo.class.notify(), is accepted as
          // well.
          return ixExpression == null || ixExpression.findNodes(new int[] {IXASTNode.TYPE_LITERAL}).size() > 0;
        }
        else
        {
          // When the receiver is a variable, only the name "this" counts as covered by the
          // method's monitor.
          return THIS_KEYWORD.equals(ixMethodInvocation.getVariableName());
        }
      }
      return false;
    }

    /**
     * Checks each synchronized statement in the enclosing body that contains the invocation. It
     * returns true when the lock expression's simple name equals the receiver name from
     * getVariableName, or when the lock has no simple name and the receiver is this.
     */
    private boolean invokedOnSynchronizedVariable(IXMethodInvocation ixMethodInvocation,
                                                  IXMethodDeclaration ixEnclosingMethodDeclaration)
    {
      String variableName = getVariableName(ixMethodInvocation);
      List<IXSynchronizedStatement> ixSynchronizedStatementList = ixEnclosingMethodDeclaration
          .getBody().<IXSynchronizedStatement> findSubNodes(new int[] {
              IXASTNode.SYNCHRONIZED_STATEMENT});

      for(IXSynchronizedStatement ixSynchronizedStatement : ixSynchronizedStatementList)
      {
        if(ixSynchronizedStatement.contain(ixMethodInvocation, false))
        {
          IXExpression ixExpression = ixSynchronizedStatement.getExpression();
          if (ixExpression == null)
          {
            // A containing synchronized statement with no lock expression ends the whole scan with
            // false, even if a later statement would have matched.
            return false;
          }
          IXSimpleName ixSimpleName = ixExpression.getXSimpleName();
          if (ixSimpleName == null)
          {
            // by default we assume that is a method of the same object
            if (THIS_KEYWORD.equals(variableName))
            {
              return true;
            }
            // A lock with no simple name does not cover a named receiver, so the scan moves on to
            // the next statement.
            continue;
          }
          if(ixSimpleName.getIdentifier().equals(variableName))
          {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * When the receiver is a variable, its name is returned as is. Otherwise the result is the
     * first simple name in the receiver expression, or "this" when there is no expression or no
     * non-blank name. For example, getLock().wait() gives "getLock", and wait() gives "this".
     */
    private String getVariableName(IXMethodInvocation ixMethodInvocation)
    {
      String variableName = "";
      if (ixMethodInvocation.isInvokedFromVariable())
      {
        variableName = ixMethodInvocation.getVariableName();
      }
      else
      {
        IXExpression ixExpression = ixMethodInvocation.getExpression();
        if (ixExpression != null)
        {
          List<IXSimpleName> simpleNames = ixExpression.findSubNodes(new int[] { IXASTNode.SIMPLE_NAME });
          if(simpleNames.size() > 0)
          {
            // Only the first entry of the list returned by findSubNodes is used; any later names
            // in the expression are ignored.
            String firstSimpleName = simpleNames.get(0).getIdentifier();
            if ( !firstSimpleName.isBlank())
            {
              variableName = firstSimpleName;
            }
          }
        }

        if (variableName.isBlank())
        {
          // by default we assume that is a method of the same object
          variableName = THIS_KEYWORD;
        }
      }
      return variableName;
    }

  }
}
