/*
 * Builds the location and issue-tracking tag data of one test from compiled class information.
 * getOutcomeResult reduces the event's name to a method name and checks that the class has it. It
 * then finds the method's source range through getMethodSourceRange and turns method and class
 * annotations into tag data via BinaryTagUtil and CommonTagUtil. The set of tracked tag types
 * given at construction is shared by every lookup and decides which @Tag values count. Results are
 * BinaryTestData values, which never carry Javadoc tags.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class for extracting test binary information about given test
 */
public class BinaryOutcomeFinder implements IJtestLogger {

  private final Set<String> _hsIssueTrackingTags;

  BinaryOutcomeFinder(Set<String> hsIssueTrackingTags) {
    _hsIssueTrackingTags = hsIssueTrackingTags;
  }

  public ITestData getOutcomeResult(TestDefinitionEvent definitionEvent, IClassFile file) {
    String testMethodName = TestNameExtractor.extractMethodName(definitionEvent.getName());
    // When the class lacks the method, the result points at the parent suite's location with no
    // tags, or is null when there is no suite.
    if (!file.getClassHelper().isMethodPresent(testMethodName)) {
      ITestSuite parentSuite = definitionEvent.getParentSuite();
      if (parentSuite != null) {
        ITestLocation suiteLocation = parentSuite.getTestLocation();
        return new BinaryTestData(new TestLocation(suiteLocation.getInput(), suiteLocation.getSourceRange()), Collections.emptyList());
      }
      return null;
    }

    // An empty range makes the whole result null at the end, even when annotations were found.
    Optional<SourceRange> methodSourceRange = getMethodSourceRange(file, testMethodName, definitionEvent.getMethodParameterTypes());
    // Method annotations are added before class annotations, so method-level tags come first in
    // the result list.
    List<IClassFile.IClassHelper.Annotation> rawAnnotations = new ArrayList<IClassFile.IClassHelper.Annotation>();
    rawAnnotations.addAll(file.getClassHelper().getMethodAnnotations(testMethodName));
    rawAnnotations.addAll(file.getClassHelper().getClassAnnotations());
    // createTagData returns null for annotations that are neither @Tag nor WorkItem, or whose type
    // is not tracked; the filter drops those.
    List<ITestData.TagData> annotations = rawAnnotations.stream().map(
      annotation -> CommonTagUtil.createTagData(BinaryTagUtil.adapt(
        annotation), _hsIssueTrackingTags)).filter(Objects::nonNull).collect(Collectors.toList());
    return methodSourceRange.map(
      sourceRange -> new BinaryOutcomeFinder.BinaryTestData(new TestLocation(file, sourceRange), annotations)
    ).orElse(null);
  }

  /**
   * Prefers the range read from source code when the source file is an IJvmFile and yields one;
   * otherwise it falls back to the class helper's range, which may also be empty.
   */
  private Optional<SourceRange> getMethodSourceRange(IClassFile file, String testMethodName, String methodParameterTypes) {
    Optional<ITestableInput> sourceFile = file.getSourceFile();
    if (sourceFile.isPresent() && sourceFile.get() instanceof IJvmFile) {
      Optional<SourceRange> methodSourceRangeUsingSourceCode = ((IJvmFile)sourceFile.get()).getHelper().getMethodSourceRangeUsingSourceCode(testMethodName, methodParameterTypes);
      if (methodSourceRangeUsingSourceCode.isPresent()) {
        return methodSourceRangeUsingSourceCode;
      }
    }
    return file.getClassHelper().getMethodSourceRange(testMethodName, methodParameterTypes);
  }

  /**
   * Pairs a test location with its tag data; the annotation list is stored as passed, not copied.
   */
  static class BinaryTestData implements ITestData {

    private final TestLocation _testLocation;
    private final List<ITestData.TagData> _annotations;

    BinaryTestData(TestLocation testLocation, List<ITestData.TagData> annotations) {
      _testLocation = testLocation;
      _annotations = annotations;
    }

    @Override
    public TestLocation getTestLocation() {
      return _testLocation;
    }

    @Override
    public List<IXJavadocTag> getJavadocTags() {
      return Collections.emptyList();
    }

    @Override
    public List<ITestData.TagData> getAnnotations() {
      return _annotations;
    }
  }
}
