/*
 * Gives every FollowerVariable callback an empty body, so a subclass overrides only the events it
 * cares about. It also keeps one continue flag that next() reports. A subclass calls stop() to
 * make next() return false from then on.
 */
package com.ellelia.jtest.standards.utils.follower;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

public abstract class AbstractFollowerVariable implements FollowerVariable {
  /**
   * Starts true and is only ever cleared, never reset, so an instance that has stopped stays
   * stopped.
   */
  private boolean _bContinue = true;

  @Override
  public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
  }

  @Override
  public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer) {
  }

  @Override
  public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
  }

  /**
   * Final, so a subclass can end the walk only by calling stop() and cannot override the answer.
   */
  @Override
  public final boolean next() {
    return _bContinue;
  }

  @Override
  public void notInitializedFragment(IXVariableDeclarationFragment xVariableDeclarationFragment) {
  }

  @Override
  public void externalCall() {
  }

  @Override
  public void passedAsArgument(IXMethodBinding methodBinding, IXExpression methodNodeExpression) {
  }

  protected void stop() {
    _bContinue = false;
  }
}
