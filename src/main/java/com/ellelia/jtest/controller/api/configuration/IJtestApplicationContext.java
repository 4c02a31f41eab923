package com.ellelia.jtest.controller.api.configuration;

import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.controller.api.exceptions.SetupFileRegistrationException;
import com.ellelia.jtest.controller.api.telemetry.IJtestTelemetryContext;
import com.ellelia.xtest.common.api.IConsoleServiceContext;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * API for services providing testing context information.
 */
public interface IJtestApplicationContext extends ITestConfigurationServiceContext, IResultsServiceContext, IConsoleServiceContext {

  /**
   * Creates data provider service.
   */
  public IDataElementsProvider createDataProvider();

  /**
   * Creates the context for API of configuration services that is used by a rules analyzer.
   */
  public ITestConfigurationServiceContext createRulesConfigurationContext();

  /**
   * Adds the given properties to an already created context.
   */
  public void extendContextWithProperties( Properties prop );

  /**
   * Returns true if violation should cause failure of a build.
   */
  public boolean failWhenViolationFound();

  /**
   * One preference key that holds several values, returned split and decoded.
   */
  public String[] getDecodedMultiplePreference( String key );

  public Properties getFormattingPreferences();

  public String getPreference( String key );

  public String getInstallDir();

  public String getWorkspaceDir();

  public String[] getData();

  /**
   * Paired with isSerializeContext(), which tells whether the context is serialized at all.
   */
  public String getSerializedContextLocation();

  /**
   * Results produced during setup, kept apart from the analysis results.
   */
  public List<IResult> getSetupResults();

  /**
   * Returns amount of all files specified in analysis
   * @return int - amount of files
   */
  public int getTestablesAmount();

  /**
   * Returns amount of files to analyze in pre-rules stage.
   * @return int - amount of files
   */
  public int getPreanalysisAmount();

  /**
   * Returns the context with API for currently executed test job.
   * @return {@link ITestingContext}
   */
  public ITestingContext getTestingContext();

  /**
   * Decides whether the serialized context location is used.
   */
  public boolean isSerializeContext();

  /**
   * Set analysis total amount of input files.
   * @param i amount input files.
   */
  public void setTestablesAmount( int i );

  /**
   * Set analysis amount of input files for pre-analysis stage.
   * @param i amount input files.
   */
  public void setPreanalysisAmount( int i );

  /**
   * Set the testing context.
   * @param testingContext new testing context.
   */
  public void setTestingContext( ITestingContext testingContext );

  /**
   * Get classpath input files amount.
   *
   * @return classpath input files amount.
   */
  public int getClasspathAmount();

  /**
   * Set classpath input files amount.
   *
   * @param i classpath input files amount.
   */
  public void setClasspathAmount( int i );

  /**
   * Register a new setup problem file. This file will be attached in case of setup error.
   * @param file new setup problem file.
   */
  public void registerSetupProblemFile( File file );

  /**
   * Retrieves all registered setup problem files, and prepares an archive with these files.
   * @return archive with all problem files.
   * @throws SetupFileRegistrationException
   */
  public File getSetupProblemFile() throws SetupFileRegistrationException;

  /**
   * Tells whether tech support is enabled for this context.
   */
  public boolean isTechSupportEnabled();

  /**
   * Telemetry context belonging to this application context.
   */
  public IJtestTelemetryContext getJtestTelemetryContext();
}
