/*
 * Reports an interface that carries both the javax.ejb.Local and the javax.ejb.Remote annotations.
 * RemoteLocalChecker runs on type-declaration head nodes. It rejects classes first, then sources
 * at JDK 1.4 level or earlier as judged by StandardsUtil, then unresolved bindings. It then asks
 * RulesUtil.hasAnnotation about each name on the resolved binding. A single error at the interface
 * name is stored under ERROR for DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

/**
 * Checks that an interface is not annotated with both @Local and @Remote.
 */
public class RLI extends JavaRule
{
  public RLI(JtestRuleTemplate ruleTemplate) 
  {
    super(ruleTemplate);
  }

  private final class RemoteLocalChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode) throws Exception
    {
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      // Classes are rejected before the JDK level or the binding is looked at.
      if( !xtd.isInterface() )
      {
        return ICheckerType.FALSE;
      }
      
      if( StandardsUtil.isJdk14OrPrevious(javanode) )
      {
        return ICheckerType.FALSE;
      }
      
      IXTypeBinding ixtb = xtd.resolveBinding();
      if( isNullBinding(ixtb) )
      {
        return ICheckerType.FALSE;
      }
      // Both annotations must be present, so an interface with only @Local or only @Remote is not
      // reported.
      if( RulesUtil.hasAnnotation(ixtb, JAVAX_EJB_LOCAL) && RulesUtil.hasAnnotation(ixtb, JAVAX_EJB_REMOTE) )
      {
        IXSimpleName xsn = xtd.getName();
        String name = xsn.getIdentifier();
        
        // Message argument 1 is the interface's simple name, for example OrderService for
        // interface OrderService.
        JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }
  }

  /**
   * Only type declarations are visited, which keeps the cast in the checker valid.
   */
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };
  
  /**
   * Qualified names tested with RulesUtil.hasAnnotation against the resolved type binding.
   */
  private static final String JAVAX_EJB_LOCAL = "javax.ejb.Local";
  private static final String JAVAX_EJB_REMOTE = "javax.ejb.Remote";

  @Override
  protected void build(Node<IXASTNode,IXCompilationUnit> head_node) 
  {
    head_node.setNodeChecker(new RemoteLocalChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() 
  {
    return HEAD_NODES;
  }
}
