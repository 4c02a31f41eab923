package com.ellelia.jtest.controller.api.analyzers;

import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 *  API for loading all analyzers and preparing scripts
 */
public interface IAnalyzerAttacherService extends IParasoftService {

  /**
   * Type of attacher. It's equivalent to input for which attacher is bound.
   */
  public static enum ScopeType {
    /** All filtered files from selected projects */
    PROJECT_FILES_FILTERED,
    /** Previously stored execution outcome for filtered files */
    EXECUTION_OUTCOMES,
    /** Filtered files and additional, rule specific inputs */
    COMPLETE,
    /** Additional classpath elements, outside of source directories */
    CLASSPATH,
    /** Classes for global rules which analyze only those files (custom) */
    SELF_INPUT
  }

  /**
   * API for attacher of specified scope {@link ScopeType}, responsible for
   * preparing inputs for analysis and starting it.
   */
  public interface IAnalyzerAttacher {

    /**
     * Adds all analyzers which can analyze specified scope {@link ScopeType} bound to
     * attacher implementing this API.
     */
    public void addAnalyzer( IAnalyzerService analyzer );
  }

  /**
   * Creates factories for progress amount calculation dependent on attacher bound
   * to different scope {@link ScopeType}.
   */
  public class ProgressDistributionFactory {

    /**
     *  Creates progress distribution depending on available attachers that have valid analyzers
     *
     * @param bIsAnyClasspathScope - if any classpath Analyzer is used
     * @param bIsAnyCompleteScope - if any complete scope Analyzer is used
     * @param bIsAnyProjectFilteredFiles - if any project filtered files (code scope for individual files and projects) Analyzer is used
     * @param bIsAnyExecutionOutcomes - if any execution outcome (test scope) Analyzer is used
     * @param bIsAnySelfInput - if any classes rule analyzer is used
     * @param totalProgressAmount - total progress to distribute
     */
    public static IProgressDistribution createDistributionFor( boolean bIsAnyClasspathScope, boolean bIsAnyCompleteScope,
        boolean bIsAnyProjectFilteredFiles, boolean bIsAnyExecutionOutcomes, boolean bIsAnySelfInput,
        int totalProgressAmount ) {
      // The arguments are passed in a different order than they are received. Complete scope fills
      // the "global" slot (weight 4) and project filtered files fill the "scope" slot (weight 6).
      // Keep the positions matched when either signature changes.
      return ProgressDistribution.getProgressDistribution( bIsAnyClasspathScope, bIsAnyProjectFilteredFiles,
          bIsAnyExecutionOutcomes, bIsAnyCompleteScope, bIsAnySelfInput, totalProgressAmount );
    }
  }

  /**
   * Per-scope share of the progress amount. With the distribution built here, the shares add up to
   * the total whenever project filtered files are in use.
   */
  public static interface IProgressDistribution {

    /** @return progress allocated for live analysis self input scope */
    int getSelfInput();

    /** @return progress allocated for complete scope */
    int getComplete();

    /** @return progress allocated for classpath scope */
    int getClasspath();

    /** @return progress allocated for test execution outcome scope */
    int getExecutionOutcomes();

    /** @return progress allocated for files / projects specified in analysis */
    int getProjectFilesFiltered();

  }

  /**
   * Attach a specified inputs to the appropriate analyzers.
   */
  public Iterable<IResult> attachAll( Iterable<ITestableInput> projectFilesFilteredInputs,
      Iterable<ITestableInput> executionOutcomeInputs, Iterable<ITestableInput> completeInputs, Iterable<ITestableInput> classpathInputs,
      IProgressMonitor progressMonitor, int workAmount, int preanalyzersSubtaskWork, int preRulesLimit, Object data );

  /**
   * Return attacher for specified input {@link ScopeType scope}.
   */
  public IAnalyzerAttacher getAttacherFor( ScopeType type );

  /**
   * Count of analyzers the service reports as traceable, kept separate from the attach flow above.
   */
  public int getNumberOfTraceableAnalyzers();

  /**
   * Factory type that binds this service to a plain IParasoftServiceContext.
   */
  public interface Factory extends IParasoftServiceFactory<IAnalyzerAttacherService, IParasoftServiceContext> {

  }
}
