/*
 * Gathers method calls into one list in the order they are visited: both ordinary invocations and
 * calls through super. It keeps either all of them or only those whose resolved binding equals a
 * given method. Calls whose binding does not resolve are never kept, even when collecting
 * everything, whereas MethodInvocationVisitor keeps them. The getter therefore returns a mix of
 * the two node kinds, typed as IXASTNode.
 */
package com.ellelia.jtest.standards.rules.builtin.visitors;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor for method invocations.
 */
public class SuperAndMethodInvocationVisitor extends XASTVisitor {

  /**
   * Null means no filter, so every resolved call is kept.
   */
  private final IXMethodBinding _method;
  private final List<IXExpression> _invocations = new ArrayList<IXExpression>();

  /**
   * Creates visitor to collect all method invocations.
   */
  public SuperAndMethodInvocationVisitor() {
    this(null);
  }
  
  /**
   * Creates visitor to collect specific method invocations.
   * @param method the method whose invocations are collected, or null for all
   */
  public SuperAndMethodInvocationVisitor(IXMethodBinding method) {
    _method = method;
  }

  public final IXASTNode[] getMatchingMethodInvocations() {
    return _invocations.toArray(new IXASTNode[_invocations.size()]);
  }

  @Override
  public boolean visit( IXMethodInvocation node ) {
    final IXMethodBinding mbind = node.resolveMethodBinding();
    // The unresolved check runs before the filter, so such a call is missing even from the
    // collect-all list.
    if (XASTNodeUtil.isNullBinding(mbind)) {
      return true;
    }
    
    if ((_method == null) || mbind.equals(_method)) {
      _invocations.add(node);
    }
    return true;
  }
  
  @Override
  public boolean visit( IXSuperMethodInvocation node ) {
    final IXMethodBinding mbind = node.resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind)) {
      return true;
    }
    
    if ((_method == null) || mbind.equals(_method) ) {
      ((List)_invocations).add(node);
    }
    return true;
  }

}
