/*
 * Flags anonymous class declarations whose length in source lines falls outside the bounds from
 * getLower() and getUpper(). build puts a checker and an error display on the head node. The
 * checker measures each anonymous class and, when it is out of range, stores it under the "ERROR"
 * attribute. The display later reads that attribute back and builds one error from the line count
 * and both bounds.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class ACTNL extends JavaMetricRule {
  public ACTNL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new LineChecker());
    head_node.setErrorDisplay(new LineError());
  }

  private final class LineChecker implements  IJavaNodeChecker{

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAnonymousClassDeclaration declaration=(IXAnonymousClassDeclaration)javanode;
      int numOfLines=declaration.getEndLine() - declaration.getStartLine() + 1;
      // Crossing either bound flags the class; a count equal to a bound passes.
      if(numOfLines<getLower() || numOfLines>getUpper()) {
        	node.setAttribute("ERROR", declaration);
        	return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }  
  } 
 
  /**
   * Only anonymous class declarations are head nodes, which is why check can cast without testing
   * the type.
   */
  private static final int[] NODE_TYPE=new int[] {
    IXASTNode.ANONYMOUS_CLASS_DECLARATION
  };
  
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPE;
  }
  
  private final class LineError implements IJavaErrorDisplay {
    
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,final Node<IXASTNode,IXCompilationUnit> node) {
      List<JtestError> jErrorList=new ArrayList<JtestError>();
      IXAnonymousClassDeclaration declaration=(IXAnonymousClassDeclaration)node.getAttribute("ERROR");
      // The attribute is null when check did not flag this node, and then no error is produced.
      if ( declaration != null ) {
        // Message 1 gets the line count, computed the same way as in check, then the lower and
        // upper bounds, all as strings.
        jErrorList.add(new JtestError(
          declaration.getStartLine(),declaration.getStartColumn(),
          declaration.getEndLine(),declaration.getEndColumn(),
          getErrorMessage(
            1,
            Integer.valueOf(declaration.getEndLine() - declaration.getStartLine() +1).toString(),
            Integer.valueOf(getLower()).toString(),
            Integer.valueOf(getUpper()).toString()
          )
        ));
      }
      return toJtestErrorArray(jErrorList);
    }
  }

}
