package com.ellelia.jtest.agent;

import com.ellelia.jtest.common.globs.AntPathMatcherHelper;
import com.ellelia.jtest.common.globs.IMatcher;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.IInstrumentationConstants;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfigurationBuilder;
import com.ellelia.jtest.instrumentation.core.main.CoreInstrumentator;
import com.ellelia.jtest.instrumentation.core.util.NewInstrumentatorUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

/**
 * The coverage agent, started with {@code -javaagent:<home>/integration/coverage/agent.jar=settings=<file>}.
 * It puts the runtime jar beside it on the class path, starts the runtime, adds the runtime's objects to
 * the JDK classes through which instrumented code reaches it, and instruments the classes the settings
 * select as they load.
 */
public final class Agent
{
  static final String RUNTIME_JAR = "runtime.jar"; //$NON-NLS-1$

  private Agent()
  {
  }

  public static void premain( String sArgs, Instrumentation instrumentation )
  {
    try {
      start(sArgs, instrumentation);
    } catch (Throwable t) {
      // the tests run on, without coverage
      System.err.println(RuntimeLogger.CMD_PROMPT + "The coverage agent could not start: " + t); //$NON-NLS-1$
      t.printStackTrace();
    }
  }

  private static void start( String sArgs, Instrumentation instrumentation ) throws Exception
  {
    AgentSettings settings = AgentSettings.parse(sArgs);
    if (settings.getBoolean(IAgentConsts.DEBUG)) {
      RuntimeLogger.enableDebugLevel();
    }
    RuntimeLogger.configure(null, settings.getBoolean(IAgentConsts.SILENT_MODE),
        settings.getBoolean(IAgentConsts.ENABLE_CONSOLE_LOGGER));
    boolean bCoverage = !settings.getBoolean(IAgentConsts.SKIP_COLLECTING_COVERAGE);
    boolean bTestEvents = !settings.getBoolean(IAgentConsts.SKIP_COLLECTING_TEST_INFO)
        && settings.getFile(IAgentConsts.TEST_INFOS) != null;
    boolean bAssociateTests = bCoverage && settings.getBoolean(IAgentConsts.ASSOCIATE_TESTS_WITH_COVERAGE);
    // JaCoCo only when the settings ask for it: without enableJacoco the build plugins collect the metadata with
    // the ids of the agent's own line instrumentation (the Ant task leaves the key out)
    boolean bJacoco = bCoverage && settings.isGiven(IAgentConsts.JACOCO_MODE) && settings.getBoolean(IAgentConsts.JACOCO_MODE);
    // the server has no peer here; the data is written when the JVM ends
    if (settings.isGiven(IAgentConsts.SERVER_ENABLED) && settings.getBoolean(IAgentConsts.SERVER_ENABLED)
        && !settings.getBoolean(IAgentConsts.SILENT_MODE)) {
      RuntimeLogger.println(IAgentConsts.SERVER_ENABLED.property() + "=true is not supported by this agent and is ignored"); //$NON-NLS-1$
    }

    addRuntimeJar(instrumentation);
    RuntimeStarter.start(bCoverage ? settings.getFile(IAgentConsts.RUNTIME_DATA_PARAM) : null, bAssociateTests,
        bTestEvents ? settings.getFile(IAgentConsts.TEST_INFOS) : null);

    JacocoRecorder jacocoRecorder = null;
    if (bJacoco) {
      jacocoRecorder = JacocoRecorder.start(instrumentation, settings.getFile(IAgentConsts.RUNTIME_DATA_PARAM));
      RuntimeStarter.setJacocoExecData(jacocoRecorder);
    }

    InstrumentationConfiguration configuration = InstrumentationConfigurationBuilder.newBuilder().doInstrument()
        .useRuntimeHandler(settings.getBoolean(IAgentConsts.RUNTIME_COVERAGE_HANDLER)).build();
    CoreInstrumentator coreInstrumentator = null;
    if (bCoverage && !bJacoco) {
      coreInstrumentator = CoreInstrumentator.newInstance(configuration);
      if (!coreInstrumentator.init()) {
        throw new IllegalStateException("The line instrumentation cannot be initialized"); //$NON-NLS-1$
      }
    }
    List<String> excludes = ownExcludes();
    excludes.addAll(settings.getList(IAgentConsts.EXCLUDES_PARAM));
    List<String> testIncludes = settings.getList(IAgentConsts.TEST_INCLUDES_PARAM);
    List<String> testExcludes = ownExcludes();
    testExcludes.addAll(settings.getList(IAgentConsts.TEST_EXCLUDES_PARAM));
    IMatcher codeMatcher = AntPathMatcherHelper.instance(settings.getList(IAgentConsts.INCLUDES_PARAM), excludes);
    // without test patterns the classes of the includes are looked at for tests
    IMatcher testMatcher = testIncludes.isEmpty() ? codeMatcher : AntPathMatcherHelper.instance(testIncludes, testExcludes);
    CoverageTransformer transformer = new CoverageTransformer(configuration, codeMatcher, testMatcher,
        coreInstrumentator, jacocoRecorder, (bTestEvents || bAssociateTests) && NewInstrumentatorUtil.isInstrumentJUnitRunners(),
        settings.getBoolean(IAgentConsts.COLLECT_TEST_COVERAGE));
    instrumentation.addTransformer(transformer);

    // the JDK classes are loaded now, through the transformer, and get the runtime's objects
    boolean bCoverageHandler = RuntimeStarter.installHandler(IInstrumentationConstants.SYSTEM_CLASS_NAME,
        IInstrumentationConstants.SYSTEM_CLASS_FIELD_NAME, RuntimeStarter.newCoverageHandler())
        && RuntimeStarter.installHandler(IInstrumentationConstants.SEQUENCE_NUMBER_CLASS,
            IInstrumentationConstants.SEQUENCE_NUMBER_FIELD_NAME, Integer.valueOf(1));
    if (!bCoverageHandler && configuration.isUseRuntimeCoverageHandlerEnabled()) {
      RuntimeLogger.warn("The coverage handler could not be installed, classes call the runtime directly"); //$NON-NLS-1$
      configuration.setUseRuntimeCoverageHandler(false);
    }
    transformer.setTracerInstalled(bAssociateTests && RuntimeStarter.installHandler(
        IInstrumentationConstants.TRACER_HANDLER_CLASS, IInstrumentationConstants.TRACER_FIELD_NAME, RuntimeStarter.newTracer()));
    RuntimeLogger.info("Coverage agent started"); //$NON-NLS-1$
  }

  /**
   * The built-in excludes, and the classes of the agent, the runtime and the instrumentation core.
   */
  private static List<String> ownExcludes()
  {
    List<String> excludes = new ArrayList<String>(Arrays.asList(IAgentConsts.BUILTIN_EXCLUDE));
    excludes.add(packagePattern(Agent.class.getName()));
    excludes.add(packagePattern(RuntimeStarter.runtimePackage()));
    excludes.add(packagePattern(ClassInstrumentator.class.getName()));
    return excludes;
  }

  private static String packagePattern( String sClassName )
  {
    return sClassName.substring(0, sClassName.lastIndexOf('.')).replace('.', '/') + "/**"; //$NON-NLS-1$
  }

  /**
   * The runtime jar beside the agent jar goes on the system class path, where the test frameworks find
   * its listeners. The agent jar carries the same runtime (the monitor kit ships it alone), which comes
   * first; without a runtime jar nothing is added.
   */
  private static void addRuntimeJar( Instrumentation instrumentation ) throws Exception
  {
    File agentJar = new File(Agent.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    File runtimeJar = new File(agentJar.getParentFile(), RUNTIME_JAR);
    if (agentJar.isFile() && runtimeJar.isFile()) {
      instrumentation.appendToSystemClassLoaderSearch(new JarFile(runtimeJar));
      RuntimeLogger.debug("Runtime added to the class path: " + runtimeJar); //$NON-NLS-1$
    }
  }
}
