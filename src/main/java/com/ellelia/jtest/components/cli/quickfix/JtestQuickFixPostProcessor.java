/*
 * Asks an AI recommendation service for a fix for each unsuppressed Java rule violation and
 * appends each answer to a report file. process first checks that the context is a Jtest
 * application context. It then initializes the service with a prompts provider cached in the
 * workspace and opens a ResultReporter. Next, for each violation it builds request data from the
 * rule documentation, the violation's scope range and the code lines in that range. It then waits
 * for the streamed answer and writes one JSON record. The scope range comes from the "ctx"
 * attribute set by ViolationsScopeDecorator when present, otherwise it is computed here. The step
 * is off by default.
 */
package com.ellelia.jtest.components.cli.quickfix;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.components.uicli.quickfix.AggregatedRecommendationListener;
import com.ellelia.jtest.components.uicli.quickfix.ExtractCodeDataException;
import com.ellelia.jtest.components.uicli.quickfix.ExtractCodeUtil;
import com.ellelia.jtest.components.uicli.quickfix.JAIViolationData;
import com.ellelia.jtest.components.uicli.quickfix.PromptReader;
import com.ellelia.jtest.components.uicli.quickfix.PromptsCache;
import com.ellelia.jtest.components.uicli.quickfix.RulePromptsProvider;
import com.ellelia.jtest.components.uicli.quickfix.ViolationScopeCalculator;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.doc.PlainTextDocumentationParser;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.ai.recommendations.AICodeSnippetDecorator;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ai.AIAuthorizationException;
import com.ellelia.xtest.common.api.ai.recommendations.AIRecommendation;
import com.ellelia.xtest.common.api.ai.recommendations.ExecutionException;
import com.ellelia.xtest.common.api.ai.recommendations.IAIRecommendationService;
import com.ellelia.xtest.common.api.ai.recommendations.OpenAIRequestData;
import com.ellelia.xtest.common.api.progress.EmptyProgressMonitor;
import com.ellelia.xtest.common.encoding.FileEncodingHelper;
import com.ellelia.xtest.configuration.rules.RuleDocumentationHelper;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IMetricsViolation;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class JtestQuickFixPostProcessor extends JtestResultPostProcessor implements IJtestLogger {

  protected List<IResult> process(List<IResult> results, IResultsServiceContext context) {
    ResultReporter resultReporter = null;
    try {
      // The workspace directory, install directory and preferences all come from
      // IJtestApplicationContext, so any other context leaves the results untouched.
      if (!(context instanceof IJtestApplicationContext)) {
        warn(String.format("Invalid context, got %s but expected:%s", context.getClass(), IJtestApplicationContext.class));
        return results;
      }
      IAIRecommendationService recommendationService = ServiceUtil.getService(IAIRecommendationService.class, context);
      String workspaceDir = ((IJtestApplicationContext) context).getWorkspaceDir();

      // The service must be initialized before the first request. Prompts are cached under the
      // workspace; for workspace "/ws" that is "/ws/prompts_cache".
      recommendationService.init(
          new RulePromptsProvider(new PromptsCache(workspaceDir + "/prompts_cache", new PromptReader()), context));
      // If opening the report throws IOException, resultReporter stays null and the finally block
      // skips finish.
      resultReporter = new ResultReporter(getReportPath((IJtestApplicationContext) context));

      for (IResult result : results) {
        IRuleViolation ruleViolation = (IRuleViolation) result;
        if (isSuppressed(ruleViolation)) {
          continue;
        }
        OpenAIRequestData openAIRequestData = prepareDataForOpenAIRequest(ruleViolation, (IJtestApplicationContext) context);
        // prepareDataForOpenAIRequest returns null when the source file cannot be found.
        if (openAIRequestData == null) {
          warn("Got null openAIRequestData for violation: " + ruleViolation.getMessage());
          continue;
        }
        debugDecoratedCode(openAIRequestData, ruleViolation);
        AggregatedRecommendationListener recommendationListener = new AggregatedRecommendationListener();
        recommendationService.getStreamFixRecommendation(openAIRequestData, recommendationListener, EmptyProgressMonitor.getInstance());
        // The listener collects the streamed chunks, and this call blocks until the stream ends,
        // so violations are handled one at a time.
        recommendationListener.waitForCompletion();
        // Each answer is written as soon as it arrives, so records already written survive a later
        // failure in the loop.
        resultReporter.report(ruleViolation, recommendationListener.createAIRecommendation());
      }
    } catch (IOException | ExecutionException | AIAuthorizationException | InterruptedException
        | ExtractCodeDataException e) {
      // Any of these checked exceptions ends the whole loop, not just the current violation; the
      // remaining violations get no request.
      warnTrace(e);
    } finally {
      // The writer is closed whether the loop finished or broke off with an exception.
      if (resultReporter != null) {
        resultReporter.finish();
      }
    }
    return results;
  }

  /**
   * Any non-null "suppr.type" attribute counts as suppressed, whatever its value.
   */
  private boolean isSuppressed(IResult result) {
    if (result instanceof IAttributedResult) {
      if (((IAttributedResult) result).getAttribute("suppr.type") != null) {
        return true;
      }
    }
    return false;
  }

  private String getReportPath(IJtestApplicationContext context) {
    String property = context.getPreference("jtest.ai.quickfix.postproc.report.path");
    // Without the preference, the report goes under the workspace; for "/ws" that is
    // "/ws/ai_recommendations".
    return property == null ? context.getWorkspaceDir() + "/ai_recommendations" : property;
  }

  /**
   * The inner class uses the outer instance's warn and error logging. One reporter is made per
   * process call and must be closed with finish.
   */
  class ResultReporter {
    private final ObjectMapper mapper;
    private final FileWriter fileWriter;

    ResultReporter(String reportPath) throws IOException {
      Path reportDir = Paths.get(reportPath);
      // createDirectories makes missing parent folders and does not fail if the folder already
      // exists.
      Files.createDirectories(reportDir);
      Path reportFile = Paths.get(reportDir.toFile().getAbsolutePath() + "/recommendations.pjson");
      if (!Files.exists(reportFile)) {
        try {
          // FileAlreadyExistsException is ignored because the file may be created by someone else
          // between the exists check and this call.
          Files.createFile(reportFile);
        } catch (FileAlreadyExistsException ignore) {
        }
      }
      mapper = new ObjectMapper(new JsonFactory());
      // The writer opens in append mode, so records from earlier runs stay in the file.
      fileWriter = new FileWriter(reportFile.toFile(), true);
    }

    void report(IRuleViolation ruleViolation, AIRecommendation recommendation) {
      File sourceFile = TestableInputUtil.getFile(ruleViolation.getResultLocation().getTestableInput());
      String filePath = sourceFile != null ? sourceFile.getAbsolutePath() : "unknown location";
      // The stored range is the violation's own location, copied into the serializable local
      // SourceRange, not the wider scope range sent to the service.
      write(new QuickFixResult(ruleViolation.getRuleId(), ruleViolation.getMessage(), toString(recommendation), filePath,
          SourceRange.create(ruleViolation.getResultLocation().getSourceRange())));
    }

    private void write(Serializable object) {
      try {
        // Each record is pretty-printed JSON followed by a comma, so the file holds
        // comma-separated objects with no enclosing brackets. The flush puts each record on disk
        // at once, and a write failure is logged without stopping the loop.
        String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        fileWriter.write(json);
        fileWriter.write(",");
        fileWriter.flush();
      } catch (IOException e) {
        warn(e);
      }
    }

    public void finish() {
      try {
        fileWriter.close();
      } catch (IOException e) {
        error(e);
      }
    }

    private String toString(AIRecommendation recommendation) {
      // A failed recommendation becomes its reason after a prefix; a failReason of "timeout" is
      // written as "FAIL:timeout".
      return recommendation.isOk() ? recommendation.recommendation : "FAIL:" + recommendation.failReason;
    }
  }

  /**
   * Returns null for a null violation or a missing source file; errors while reading code
   * propagate as ExtractCodeDataException.
   */
  protected OpenAIRequestData prepareDataForOpenAIRequest(IRuleViolation ruleViolation, IJtestApplicationContext context)
      throws ExtractCodeDataException {
    if (ruleViolation == null) {
      return null;
    }
    String ruleDocsLocation = new RuleDocumentationHelper(ruleViolation.getRuleId(), ruleViolation.getAnalyzerId(), null, context).getRuleDocLocation();
    if (ruleDocsLocation == null) { // fall back to the docs in the install directory
      // For install directory "/opt/jt" and rule "R1" the fallback is "/opt/jt/rules/doc/R1.html".
      ruleDocsLocation = context.getInstallDir() + "/rules/doc/" + ruleViolation.getRuleId() + ".html";
    }

    IResultLocation resultLocation = ruleViolation.getResultLocation();
    // The same encoding is used for the scope calculation and for reading code lines, so the lines
    // match the range.
    String encoding = TestableInputUtil.getEncoding(resultLocation.getTestableInput(), new FileEncodingHelper(context));

    File sourceFile = TestableInputUtil.getFile(resultLocation.getTestableInput());
    if (sourceFile == null) {
      warn("Cannot find source file for violation: " + ruleViolation.getMessage());
      return null;
    }
    ISourceRange violationScopeRange = getViolationScopeSourceRange(ruleViolation, sourceFile, encoding);
    JAIViolationData violationData = new JAIViolationData(ruleViolation, violationScopeRange,
        PlainTextDocumentationParser.parseRuleDoc(ruleDocsLocation, ruleViolation.getRuleId()));
    // Only the lines inside the scope range are read and sent, not the whole file.
    List<String> codeLines = new ExtractCodeUtil(encoding).extractCodeLines(sourceFile.getAbsolutePath(), violationScopeRange);
    return new OpenAIRequestData(violationData, codeLines);
  }

  ISourceRange getViolationScopeSourceRange(IRuleViolation ruleViolation, File sourceFile, String encoding) throws ExtractCodeDataException {
    String ctx = ruleViolation.getAttribute("ctx");
    if (ctx != null) {
      // This parses the string written by ViolationsScopeDecorator, with the xtest SourceRange
      // class rather than this package's own SourceRange.
      return com.ellelia.xtest.common.api.SourceRange.parseString(ctx);
    }
    return ViolationScopeCalculator.getViolationScopeRange(ruleViolation, sourceFile.getAbsoluteFile().toPath(), encoding);
  }

  void debugDecoratedCode(OpenAIRequestData openAIRequestData, IRuleViolation ruleViolation) {
    // sourceFile is not null here, because process calls this only after
    // prepareDataForOpenAIRequest returned data, which needs a found file.
    File sourceFile = TestableInputUtil.getFile(ruleViolation.getResultLocation().getTestableInput());
    String decoratedScope = AICodeSnippetDecorator.decorate(openAIRequestData.violationData, openAIRequestData.codeLines,
        openAIRequestData.violationData.getCtxSourceRange());
    debug(String.format("Decorated code for %s rule (%s): \r\nViolation message: %s\r\n %s",
        openAIRequestData.violationData.getRuleId(), sourceFile.getAbsolutePath(), openAIRequestData.violationData.getViolationMessage(), decoratedScope));
  }

  @Override
  protected boolean verifyProcessor(IParasoftServiceContext context) {
    // Off by default; only the value "true" in any letter case turns the step on.
    return Boolean
        .parseBoolean(context.getPreferences().getProperty("jtest.ai.quickfix.postproc.enabled", Boolean.FALSE.toString()));
  }

  @Override
  protected boolean isPostProcessRequired(IResult result) {
    // The same filter as ViolationsScopeDecorator: Java rule violations, excluding metrics
    // violations.
    if (!(result instanceof IRuleViolation)) {
      return false;
    }
    if (result instanceof IMetricsViolation) {
      return false;
    }
    return ((IRuleViolation) result).getLanguageId().equalsIgnoreCase("java");
  }

  @Override
  public IResultAttributes adapt(IAttributedResult result) {
    return null;
  }

  @Override
  public String getName() {
    // The name is read from Messages.POSTPROCESSOR_NAME rather than a constant in this class.
    return Messages.POSTPROCESSOR_NAME;
  }

}
