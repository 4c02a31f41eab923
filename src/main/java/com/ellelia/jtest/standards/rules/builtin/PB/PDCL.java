/*
 * Flags a switch statement or switch expression that has a default case which is not the last case
 * in its list. The rule registers both switch node kinds as head nodes. build attaches a checker
 * and a single-error display to each head. The checker scans the cases and, on a misplaced
 * default, stores one error on the node under the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Reports a switch whose default case is not the last one.
 */
public class PDCL
    extends JavaRule
{
  // switch statement, switch expression
  private static final int[] NODE_TYPES = new int[]{ IXASTNode.SWITCH_STATEMENT, IXASTNode.SWITCH_EXPRESSION };

  public PDCL( JtestRuleTemplate template )
  {
    super( template );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> head_node )
  {
    head_node.setNodeChecker( new SwitchChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  /**
   * Only the first case whose isDefault() holds is examined, because both branches of that test
   * return; later default entries are never reached.
   */
  private final class SwitchChecker
      implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode )
    {
      List< IXSwitchCase> caseList;
      // Any head node that is not a switch statement is handled as a switch expression. The two
      // node kinds expose cases() separately, so the case list has to be taken through the
      // matching cast.
      if ( javanode.getNodeType() == IXASTNode.SWITCH_STATEMENT )
      {
        final IXSwitchStatement switchNode = (IXSwitchStatement)javanode;
        caseList = switchNode.cases();
      }
      else {
        final IXSwitchExpression switchNode = (IXSwitchExpression)javanode;
        caseList = switchNode.cases();
      }

      for( IXSwitchCase xCase : caseList )
      {
        if( xCase.isDefault() )
        {
          // The default passes only at index size() - 1. With cases [case 1, default, case 2], the
          // default is at index 1 while the last index is 2, so the switch is reported; with [case
          // 1, case 2, default] it sits at 2 and passes.
          if ( caseList.indexOf( xCase ) == caseList.size() - 1 )
          {
            return ICheckerType.FALSE;
          }

          // The error is positioned at the default's case keyword.
          node.setAttribute( "ERROR", new JtestError( getPosition( xCase.getCaseKeyword() ), getErrorMessage( 1 ) ) );
          return ICheckerType.TRUE;
        }
      }
      // Reached when no case is a default, including an empty case list; a switch with no default
      // is not reported by this rule.
      return ICheckerType.FALSE;
    }
  }
}
