package com.ellelia.jtest.flowanalyzer.consts;

/**
 * Constants used by Flow Analysis Analyzer implementation
 */
public interface IFlowAnalysisAnalyzerConsts {

  String ANALYZER_ID = "com.ellelia.jtest.flowanalyzer"; //$NON-NLS-1$ 

  String JAVA_MODELS_REPOSITORY_FILE = "models.jar"; //$NON-NLS-1$

  String JAVA_MODELS_REPOSITORY_FILE_PB_SBONE = "models.PB.SBONE.jar"; //$NON-NLS-1$

  String JAVA_MODELS_REPOSITORY_FILE_BOXED = "models.BOXED.jar"; //$NON-NLS-1$

  /**
   * Lists only the plain and PB.SBONE model jars; the BOXED jar is named separately and is not
   * part of this array.
   */
  String[] JAVA_MODELS_REPOSITORY_FILES =
    new String[] {JAVA_MODELS_REPOSITORY_FILE, JAVA_MODELS_REPOSITORY_FILE_PB_SBONE};

  /**
   * Leading and trailing slashes let a repository file name be appended directly, as in
   * /models/models.jar.
   */
  String JAVA_MODELS_REPOSITORY_FILE_BUNDLE_LOCATION = "/models/"; //$NON-NLS-1$

  String MODELS_JAR_LOCAL_STORAGE_DIR_NAME = "famodels"; //$NON-NLS-1$

  /** System property naming the directory with the models jars. */
  String SYSTEM_PROPERTY_JTEST_FLOWANALYZER_MODELS_JAR_DIR = "jtest.flowanalyzer.models.jar.dir"; //$NON-NLS-1$

}
