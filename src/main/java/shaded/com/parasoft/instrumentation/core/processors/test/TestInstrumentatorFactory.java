/*
 * Maps a TestFramework value to a fresh instrumentator instance for that framework.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

public class TestInstrumentatorFactory {
  public static ITestInstrumentator getTestInstrumentatorFor(TestFramework framework) {
    switch (framework) {
      case JUNIT3: return new JUnit3Instrumentator();
      case JUNIT4: return new JUnit4Instrumentator();
      case TEST_NG: return new TestNGInstrumentator();
      // UNRECOGNIZED lands here and gets a no-op instrumentator; a null framework throws
      // NullPointerException at the switch.
      default: return new EmptyInstrumentator();
    }
  }

  /**
   * Returns null from both recognizer and instrument, so callers must handle a null recognizer and
   * null bytes.
   */
  private static class EmptyInstrumentator implements ITestInstrumentator{
    public TestFramework getFramework() {
      return TestFramework.UNRECOGNIZED;
    }

    public IMethodRecognizer getMethodRecognizer() {
      return null;
    }

    public byte[] instrument(byte[] aOriginalBytecode, String sClassFQName) {
      return null;
    }
  }
}
