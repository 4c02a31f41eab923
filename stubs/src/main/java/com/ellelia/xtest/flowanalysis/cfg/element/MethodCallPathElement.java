/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.language.api.IModelMethod;

/**
 * A step of a call on a path: entering the called method or leaving it.
 */
public abstract class MethodCallPathElement implements IPathElement {

  private final IMethodCall _call;

  protected MethodCallPathElement( IMethodCall call ) {
    _call = call;
  }

  public IMethodCall getMethodCall() {
    return _call;
  }

  public IModelMethod getTargetMethod() {
    return _call.getTargetMethod();
  }

  @Override
  public IControlFlowElement getCfgElement() {
    return _call;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ' ' + _call;
  }
}
