/*
 * Constants for spotting JUnit 3 test classes by internal class name and test, setUp and tearDown
 * method names.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

public interface IJUnit3Constants {
  static final String TEST_CASE_CLASS_NAME = "junit/framework/TestCase"; 
  
  static final String TEST_METHOD_PREFIX = "test";
  
  static final String SET_UP_METHOD_NAME    = "setUp";
  static final String TEAR_DOWN_METHOD_NAME = "tearDown";
}
