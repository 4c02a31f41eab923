/*
 * Hands out one IDResolver and reuses it for as long as it is asked for with an equal context. Any
 * other context builds a new resolver under a lock, and the new one starts with none of the old
 * one's parsed test files.
 */
package com.ellelia.jtest.execution.unittests.idresolver;

import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class ParametrizedTestsIDResolverFactory implements IIDCreatorService.Factory {
  private IIDCreatorService _INSTANCE;

  private final static Object _LOCK = new Object();
  private static IParasoftServiceContext _latestContext = null;

  @Override
  public IIDCreatorService getService (IParasoftServiceContext context) {
    synchronized (_LOCK) {
      // Objects.equals lets a null context match a previous null context.
      if (_INSTANCE != null && Objects.equals(_latestContext, context)) {
        return _INSTANCE;
      }
      _INSTANCE = new IDResolver(context);
      _latestContext = context;
      return _INSTANCE;
    }
  }
}
