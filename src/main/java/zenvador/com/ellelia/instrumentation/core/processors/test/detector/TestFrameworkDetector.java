package zenvador.com.parasoft.instrumentation.core.processors.test.detector;

import java.util.ArrayList;
import java.util.Collection;

import zenvador.com.parasoft.instrumentation.core.processors.test.IJUnit4Constants;
import zenvador.com.parasoft.instrumentation.core.processors.test.IJUnit5Constants;
import zenvador.com.parasoft.instrumentation.core.processors.test.TestFramework;

/**
 * Picks the test framework of a class from its bytecode by asking each registered detector in
 * turn.
 */
public class TestFrameworkDetector {

	private static final Collection<IFrameworkDetector> _FRAMEWORKS = initFrameworks();
	
	/**
	 * Based on the input bytecode tries to recognize the test framework the test belongs to ({@link TestFramework}, {@link TestFramework#UNRECOGNIZED} otherwise)
	 * @param abClazz input bytecode that wil be analyzed
	 * @return test framework type
	 */
	public static TestFramework recognizeFramework( byte[] abClazz ) {
		// The first detector that reports DETECTED wins, so registration order decides between
		// frameworks that could both match.
		for ( IFrameworkDetector detector : getRegisteredFrameworks() ) {
			if( IFrameworkDetector.IDetectionResult.DetectionResult.DETECTED.equals( detector.detect( abClazz ).getResult() ) ) {
				return detector.getFramework();
			}
		}
		return TestFramework.UNRECOGNIZED;
	}

	/**
	 * Returns the shared list itself, built once when the class is initialized.
	 */
	static Collection<IFrameworkDetector> getRegisteredFrameworks() {
		return _FRAMEWORKS;
	}
	
	/**
	 * Order matters: JUnit 3, JUnit 5, JUnit 4, then TestNG. JUnit 5 is checked before JUnit 4.
	 * The empty bodies create anonymous subclasses of AbstractAnnotationDetector.
	 */
	private static Collection<IFrameworkDetector> initFrameworks() {
		final Collection<IFrameworkDetector> frameworks = new ArrayList<>();
		frameworks.add( new JUnit3Detector() );
		frameworks.add( new AbstractAnnotationDetector( IJUnit5Constants.JUNIT5_ANNOTATIONS, TestFramework.JUNIT5) {} );
		frameworks.add( new AbstractAnnotationDetector( IJUnit4Constants.JUNIT4_ANNOTATIONS, TestFramework.JUNIT4) {} );
		frameworks.add( new TestNGDetector() );
		return frameworks;
	}
	
}
