/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: graphs of called methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.repository;

import com.ellelia.xtest.flowanalysis.cfg.methodinfo.provider.IMethodInfoProvider;

/**
 * The graphs of called methods from a first provider, and from a second one for the methods the
 * first does not know (see IMethodInfoProvider: the stand-in walk asks neither).
 */
public class CompositeMethodInfoProvider implements IMethodInfoProvider {

  private final IMethodInfoProvider _first;
  private final IMethodInfoProvider _second;

  public CompositeMethodInfoProvider( IMethodInfoProvider first, IMethodInfoProvider second ) {
    _first = first;
    _second = second;
  }
}
