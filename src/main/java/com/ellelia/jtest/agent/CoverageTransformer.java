package com.ellelia.jtest.agent;

import com.ellelia.jtest.common.globs.IMatcher;
import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.IInstrumentationConstants;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.main.CoreInstrumentator;
import com.ellelia.jtest.instrumentation.core.main.HandlerInstrumentator;
import com.ellelia.jtest.instrumentation.core.main.JUnit4RunnerInstrumentator;
import com.ellelia.jtest.instrumentation.core.main.TestInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;
import com.ellelia.jtest.instrumentation.core.processors.test.detector.TestFrameworkDetector;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

/**
 * Instruments the classes as they load. A class that the includes select and the excludes do not gets the
 * line instrumentation of the core; a test class (one of the test patterns in which a test framework is
 * found) gets the test instrumentation instead, when tests are associated with coverage, and line
 * instrumentation only when test coverage is collected. JUnit 4 runners get the runtime's listener, and the
 * JDK classes through which instrumented code reaches the runtime get its fields. Class ids are the hash
 * codes of the internal class names, as in the metadata that the build plugins collect.
 */
final class CoverageTransformer implements ClassFileTransformer
{
  static final String JUNIT4_RUNNER = "org/junit/runners/ParentRunner"; //$NON-NLS-1$

  /** The fields added to JDK classes: internal class name to field name and descriptor. */
  static final Map<String, String[]> HANDLER_FIELDS = new HashMap<String, String[]>();
  static {
    HANDLER_FIELDS.put(IInstrumentationConstants.SYSTEM_CLASS_NAME_INTERNAL,
        new String[] { IInstrumentationConstants.SYSTEM_CLASS_FIELD_NAME, IInstrumentationConstants.OBJECT_DESC });
    HANDLER_FIELDS.put(IInstrumentationConstants.SEQUENCE_NUMBER_CLASS_INTERNAL,
        new String[] { IInstrumentationConstants.SEQUENCE_NUMBER_FIELD_NAME, "I" }); //$NON-NLS-1$
    HANDLER_FIELDS.put(IInstrumentationConstants.TRACER_HANDLER_CLASS_INTERNAL,
        new String[] { IInstrumentationConstants.TRACER_FIELD_NAME, IInstrumentationConstants.OBJECT_DESC });
  }

  private final InstrumentationConfiguration _configuration;
  private final IMatcher _codeMatcher;
  private final IMatcher _testMatcher;
  /** Null when no coverage is collected, or JaCoCo records it. */
  private final CoreInstrumentator _coreInstrumentator;
  /** Null unless JaCoCo records the coverage. */
  private final JacocoRecorder _jacocoRecorder;
  private final IInstrumentator _testInstrumentator;
  private final IInstrumentator _runnerInstrumentator;
  private final boolean _bCollectTestCoverage;
  private volatile boolean _bTracerInstalled = false;
  private final ThreadLocal<Boolean> _inTransform = new ThreadLocal<Boolean>();

  /**
   * @param coreInstrumentator the initialized line instrumentator, null when it records no coverage
   * @param jacocoRecorder JaCoCo's instrumentation, null when it records no coverage
   * @param bRunnerListener whether JUnit 4 runners get the listener
   */
  CoverageTransformer( InstrumentationConfiguration configuration, IMatcher codeMatcher, IMatcher testMatcher,
    CoreInstrumentator coreInstrumentator, JacocoRecorder jacocoRecorder, boolean bRunnerListener,
    boolean bCollectTestCoverage )
  {
    _configuration = configuration;
    _codeMatcher = codeMatcher;
    _testMatcher = testMatcher;
    _coreInstrumentator = coreInstrumentator;
    _jacocoRecorder = jacocoRecorder;
    _testInstrumentator = TestInstrumentator.newInstance(configuration);
    _runnerInstrumentator = bRunnerListener ? JUnit4RunnerInstrumentator.newInstance(configuration) : null;
    _bCollectTestCoverage = bCollectTestCoverage;
  }

  /**
   * Test classes call the tracer only once the agent has put it into its JDK class.
   */
  void setTracerInstalled( boolean bTracerInstalled )
  {
    _bTracerInstalled = bTracerInstalled;
  }

  @Override
  public byte[] transform( ClassLoader loader, String sClassName, Class<?> classBeingRedefined,
    ProtectionDomain protectionDomain, byte[] abClassfileBuffer )
  {
    // classes loaded while a class is instrumented are left as they are
    if (sClassName == null || classBeingRedefined != null || _inTransform.get() != null) {
      return null;
    }
    _inTransform.set(Boolean.TRUE);
    try {
      if (loader == null) {
        return instrumentHandlerClass(sClassName, abClassfileBuffer);
      }
      if (JUNIT4_RUNNER.equals(sClassName)) {
        return _runnerInstrumentator == null ? null : _runnerInstrumentator.processClass(abClassfileBuffer, 0);
      }
      return instrument(sClassName, abClassfileBuffer);
    } catch (Throwable t) {
      RuntimeLogger.warn("Class " + sClassName + " is not instrumented: " + t); //$NON-NLS-1$ //$NON-NLS-2$
      RuntimeLogger.debug(t);
      return null;
    } finally {
      _inTransform.remove();
    }
  }

  private byte[] instrument( String sClassName, byte[] abClass ) throws Exception
  {
    int classId = sClassName.hashCode();
    byte[] result = null;
    boolean bTestClass = selects(_testMatcher, sClassName)
        && TestFrameworkDetector.recognizeFramework(abClass) != TestFramework.UNRECOGNIZED;
    if (bTestClass && _bTracerInstalled) {
      result = _testInstrumentator.processClass(abClass, classId);
    }
    if ((_coreInstrumentator != null || _jacocoRecorder != null) && (!bTestClass || _bCollectTestCoverage)
        && selects(_codeMatcher, sClassName)) {
      byte[] abInput = result == null ? abClass : result;
      byte[] withLines = _jacocoRecorder != null ? _jacocoRecorder.instrument(sClassName, abInput)
          : _coreInstrumentator.processClass(abInput, classId);
      if (withLines != null) {
        result = withLines;
      }
    }
    if (result != null) {
      RuntimeLogger.debug("Instrumented class " + sClassName); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Patterns name classes by their internal name, with or without ".class" (the build plugins write
   * "com/a/*" for packages and "com/a/FooTest.class" for test classes); an exclude of either form wins.
   */
  private static boolean selects( IMatcher matcher, String sClassName )
  {
    IMatcher.MatchType withExtension = matcher.match(sClassName + ".class"); //$NON-NLS-1$
    IMatcher.MatchType withoutExtension = matcher.match(sClassName);
    if (withExtension == IMatcher.MatchType.Exclude || withoutExtension == IMatcher.MatchType.Exclude) {
      return false;
    }
    return withExtension == IMatcher.MatchType.Include || withoutExtension == IMatcher.MatchType.Include;
  }

  private byte[] instrumentHandlerClass( String sClassName, byte[] abClass )
  {
    String[] field = HANDLER_FIELDS.get(sClassName);
    if (field == null) {
      return null;
    }
    return HandlerInstrumentator.newInstance(_configuration, field[0], field[1]).instrument(abClass);
  }
}
