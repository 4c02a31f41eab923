package com.ellelia.jtest.standards.api.rules;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.function.Function;

/**
 * Data that rules compute once per analysis and share between their checks, by rule id. The controller cleans it
 * when all results of a run have been reported.
 */
public interface IRuleContextService<T> extends IParasoftService
{
  void cleanContext();

  /**
   * @return the data of the rule, computed by the provider on the first call after the last cleaning
   */
  T getContext( String sRuleId, Function<String, T> contextProvider );

  interface Factory extends IParasoftServiceFactory<IRuleContextService, IParasoftServiceContext>
  {
  }
}
