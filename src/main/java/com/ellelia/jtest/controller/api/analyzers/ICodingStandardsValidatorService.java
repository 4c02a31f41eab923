package com.ellelia.jtest.controller.api.analyzers;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.run.IValidator;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Service providing access to internal Jtest {@link IValidator} implementation.
 */
public interface ICodingStandardsValidatorService extends IParasoftService {

  /**
   * Retrieves internal Jtest {@link IValidator validators} for client Jtest
   * configurations within an application context.
   */
  public IValidator[] getValidators( IJtestApplicationContext ctx );

  /**
   * Factory type that binds this service to a plain IParasoftServiceContext, not to the
   * application context its validators need.
   */
  public interface Factory extends IParasoftServiceFactory<ICodingStandardsValidatorService, IParasoftServiceContext> {

  }
}
