/*
 * Flags a switch statement or switch expression that has no default case. Both switch kinds are
 * head nodes. The checker first scans the case list. Only when no default is found does it fetch
 * the switch keyword, using the same node-type cast as for the cases, and store one error there
 * under the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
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
 * Reports a switch that has no default case.
 */
public final class PDS
    extends JavaRule
{
  // switch statement, switch expression
  private static final int[] HEAD_NODES = { IXASTNode.SWITCH_STATEMENT, IXASTNode.SWITCH_EXPRESSION } ;

  public PDS( JtestRuleTemplate template )
  {
    super( template );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> head_node )
  {
    head_node.setNodeChecker( new SwitchChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  private final class SwitchChecker
      implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode )
    {
      // Switch statements and expressions expose cases() separately, so the list is taken through
      // a cast chosen by node type; any head that is not a statement is treated as an expression.
      List< IXSwitchCase> caseList;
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
        // One default anywhere in the list is enough to pass, whatever its position; where it sits
        // is left to PDCL.
        if( xCase.isDefault() )
        {
          return ICheckerType.FALSE;
        }
      }

      // The keyword is needed only to position the error, so it is fetched after the scan. For
      // example, switch (x) { case 1: ... case 2: ... } with no default is reported at its switch
      // keyword. An empty case list also reaches this point and is reported.
      IXSyntaxKeyword switchKeyword;
      if ( javanode.getNodeType() == IXASTNode.SWITCH_STATEMENT )
      {
        final IXSwitchStatement switchNode = (IXSwitchStatement)javanode;
        switchKeyword = switchNode.getSwitchKeyword();
      }
      else {
        final IXSwitchExpression switchNode = (IXSwitchExpression)javanode;
        switchKeyword = switchNode.getSwitchKeyword();
      }

      node.setAttribute( "ERROR", new JtestError( getPosition( switchKeyword ), getErrorMessage( 1 ) ) );
      return ICheckerType.TRUE;
    }
  }
}
