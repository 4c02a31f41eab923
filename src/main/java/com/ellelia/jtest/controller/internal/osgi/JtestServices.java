package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.EArgToProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The program's own services, registered in the framework that the launcher starts: for each, its implementation,
 * the service types it is registered under (class names as {@link Class#getName()} gives them) and its properties (such as <code>service.ranking</code>). An
 * implementation written <code>Class(path)</code> is made with the path of that file of the installation. A class that
 * is not part of this build is reported and left out. Then the activators of the parts, with the same context.
 */
final class JtestServices {

  private static final String[][] _SERVICES = {
    // { implementation, service type [, service type...] [, "key=value" property...] }
    { "com.ellelia.xtest.services.license.LicenseServiceStandIn",
      "com.ellelia.xtest.services.api.license.ILicenseService" },
    { "com.ellelia.jtest.controller.internal.osgi.ProfilerStatisticsService",
      "com.ellelia.xtest.services.api.diagnostics.IProfilerStatisticsService" },
    { "com.ellelia.xtest.common.console.StdoutConsoleService$Factory",
      "com.ellelia.xtest.common.api.console.IConsoleService$Factory" },
    { "com.ellelia.xtest.configuration.internal.TestConfigurationsService$Factory",
      "com.ellelia.xtest.configuration.api.ITestConfigurationsService$Factory" },
    { "com.ellelia.xtest.configuration.rules.RulesService",
      "com.ellelia.xtest.configuration.api.rules.IRulesService" },
    { "com.ellelia.jtest.common.variables.WorkspaceVariableProvider",
      "com.ellelia.xtest.common.api.variables.IDynamicVariableProvider" },
    { "com.ellelia.jtest.common.variables.JsonVariableProvider",
      "com.ellelia.xtest.common.api.variables.IDynamicVariableProvider" },
    { "com.ellelia.jtest.common.variables.ConfigurationVariableProvider",
      "com.ellelia.xtest.common.api.variables.IDynamicVariableProvider" },
    { "com.ellelia.jtest.common.api.JtestContextRelatedDataCollectorService",
      "com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService" },
    { "com.ellelia.jtest.reporter.text.TextReporter$ReporterFactory",
      "com.ellelia.xtest.results.api.IResultReporterService$Factory" },
    { "com.ellelia.jtest.coverage.session.CoverageXmlReporter$ReporterFactory",
      "com.ellelia.xtest.results.api.IResultReporterService$Factory" },
    { "com.ellelia.jtest.standards.rules.RuleContextServiceFactory",
      "com.ellelia.jtest.standards.api.rules.IRuleContextService$Factory" },
    { "com.ellelia.jtest.standards.rules.RulesCoreServiceFactory",
      "com.ellelia.jtest.standards.api.rules.IRulesCoreService$Factory" },
    { "com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleImplementationProvider",
      "com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService" },
    { "com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider" },
    { "com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropsRulesAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRulesAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRulesAnalyzerFactoryGlobals",
      "com.ellelia.jtest.standards.api.IGlobalsAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactoryGlobals",
      "com.ellelia.jtest.standards.api.IGlobalsAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactoryIOC",
      "com.ellelia.jtest.standards.api.IIOCAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.rules.prop.PropRuleImplementationProvider",
      "com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService" },
    { "com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider" },
    { "com.ellelia.jtest.standards.rules.xml.XmlRuleImplementationProvider",
      "com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService" },
    { "com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider" },
    { "com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi.RuleWizardAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.checkers.rulewizard.RuleWizardImplementationProviderService",
      "com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService" },
    { "com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi.RuleWizardRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionUpdateService" },
    { "com.ellelia.jtest.standards.metrics.analyzer.internal.osgi.MetricsAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.standards.dupcode.DupCodeRuleDescriptionProvider",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider" },
    { "com.ellelia.jtest.standards.dupcode.DupCodeRuleImplementationProvider",
      "com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService" },
    { "com.ellelia.jtest.standards.dupcode.JtestDupCodeServiceFactory",
      "com.ellelia.xtest.dupcode.api.IDupCodeService$Factory" },
    { "com.ellelia.xtest.dupcode.analyzer.DupCodeAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.flowanalyzer.internal.osgi.FlowAnalysisServiceFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.flowanalyzer.rules.JavaFARuleDescriptionProvider(rules/flowanalysis/rules.xml)",
      "com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider" },
    { "com.ellelia.jtest.globals.analyzer.GlobalsAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.globals.ioc.springxml.analyzer.IOCAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.execution.unittests.xmls.analyzers.JUnitAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.execution.unittests.utdata.analyzers.UTDataAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.execution.unittests.utdata.junit.UTDataToCoverageFactory",
      "com.ellelia.jtest.controller.api.utdata.IUTDataToCoverageService$Factory" },
    { "com.ellelia.jtest.execution.unittests.idresolver.ParametrizedTestsIDResolverFactory",
      "com.ellelia.jtest.controller.api.analyzers.IIDCreatorService$Factory" },
    { "com.ellelia.jtest.coverage.internal.osgi.CoverageAnalyzerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.coverage.internal.osgi.CoverageMergerFactory",
      "com.ellelia.xtest.analyzers.api.IAnalyzerService$Factory" },
    { "com.ellelia.jtest.coverage.session.CoverageService",
      "com.ellelia.xtest.coverage.api.ICoverageService" },
    { "com.ellelia.jtest.instrumentation.reporter.core.service.ClassDataService",
      "com.ellelia.jtest.instrumentation.core.api.IClassDataService" },
    { "com.ellelia.jtest.execution.unittests.postprocessors.UnitTestPostProcessor",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    { "com.ellelia.xtest.results.api.issuetracking.IssueTrackingTagsService$Factory",
      "com.ellelia.xtest.results.api.issuetracking.IIssueTrackingTagsService$Factory" },
    { "com.ellelia.jtest.standards.postprocessor.UnifiedRulesPostProcessor",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    { "com.ellelia.jtest.configuration.internal.osgi.ConfigurationService",
      "com.ellelia.jtest.controller.api.configuration.IConfigurationService" },
    { "com.ellelia.jtest.context.ContextProviderService",
      "com.ellelia.jtest.controller.api.context.IContextService" },
    { "com.ellelia.jtest.controller.internal.osgi.AnalyzerAttacherServiceFactory",
      "com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService$Factory" },
    { "com.ellelia.jtest.controller.internal.osgi.JtestcliApplicationService",
      "com.ellelia.jtest.common.api.IJtestApplicationService" },
    { "com.ellelia.jtest.controller.internal.telemetry.TelemetryConfigurationService",
      "com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration" },
    { "com.ellelia.jtest.configuration.internal.techsupport.JtestTechSupportItemsProvider",
      "com.ellelia.xtest.common.api.techsupport.ITechSupportItemsProviderService" },
    { "com.ellelia.xtest.common.techsupport.TechSupportService$Factory",
      "com.ellelia.xtest.common.api.techsupport.ITechSupportService$Factory" },
    { "com.ellelia.jtest.configuration.internal.TestConfigurationUpgradeService",
      "com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService" },
    { "com.ellelia.jtest.configuration.internal.RulesParametersUpgradeService",
      "com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService" },
    { "com.ellelia.jtest.configuration.internal.validator.DeprecatedRulesService",
      "com.ellelia.jtest.controller.api.configuration.IDeprecatedRulesService" },
    { "com.ellelia.jtest.standards.internal.osgi.CodingStandardsValidatorService",
      "com.ellelia.jtest.controller.api.analyzers.ICodingStandardsValidatorService" },
    { "com.ellelia.jtest.parser.service.ParserServiceFactory",
      "com.ellelia.jtest.parser.api.IParserService$Factory" },
    { "com.ellelia.jtest.components.cli.ViolationsScopeDecorator",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    { "com.ellelia.jtest.components.cli.quickfix.JtestQuickFixPostProcessor",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    { "com.ellelia.xtest.common.ai.recommendations.AIRecommendationServiceStandIn",
      "com.ellelia.xtest.common.api.ai.recommendations.IAIRecommendationService" },
    { "com.ellelia.jtest.duplremover.DuplRemover",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    { "com.ellelia.jtest.duplremover.indexer.ResultIndexer",
      "com.ellelia.jtest.duplremover.indexer.IResultIndexer" },
    { "com.ellelia.jtest.scope.authorship.AtAuthorParsedUnitProcessor$AuthorshipProcessorFactory",
      "com.ellelia.jtest.parser.api.processor.IParsedUnitProcessor$Factory" },
    { "com.ellelia.jtest.scope.authorship.AtAuthorAuthorshipComputer$AuthorshipFactory",
      "com.ellelia.xtest.scope.api.authorship.IAuthorshipComputer$Factory" },
    { "com.ellelia.jtest.scope.authorship.AuthorshipDecorator",
      "com.ellelia.xtest.results.api.IResultPostProcessorService" },
    // last: the controller starts as soon as all the services it waits for are there, this one among them
    { "com.ellelia.jtest.controller.internal.osgi.SystemService$Factory",
      "com.ellelia.xtest.common.api.ISystemService$Factory" },
  };

  private static final String[] _ACTIVATORS = {
    "com.ellelia.jtest.standards.CheckersActivator",
    "com.ellelia.jtest.standards.rules.RulesActivator",
    "com.ellelia.jtest.flowanalyzer.rules.framework.RulesActivator",
  };

  private JtestServices() {
  }

  static void startActivators( BundleContext context ) throws Exception {
    for (String sActivator : _ACTIVATORS) {
      BundleActivator activator = (BundleActivator)create(sActivator, context);
      if (activator != null) {
        activator.start(context);
      }
    }
  }

  static void register( BundleContext context ) {
    for (String[] service : _SERVICES) {
      Object implementation = create(service[0], context);
      if (implementation == null) {
        continue;
      }
      List<String> types = new ArrayList<>();
      Hashtable<String, Object> properties = new Hashtable<>();
      for (int i = 1; i < service.length; i++) {
        int iEq = service[i].indexOf('=');
        if (iEq < 0) {
          types.add(service[i]);
        } else {
          String sKey = service[i].substring(0, iEq);
          String sValue = service[i].substring(iEq + 1);
          properties.put(sKey, Constants.SERVICE_RANKING.equals(sKey) ? Integer.valueOf(sValue) : sValue);
        }
      }
      context.registerService(types.toArray(new String[0]), implementation, properties);
    }
  }

  private static Object create( String sClassName, BundleContext context ) {
    try {
      int iPath = sClassName.indexOf('(');
      if (iPath > 0) {
        File file = new File(context.getProperty(EArgToProperty.INSTALLDIR.getPropertyKey()),
            sClassName.substring(iPath + 1, sClassName.length() - 1));
        return Class.forName(sClassName.substring(0, iPath)).getDeclaredConstructor(String.class).newInstance(file.getPath());
      }
      return Class.forName(sClassName).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError exc) {
      StaticLogger.warn("Not available: " + sClassName + " (" + exc + ")");
      return null;
    }
  }
}
