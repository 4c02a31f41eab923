package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

import java.util.List;

/**
 * Reports every error that the checker stored on the node under "ERRORS".
 */
public class DefaultJavaErrorDisplay implements IJavaErrorDisplay {

  @Override
  @SuppressWarnings( "unchecked" )
  public List<IJtestError> getErrors( List<IXASTNode> nodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception {
    List<JtestError> errors = (List<JtestError>)node.getAttribute( "ERRORS" ); //$NON-NLS-1$
    return JtestRule.toJtestErrorArray( errors );
  }
}
