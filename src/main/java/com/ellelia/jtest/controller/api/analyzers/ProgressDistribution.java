/*
 * Splits a total progress amount among five analysis scopes, weighted by which scopes have
 * analyzers, and keeps each share for the getters.
 */
package com.ellelia.jtest.controller.api.analyzers;

class ProgressDistribution implements IAnalyzerAttacherService.IProgressDistribution {

  private final int _projectFilesFiltered;
  private final int _executionOutcomes;
  private final int _complete;
  private final int _classpath;
  private final int _selfInput;

  public ProgressDistribution( int classpath, int projectFilesFiltered, int executionOutcomes, int complete, int selfInput ) {
    _projectFilesFiltered = projectFilesFiltered;
    _executionOutcomes = executionOutcomes;
    _complete = complete;
    _classpath = classpath;
    _selfInput = selfInput;
  }

  @Override
  public int getSelfInput() {
    return _selfInput;
  }

  @Override
  public int getComplete() {
    return _complete;
  }

  @Override
  public int getClasspath() {
    return _classpath;
  }

  @Override
  public int getExecutionOutcomes() {
    return _executionOutcomes;
  }

  @Override
  public int getProjectFilesFiltered() {
    return _projectFilesFiltered;
  }

  public static ProgressDistribution getProgressDistribution( boolean bIsAnyClasspathAnalyzer, boolean bIsAnyScopeAnalyzer,
      boolean bIsAnyExecutionAnalyzer, boolean bIsAnyGlobalAnalyzer, boolean bIsAnySelfInputAnalyzer, int totalProgressAmount ) {
    // Weights are 6 for project files, 1 for execution outcomes, 4 for complete, 1 for classpath
    // and 2 for self input. A scope with no analyzer weighs 0 and gets nothing.
    int scopeWeight = bIsAnyScopeAnalyzer ? 6 : 0;
    int executionWeigth = bIsAnyExecutionAnalyzer ? 1 : 0;
    int globalWeigth = bIsAnyGlobalAnalyzer ? 4 : 0;
    int classpathWeigth = bIsAnyClasspathAnalyzer ? 1 : 0;
    int selfInputWeigth = bIsAnySelfInputAnalyzer ? 2 : 0;
    int weightSum = scopeWeight + executionWeigth + globalWeigth + classpathWeigth + selfInputWeigth;
    // With no active scope, every share is zero, which also avoids dividing by zero.
    if( weightSum == 0 ) {
      return new ProgressDistribution( 0, 0, 0, 0, 0 );
    }
    // Example: total 100 with all scopes active gives sum 14, part 7 and remainder 2, so project
    // files get 42+2=44, complete 28, self input 14, and execution and classpath 7 each.
    int progressPart = totalProgressAmount / weightSum;
    int progressLeft = totalProgressAmount % weightSum;
    int executionAnalyzersProgress = progressPart * executionWeigth;
    int globalsAnalyzersProgress = progressPart * globalWeigth;
    int scopeAnalyzersProgress = progressPart * scopeWeight;
    int classpathAnalyzersProgress = progressPart * classpathWeigth;
    int selfInputAnalyzersProgress = progressPart * selfInputWeigth;
    // The remainder goes to project files so the shares add up to the total, even when that
    // scope's weight is zero.
    return new ProgressDistribution( classpathAnalyzersProgress, scopeAnalyzersProgress + progressLeft, executionAnalyzersProgress,
        globalsAnalyzersProgress, selfInputAnalyzersProgress );
  }
}
