/*
 * Hands out one ParserService per context, building a new one whenever a context not equal to the
 * last one arrives.
 */
package com.ellelia.jtest.parser.service;

import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

/**
 * Parser service factory.
 */
public class ParserServiceFactory implements IParserService.Factory {

  private ParserService _latestParser = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public synchronized IParserService getService(IParasoftServiceContext context) {
    if (Objects.equals(_latestContext, context)) {
        return _latestParser;
    }
    if (_latestParser != null) {
        // Invalidates every registered parse cache, not only this service's own, before the
        // replacement is built.
        _latestParser.cleanUp();
    }
    _latestContext = context;
    IParserPreferences preferences = new ParserPreferences(_latestContext);
    _latestParser = new ParserService(preferences);
    return _latestParser;
  }

}
