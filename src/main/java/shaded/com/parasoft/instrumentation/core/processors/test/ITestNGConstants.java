/*
 * Holds the JVM type descriptors of the TestNG Test, BeforeMethod, BeforeClass and AfterClass
 * annotations, as ASM exposes them in AnnotationNode.desc, together with a read-only set of the
 * four for membership checks.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface ITestNGConstants {
  public static final String ORG_TESTNG_ANNOTATIONS_TEST = "Lorg/testng/annotations/Test;";
  public static final String ORG_TESTNG_ANNOTATIONS_BEFOREMETHOD = "Lorg/testng/annotations/BeforeMethod;";
  public static final String ORG_TESTNG_ANNOTATIONS_BEFORECLASS = "Lorg/testng/annotations/BeforeClass;";
  public static final String ORG_TESTNG_ANNOTATIONS_AFTERCLASS = "Lorg/testng/annotations/AfterClass;";
  
  /**
   * Wrapped unmodifiable so the shared constant set cannot be altered by any caller.
   */
  public static final Set<String> TEST_NG_ANNOTATIONS =
      Collections.unmodifiableSet(
          new HashSet<String>(
            Arrays.asList(
                    ORG_TESTNG_ANNOTATIONS_AFTERCLASS,
                    ORG_TESTNG_ANNOTATIONS_BEFORECLASS,
                    ORG_TESTNG_ANNOTATIONS_BEFOREMETHOD,
                    ORG_TESTNG_ANNOTATIONS_TEST
            )));

}
