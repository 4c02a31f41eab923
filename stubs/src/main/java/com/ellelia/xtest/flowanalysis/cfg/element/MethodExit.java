/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.IModelType;

/**
 * The step out of a called method: normally (its result defined) or by a throw. Where the thrown
 * type is not known, the one entry of the thrown types is null.
 */
public class MethodExit extends MethodCallPathElement {

  private static final IModelType[] _NONE = new IModelType[0];

  private final IModelType[] _thrownTypes;

  public MethodExit( IMethodCall call, IModelType[] thrownTypes ) {
    super( call );
    _thrownTypes = thrownTypes == null ? _NONE : thrownTypes;
  }

  /**
   * The place of the call's result, when the call returns normally; null when it throws.
   */
  public ILValue getDefinedVariable() {
    return _thrownTypes.length == 0 ? getMethodCall().getDefinedVariable() : null;
  }

  public IModelType[] getThrownTypes() {
    return _thrownTypes.clone();
  }
}
