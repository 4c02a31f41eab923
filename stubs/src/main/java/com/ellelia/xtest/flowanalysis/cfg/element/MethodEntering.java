/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

/**
 * The step into a called method, before its parameters are taken.
 */
public class MethodEntering extends MethodCallPathElement {

  public MethodEntering( IMethodCall call ) {
    super( call );
  }
}
