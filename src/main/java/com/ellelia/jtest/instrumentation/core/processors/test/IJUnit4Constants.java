/*
 * JUnit 4 annotation descriptors in the L...; form that ASM stores in AnnotationNode.desc, plus a
 * read-only set of all of them.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants for JUnit4 test class instrumentation.
 *
 */
public interface IJUnit4Constants 
{	
	String ORG_JUNIT_TEST_ANNOTATION = "Lorg/junit/Test;";

	String ORG_JUNIT_BEFORE_ANNOTATION = "Lorg/junit/Before;";
	
	String ORG_JUNIT_BEFORE_CLASS_ANNOTATION = "Lorg/junit/BeforeClass;";
	
	String ORG_JUNIT_AFTER_CLASS_ANNOTATION = "Lorg/junit/AfterClass;";
	
	String ORG_JUNIT_RUN_WITH = "Lorg/junit/runner/RunWith;";

	/**
	 * Unmodifiable, so add or remove calls throw UnsupportedOperationException; unlike the others,
	 * RunWith annotates a class rather than a method.
	 */
	Set<String> JUNIT4_ANNOTATIONS = Collections.unmodifiableSet(
			new HashSet<String>(
					Arrays.asList(
							ORG_JUNIT_AFTER_CLASS_ANNOTATION,
							ORG_JUNIT_BEFORE_ANNOTATION,
							ORG_JUNIT_BEFORE_CLASS_ANNOTATION,
							ORG_JUNIT_TEST_ANNOTATION,
							ORG_JUNIT_RUN_WITH
							))
			);
			
	
}
