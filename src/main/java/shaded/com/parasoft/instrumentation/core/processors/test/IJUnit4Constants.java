/*
 * Holds the JVM type descriptors of the JUnit 4 lifecycle annotations, in the Lorg/junit/X; form
 * that ASM reports in AnnotationNode.desc, plus a read-only set of all four for membership checks.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface IJUnit4Constants {
  public static final String ORG_JUNIT_TEST_ANNOTATION             = "Lorg/junit/Test;";
  public static final String ORG_JUNIT_BEFORE_ANNOTATION           = "Lorg/junit/Before;";
  public static final String ORG_JUNIT_BEFORE_CLASS_ANNOTATION     = "Lorg/junit/BeforeClass;";
  public static final String ORG_JUNIT_AFTER_CLASS_ANNOTATION      = "Lorg/junit/AfterClass;";
  
  /**
   * Wrapped unmodifiable so no caller sharing this interface constant can add or remove
   * descriptors; the HashSet copy gives hashed lookups.
   */
  public static final Set<String> JUNIT4_ANNOTATIONS =
    Collections.unmodifiableSet(
        new HashSet<String>(
            Arrays.asList(
                ORG_JUNIT_AFTER_CLASS_ANNOTATION,
                ORG_JUNIT_BEFORE_ANNOTATION,
                ORG_JUNIT_BEFORE_CLASS_ANNOTATION,
                ORG_JUNIT_TEST_ANNOTATION
            )));
}
