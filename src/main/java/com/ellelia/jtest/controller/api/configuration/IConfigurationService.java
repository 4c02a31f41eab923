package com.ellelia.jtest.controller.api.configuration;

import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Properties;

/**
 * Builds Jtest application contexts from testing configuration properties.
 */
public interface IConfigurationService extends IParasoftService {

  /**
   * Callback that the creating overload calls with each newly created context.
   */
  public static interface IVisitor {

    /**
     * Notifies client when application context is created.
     */
    public void created( IJtestApplicationContext ctx );
  }

  /**
   *
   * @param properties Should contain properties from commandline e.g. <code>-Dtestconfig -Dxxx</code>
   * @param preferences
   * @param testConfiguration
   *
   * @return an application context.
   *
   * @deprecated Use {@link #createApplicationContext(java.util.Properties, com.ellelia.jtest.controller.api.configuration.IConfigurationService.IVisitor)}
   */
  @Deprecated
  public IJtestApplicationContext getConfiguration( Properties properties, Properties preferences, ITestConfiguration testConfiguration );

  /**
   * Creates and returns an application context using {@code testconfigProperties} properties retrieved
   * from a testing configuration.
   *
   * @throws ExitCodeException
   */
  public IJtestApplicationContext createApplicationContext( Properties testconfigProperties ) throws ExitCodeException;

  /**
   * Creates and returns an application context using {@code testconfigProperties} properties retrieved
   * from a testing configuration.
   *
   * @throws ExitCodeException
   */
  public IJtestApplicationContext createApplicationContext( Properties testconfigProperties, IVisitor notifier ) throws ExitCodeException;
}
