package com.ellelia.jtest.standards.rules.builtin.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor for method invocations.
 */
public class MethodInvocationVisitor extends XASTVisitor {

  private final IXMethodBinding _method;
  private final List<IXMethodInvocation> _invocations = new ArrayList<>();

  /**
   * Creates visitor to collect all method invocations.
   */
  public MethodInvocationVisitor() {
    this(null);
  }

  /**
   * Creates visitor to collect specific method invocations.
   * @param method the method whose invocations are collected, or null for all
   */
  public MethodInvocationVisitor(IXMethodBinding method) {
    _method = method;
  }

  public final IXMethodInvocation[] getMatchingMethodInvocations() {
    return _invocations.toArray(new IXMethodInvocation[_invocations.size()]);
  }

  @Override
  public boolean visit( IXMethodInvocation node ) {
    final IXMethodBinding xMethodBinding = node.resolveMethodBinding();
    // An invocation whose binding cannot be resolved is always collected, even when a specific
    // method was requested.
    if ((_method == null) || XASTNodeUtil.isNullBinding(xMethodBinding) || xMethodBinding.equals(_method)) {
      _invocations.add(node);
    }
    // Returns true so that invocations nested in arguments or receivers are also visited.
    return true;
  }

}
