package com.ellelia.jtest.standards.checkers.rulewizard;

/**
 * Identifiers shared by the Rule Wizard analyzer; ANALYZER_PROFILER_ID names the profiler
 * CwjEnforcer uses for per-rule timing.
 */
public interface IRuleWizardAnalyzerConsts {

  /**
   * Id of the Rule Wizard static analysis analyzer.
   */
  String ANALYZER_ID = "com.ellelia.jtest.standards.checkers.rulewizard";

  /**
   * Analyzer message for scheme generator.
   */
  String ANALYZER_MESSAGE = "Jtest static analysis analyzer - Rule Wizard Rules";

  /**
   * Default Rule Wizard analyzer version.
   */
  String ANALYZER_DEFAULT_VERSION = "10.0";

  /**
   * Id of the profiler.
   */
  String ANALYZER_PROFILER_ID = "rulewizard.profiler.id";
}
