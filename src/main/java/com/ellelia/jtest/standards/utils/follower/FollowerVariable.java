/*
 * Declares the callbacks a listener receives while a variable is followed through parsed code,
 * each carrying the nodes involved. It also declares next(), a boolean that in
 * AbstractFollowerVariable turns false once the listener has asked to stop.
 */
package com.ellelia.jtest.standards.utils.follower;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

public interface FollowerVariable {
  abstract public void assignment(IXExpression xLeftHandSideExpression, IXExpression xRightHandSideExpression);

  abstract public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer);

  abstract public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation);

  abstract public boolean next();

  abstract public void notInitializedFragment(IXVariableDeclarationFragment xVariableDeclarationFragment);

  abstract public void externalCall();

  abstract public void passedAsArgument(IXMethodBinding methodBinding, IXExpression methodNodeExpression);
}
