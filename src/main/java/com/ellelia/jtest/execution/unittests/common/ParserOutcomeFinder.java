/*
 * Builds the test data for one test from its parsed source. It finds the parent suite's
 * compilation unit, looks up the test method in it, and collects the method's javadoc tags, its
 * annotations turned into tag data, and a source range. When the method can't be found it keeps
 * the suite's range instead. When the suite class can't be found it returns a location with no
 * range. The issue tracking tag set given to the constructor is passed to CommonTagUtil for each
 * annotation.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utdata.results.UTDataModelSupplier;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.SourceRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Finds the test data (location, javadoc tags and annotations) of a test by
 * parsing its source file.
 */
public class ParserOutcomeFinder implements IJtestLogger {

	private final UnitTestParserUtil _parserUtil;
	private final Set<String> _hsIssueTrackingTags;

	ParserOutcomeFinder(UnitTestParserUtil parserUtil, Set<String> hsIssueTrackingTags) {
		_parserUtil = parserUtil;
		_hsIssueTrackingTags = hsIssueTrackingTags;
	}

	/**
	 * The parent suite must be a TestSuite; any other suite type fails the cast with a
	 * ClassCastException.
	 */
	ITestData getOutcomeResult(TestDefinitionEvent definitionEvent, IJavaFile file) {
		return getParserResult((TestSuite) definitionEvent.getParentSuite(), definitionEvent.getClassName(),
				definitionEvent.getName(), file);
	}

	private ITestData getParserResult(TestSuite suite, String className, String methodName, IJavaFile javaFile) {
		List<IXJavadocTag> tags = new ArrayList<>();
		List<IXAnnotation> cXAnnotations = new ArrayList<>();
		IXCompilationUnit suiteClass = _parserUtil.getSuiteClass(suite.getTestLocation().getInput());
		if (suiteClass == null) {
			// Should not happen
			debug("No class found for suite: " + suite.getName());
			// The range is null here and no annotation tags are built, but the file itself is
			// still reported as the location.
			return new ParserResult(new TestLocation(javaFile, null), tags, Collections.emptyList());
		}
		// The event name is reduced by TestNameExtractor before it is matched inside the named
		// class of the suite's compilation unit.
		IXMethodDeclaration xMethodDeclaration = _parserUtil.getMethodDeclaration(suiteClass, className,
				TestNameExtractor.extractMethodName(methodName));
		TestLocation testLocation;
		if (xMethodDeclaration != null) {
			tags.addAll(UTDataModelSupplier.getXTags(xMethodDeclaration.getEnclosingType2(), xMethodDeclaration));
			cXAnnotations
					.addAll(UTDataModelSupplier.getXAnnotations(xMethodDeclaration.getEnclosingType2(), xMethodDeclaration));
			// The range starts after the javadoc, so it covers the declaration and body but not
			// the comment above it.
			ISourceRange sourceRange = new SourceRange(xMethodDeclaration.getStartLineWithoutJavadoc(),
					xMethodDeclaration.getStartColumnWithoutJavadoc(), xMethodDeclaration.getEndLine(),
					xMethodDeclaration.getEndColumn());
			testLocation = new TestLocation(javaFile, sourceRange);
		} else {
			testLocation = new TestLocation(javaFile, suite.getTestLocation().getSourceRange());
		}
		// Annotations for which CommonTagUtil returns null are dropped, so the tag list can be
		// shorter than the annotation list.
		return new ParserResult(testLocation, tags,
				cXAnnotations.stream().map(this::createTagData).filter(Objects::nonNull).collect(Collectors.toList()));
	}

	private ITestData.TagData createTagData(IXAnnotation xAnnotation) {
		return CommonTagUtil.createTagData(new ParserTagUtil.Annotation(xAnnotation), _hsIssueTrackingTags);
	}
}
