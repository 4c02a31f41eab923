/*
 * Follows one method parameter and records whether its value is stored into one given field. Only
 * assignment events are inspected; every other callback keeps the empty default. On a match the
 * flag is set and stop() makes next() return false.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.List;

public class IOCFollowerVariable extends AbstractFollowerVariable {

  // @formatter:off

  private IXVariableDeclarationFragment _xFieldFragment = null;
  private IXSingleVariableDeclaration _xParameter = null;
  private boolean _bIsAssigned = false;

  public IOCFollowerVariable(IXVariableDeclarationFragment xFieldFragment, IXSingleVariableDeclaration xParameter) {
    _xFieldFragment = xFieldFragment;
    _xParameter = xParameter;
  }

  @Override
  public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
    // every simple name on the right side must be the followed parameter
    List<IXASTNode> subRightNodes = xRightHandSide.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
    for (IXASTNode subRightNode : subRightNodes) {
      IXSimpleName xSimpleName = (IXSimpleName) subRightNode;
      // Returns at the first name that is not a parameter or differs from the followed one. So f =
      // p + q leaves the flag unset unless q is p itself.
      if (!xSimpleName.isParameter() || !_xParameter.getName().getFullyQualifiedName().equals(xSimpleName.getFullyQualifiedName())) {
        return;
      }
    }
    // left side: check if the field is the assignment target
    List<IXASTNode> subLeftNodes = xLeftHandSide.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
    for (IXASTNode subLeftNode : subLeftNodes) {
      IXSimpleName xSimpleName = (IXSimpleName) subLeftNode;
      // Matched by name against the field fragment. The loop keeps going after stop(), and further
      // matches just set the flag again.
      if(xSimpleName.isField() && _xFieldFragment.getName().getFullyQualifiedName().equals(xSimpleName.getFullyQualifiedName())) {
        _bIsAssigned = true;
        stop();
      }
    }
  }

  /**
   * Read by the caller once the follow is done; it stays false if no assignment matched.
   */
  public boolean isAssigned() {
    return _bIsAssigned;
  }
}
