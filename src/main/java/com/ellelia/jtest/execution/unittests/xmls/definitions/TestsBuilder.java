/*
 * Builds TestWrapper objects from JUnit testcase entries that belong to one parent suite. build
 * makes one wrapper per testcase. buildParametrized merges the testcases of each class into one
 * wrapper, which takes the most severe status among them and the sum of their times. Both paths
 * find the location by looking up the class's Java file in the result file's project and asking
 * the MethodResolver for the method's range. When that file is missing, they fall back to the
 * parent suite's input and range.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.common.IDSupplier;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class TestsBuilder {

	private final TestSuiteDefinition _parent;
	private final MethodResolver _resolver;
	private final ITestResult _xmlFile;

	TestsBuilder( TestSuiteDefinition root, MethodResolver resolver, ITestResult xmlFile ) {
		_parent = root;
		_resolver = resolver;
		_xmlFile = xmlFile;
	}

	/**
	 * Wrappers come out in input order, and every one gets the parent suite. The method name is
	 * taken from the test name before the location lookup.
	 */
	List<TestWrapper> build( List<Testcase> testcases ) {
		List<TestWrapper> processed = new ArrayList<>( testcases.size() );
		for( Testcase test : testcases ) {
			TestDefinition.Builder builder = TestDefinition.builder();
			builder.name( test.getName() );
			builder.className( test.getClassname() );
			TestLocation location = makeLocation( _parent, test.getClassname(), new TestNameExtractor().extractMethodName( test.getName()) );
			builder.id( createUniqueId( test, location ) );
			builder.suite( _parent );
			builder.location( location );
			ResultDetails details = TestDefinitionFactory.createDetails( test );
			
			processed.add( new TestWrapper( builder.build(), details ) );
		}
		return processed;
	}

	/**
	 * Protected so a subclass can change how ids are made; this version delegates to
	 * TestDefinitionFactory.
	 */
	protected String createUniqueId( Testcase test, TestLocation location ) {
		return TestDefinitionFactory.createUniqueId(test, location);
	}

	/**
	 * Each distinct class name yields one wrapper, and all of them share sTestName. The list
	 * follows the grouping map's iteration order, not the input order.
	 */
	List<TestWrapper> buildParametrized( List<Testcase> testcases, String sTestName, String sIdPartName  ) {
		final Map<ResultDetails.Status, Integer> prioritizedTestStatuses = getPrioritizedTestStatuses();
		return groupTestsByClassName( testcases ).entrySet()
				.stream()
				.map( groupedTestcases -> 
					createTestWrapperForTestCases( sTestName, sIdPartName, groupedTestcases.getKey(), groupedTestcases.getValue(), prioritizedTestStatuses )
				)
				.collect( Collectors.toList() );
	}


	/**
	 * A lower number means a more severe status, and the more severe status wins when results are
	 * merged.
	 */
	private Map<ResultDetails.Status, Integer> getPrioritizedTestStatuses() {
		Map<ResultDetails.Status, Integer> importanceMap =  new HashMap<>();
		importanceMap.put( ResultDetails.Status.ERROR, 1 );
		importanceMap.put( ResultDetails.Status.FAILURE, 2 );
		importanceMap.put( ResultDetails.Status.PASSED, 3 );
		importanceMap.put( ResultDetails.Status.SKIPPED, 4 );
		return importanceMap;
	}

	private Map<String, List<Testcase>> groupTestsByClassName( List<Testcase> tests ) {
		return tests.stream().collect( Collectors.groupingBy( Testcase::getClassname ) );
	}

	private TestWrapper createTestWrapperForTestCases( String sTestName, String sIdPartName, String sClassName, List<Testcase> testcases, 
			Map<ResultDetails.Status, Integer> testStatusPriority ) {
		ResultDetails.Builder detailsBuilder = ResultDetails.builder();
		ResultDetails.Status stStatus = ResultDetails.Status.PASSED;
		// 5 is above every priority, so the first testcase always sets the status. Example:
		// PASSED(3), then FAILURE(2), then ERROR(1) lower the level step by step, while a later
		// SKIPPED(4) changes nothing. The comparison is strict, so on a tie the first testcase's
		// details are kept. The details always come from the testcase that set the current status.
		Integer statusLevel = 5;
		BigDecimal sumTime = BigDecimal.ZERO;
		for( Testcase testcase : testcases ) {
			ResultDetails details = TestDefinitionFactory.createDetails( testcase );
			sumTime = sumTime.add( details.getTime() );
			ResultDetails.Status status = details.getStatus();
			Integer importanceLevel = testStatusPriority.get( status );
			if( statusLevel > importanceLevel ) {
				stStatus = status;
				statusLevel = importanceLevel;
				detailsBuilder.details( details.getDetails() );
			}
		}
		detailsBuilder.time( sumTime );
		detailsBuilder.status( stStatus );
		
		TestDefinition.Builder testBuilder = TestDefinition.builder();
		testBuilder.name( sTestName );
		testBuilder.className( sClassName );
		
		TestLocation location = makeLocation( _parent, sClassName, sTestName );
		// The id comes from the class name and sIdPartName, not from any single testcase name.
		testBuilder.id( IDSupplier.createUniqueId( sClassName, sIdPartName, location ) );
		testBuilder.suite( _parent );
		testBuilder.location( location );
		testBuilder.testCases( testcases );
		
		return new TestWrapper( testBuilder.build(), detailsBuilder.build() );
	}
	
	/**
	 * Found file: the resolver's range is used as it is, even if null. Missing file: the method is
	 * searched in the suite's input using the suite name as the class name, falling back to the
	 * suite's whole range. The result is null when the suite has no location.
	 */
	private TestLocation makeLocation( TestSuiteDefinition suite, String className, String methodName ) {
		IJavaFile findJavaFileInProject = findContextFileInProject( className );
		if( findJavaFileInProject == null) {
			ITestLocation suiteLocation = suite.getTestLocation();
			if( suiteLocation == null) {
				return null;
			}
			ITestableInput input = suiteLocation.getInput();
			ISourceRange sourceRange = _resolver.findRange( input, suite.getName(), methodName );
			if( sourceRange == null) {
				sourceRange = suite.getTestLocation().getSourceRange();
			}
			return new TestLocation( input, sourceRange );
		}
		ISourceRange findRange = _resolver.findRange( findJavaFileInProject, className, methodName );
		return new TestLocation( findJavaFileInProject, findRange );
	}
	
	protected IJavaFile findContextFileInProject( final String sFullQualifiedClassName ) {
		// Protected so it can be overridden. The class name first goes through
		// getQualifedNameMainClass, and the search runs in the project of the result file.
		return ContextUtil.findContextFileInProject( _xmlFile.getProject(), UnitTestParserUtil.getQualifedNameMainClass(sFullQualifiedClassName) );
	}

}
