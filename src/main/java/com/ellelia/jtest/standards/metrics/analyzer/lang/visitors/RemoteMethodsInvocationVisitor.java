/*
 * Counts calls made from the analysed code to methods and constructors of other types. Method
 * invocations, instance creations and constructor invocations all pass through addInvocation,
 * which tallies each call under its declaring class's binary name.
 * getNumberOfRemoteMethodsInvocation then drops the base type and its supertypes and sums the
 * remaining counts, so it belongs after the traversal.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.HashMap;
import java.util.Map;

public class RemoteMethodsInvocationVisitor extends XASTVisitor {
  private final Map<String, Integer> _methodInvocations = new HashMap<>();
  private final IXTypeBinding _tb;
  private IStatistics _statistics;
  /**
   * Running number for the log only; it grows only when statistics are present, and it includes
   * calls that are excluded later.
   */
  private int methodInvocationCount = 0;

  public RemoteMethodsInvocationVisitor(IXTypeBinding tb, IStatistics statistics){
    _tb = tb;
    _statistics = statistics;
  }

  public int getNumberOfRemoteMethodsInvocation() {
    // Removing keys through the keySet view also removes their map entries, so {Repo: 2, Base: 1}
    // sums to 2 when Base is measured.
    VisitorsUtil.removeCurrentType(_tb, _methodInvocations.keySet());
    int sum = 0;
    for (Integer invCount : _methodInvocations.values()) {
      sum += invCount;
    }
    return sum;
  }

  @Override
  public boolean visit(IXClassInstanceCreation node){
    return addInvocation(node.resolveConstructorBinding());
  }

  @Override
  public boolean visit(IXConstructorInvocation node){
    return addInvocation(node.resolveConstructorBinding());
  }

  @Override
  public boolean visit(IXMethodInvocation node){
    return addInvocation(node.resolveMethodBinding());
  } 

  protected boolean addInvocation(IXMethodBinding mb){
    if (_statistics != null && mb != null) {
      String methodInvocationName = mb.getFullyQualifiedName();
      _statistics.add("METRIC: remote method invocations: " + System.lineSeparator() + methodInvocationName);
      _statistics.add("METRIC: current METRIC value: " + ++methodInvocationCount );
    }
    if (mb != null) {
      IXTypeBinding type = mb.getDeclaringClass();
      if (type != null) {
        String binaryName = type.getBinaryName();
        Integer count = _methodInvocations.get(binaryName);
        // A first call stores 1; later calls unbox, increment and store the new count.
        _methodInvocations.put(binaryName, count == null ? 1: ++count);
      }
    }
    return true;
  }

}
