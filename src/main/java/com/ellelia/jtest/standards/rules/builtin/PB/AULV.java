/*
 * Reports variables declared in a for-loop initializer that are never named in the loop condition.
 * LoopVarChecker maps the binding of each declared fragment to its fragment and removes every
 * binding that appears as a simple name in the condition. It stores what remains under VAR_MAP on
 * the Node, and LoopVarError emits one error per remaining entry. When the BREAK option is on,
 * loops containing a return, or a break aimed at the loop itself, are not checked. Conditions with
 * a method invocation are also skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * For 循环中未使用的循环变量
 * </p>
 * 发现for循环中的循环变量，而此变量在循环条件中从未用到。
 * 
 */
public class AULV extends AbstractParameterizedRule
{
  // for statements
  private static final int[] FOR_STMTS = new int[] { IXASTNode.FOR_STATEMENT };

  /**
   * Attribute key through which the checker hands the map of unused loop variables to
   * LoopVarError.
   */
  private final static String VAR_MAP = "VAR_MAP";

  public AULV(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node headNode)
  {
    headNode.setNodeChecker(new LoopVarChecker());
    headNode.setErrorDisplay(new LoopVarError());

    // The BREAK option is read once when the rule is built; until then _bBreakObj keeps its false
    // initial value.
    _bBreakObj = getBooleanStoreValue(BREAK);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return FOR_STMTS;
  }

  /**
   * 从给定的for循环中返回循环变量。
   */
  private final class LoopVarChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode)
    {
      final IXForStatement forStmt = (IXForStatement) javanode;
      final List<IXExpression> inits = forStmt.initializers();

      final Map<IXBinding, IXVariableDeclarationFragment> loopVars = new HashMap<>();

      if (_bBreakObj)
      {
        // return statements
        final List<IXReturnStatement> returns = forStmt.findNodes(new int[] { IXASTNode.RETURN_STATEMENT });
        // Any return statement that findNodes finds inside the for statement stops the check.
        if (returns.size() != 0)
        {
          return ICheckerType.FALSE;
        }
        else
        {
          // break statements
          final List<IXBreakStatement> breaks = forStmt.findNodes(new int[] { IXASTNode.BREAK_STATEMENT });
          final int size = breaks.size();
          for (int i = 0; i < size; i++)
          {
            final IXBreakStatement brk = breaks.get(i);
            // enclosing for, while, do or enhanced for loop, or switch statement
            final IXASTNode enclLoop = brk.getEnclosingNode(new int[] {
              IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.SWITCH_STATEMENT
            });

            // Only a break whose nearest enclosing loop or switch is this loop counts; a break
            // inside a nested loop or switch leaves the check running.
            if (enclLoop == forStmt)
              return ICheckerType.FALSE;
          }
        }
      }

      // Only declarations in the initializer add entries. For example, `for (int i = 0, j = 0; i <
      // n; )` yields i and j, while `for (i = 0; ...)` declares nothing and yields none.
      for (int i = 0; i < inits.size(); i++)
      {
        final IXExpression init = inits.get(i);
        // variable declaration fragments
        final List<IXVariableDeclarationFragment> vdfs = init.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });

        for (int j = 0; j < vdfs.size(); j++)
        {
          final IXVariableDeclarationFragment vdf = vdfs.get(j);
          final IXBinding bind = vdf.resolveBinding();
          if (!isNullBinding(bind))
          {
            // A null binding is left out, so such a fragment is never reported.
            loopVars.put(bind, vdf);
          }
        }
      }

      final IXExpression cond = forStmt.getExpression();
      // With no condition, as in `for (int i = 0;;)`, every declared loop variable is reported.
      if (cond == null)
      {
        node.setAttribute(VAR_MAP, loopVars);
        return ICheckerType.TRUE;
      }

      // method invocations
      final List<IXMethodInvocation> methInvs = cond.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      if (methInvs.size() != 0)
      {
        return ICheckerType.FALSE;
      }

      // simple names
      final List<IXSimpleName> sns = cond.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      // Continuing the example, `i < n` removes i, so only j stays in the map and is reported.
      for (int i = 0; i < sns.size(); i++)
      {
        final IXSimpleName sn = sns.get(i);
        final IXBinding bind = sn.resolveBinding();
        if (!isNullBinding(bind))
          loopVars.remove(bind);
      }

      node.setAttribute(VAR_MAP, loopVars);
      return ICheckerType.TRUE;
    }

  }

  /**
   * Creates an error message concerned the unused loop variable.
   * 
   */
  private final class LoopVarError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
    {
      // The map set by LoopVarChecker on the same Node under VAR_MAP.
      final Map<IXBinding, IXVariableDeclarationFragment> loopVars = (Map<IXBinding, IXVariableDeclarationFragment>) node.getAttribute(VAR_MAP);

      final Set<Map.Entry<IXBinding, IXVariableDeclarationFragment>> entries = loopVars.entrySet();
      final Iterator<Map.Entry<IXBinding, IXVariableDeclarationFragment>> iter = entries.iterator();

      final List<JtestError> errors = new ArrayList<>();
      while (iter.hasNext())
      {
        final Map.Entry<IXBinding, IXVariableDeclarationFragment> entry = iter.next();
        final IXVariableDeclarationFragment vdf = entry.getValue();
        final IXSimpleName name = vdf.getName();
        // Each error sits on the variable's name and passes its identifier to the message. Errors
        // follow HashMap iteration order, which is unspecified.
        final JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
        errors.add(err);
      }

      return toJtestErrorArray(errors);
    }

  }

  public static final String BREAK = "BREAK";
  public static final boolean BREAK_DEFAULT = true;
  /**
   * Set from the BREAK option in build; it decides whether returns and breaks are looked for.
   */
  private boolean _bBreakObj = false;
}
