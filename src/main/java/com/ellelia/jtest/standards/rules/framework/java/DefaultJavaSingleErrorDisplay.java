package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

import java.util.List;

/**
 * Reports the one error that the checker stored on the node under "ERROR".
 */
public class DefaultJavaSingleErrorDisplay implements IJavaErrorDisplay {

  @Override
  public List<IJtestError> getErrors( List<IXASTNode> nodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception {
    JtestError error = (JtestError)node.getAttribute( "ERROR" ); //$NON-NLS-1$
    return JtestRule.toJtestErrorArray( error );
  }
}
