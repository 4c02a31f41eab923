package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.List;

/**
 * The language side of duplicate-code analysis: its parser and its rules.
 */
public interface IDupCodeService extends IParasoftService
{
  String getAnalyzerId();

  /**
   * @return the parser providers that may run in the context (none when not licensed)
   */
  List<IParserProvider> getEnabledParserProviders( IParasoftServiceContext context );

  interface IParserProvider
  {
    IDupCodeParser getParser();

    List<IDupCodeRule> getRules();
  }

  interface Factory extends IParasoftServiceFactory<IDupCodeService, IParasoftServiceContext>
  {
  }
}
