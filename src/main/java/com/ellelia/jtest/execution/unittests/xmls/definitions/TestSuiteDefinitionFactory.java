/*
 * Turns one parsed JUnit Testsuite into suite and test definitions. process builds a root suite
 * whose location is looked up from the result file and the suite name. It then resolves that
 * suite's compilation unit and passes the root, the raw suite and a MethodResolver to a
 * TestDefinitionFactory, whose result it returns. SuiteWrapper pairs a suite with its tests.
 * createSuiteWrapper regroups tests into one child suite per test class name under the root.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinitionFactory.TestWrapper;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TestSuiteDefinitionFactory {

	private final ITestResult _testResultFile;
	private final UnitTestParserUtil _parserUtil;

	private TestSuiteDefinitionFactory( UnitTestParserUtil parserUtil, ITestResult xmlFile ) {
		_parserUtil = parserUtil;
		_testResultFile = xmlFile;
	}

	public static TestSuiteDefinitionFactory newFactory( UnitTestParserUtil parserUtil, ITestResult xmlFile ) {
		return new TestSuiteDefinitionFactory( parserUtil, xmlFile );
	}

	public Collection<SuiteWrapper> process( Testsuite suite ) throws CannotFoundSourceFilesException {
		List<SuiteWrapper> suites = new ArrayList<>();
		TestSuiteDefinition rootDefinition = makeRoot( suite );
		// makeRoot gives null when no location is found for the suite name, and the caller then
		// gets an empty list instead of an exception.
		if( rootDefinition == null ) {
			return suites;
		}

		// The root always has a location at this point, because makeRoot returns null otherwise.
		ITestableInput suiteFile = rootDefinition.getTestLocation().getInput();
		IXCompilationUnit suiteClass = _parserUtil.getSuiteClass( suiteFile );

		MethodResolver methodResolver = MethodResolver.newResolver( _parserUtil, suiteClass );
		TestDefinitionFactory testFactory =
				TestDefinitionFactory.newFactory( _parserUtil, rootDefinition, suite, methodResolver, _testResultFile
				);
		return testFactory.process();
	}

	private TestSuiteDefinition makeRoot( Testsuite suite ) throws CannotFoundSourceFilesException {
		TestSuiteDefinition.Builder testsuite = TestSuiteDefinition.builder();
		testsuite.name( suite.getName() );
		// The root has no parent; the child suites made in SuiteWrapper point back to it.
		testsuite.parent( null );

		ITestLocation suiteLocation = createTestSuiteLocation( _testResultFile, suite.getName() );
		if( suiteLocation == null ) {
			return null;
		}
		testsuite.location( suiteLocation );
		// The id is built from the location, so it can only be set after the location lookup
		// succeeds.
		testsuite.id( createTestSuiteUniqueId( suiteLocation, suite.getName() ) );
		return testsuite.build();
	}
	
	/**
	 * Example: an input named "FooTest.java" and the name "a.FooTest" give
	 * "FooTest.java#a.FooTest"; with a null location the id is "#a.FooTest".
	 */
	String createTestSuiteUniqueId( ITestLocation location, String sName ) {
		StringBuilder id = new StringBuilder();
		if( location != null ) {
			id.append( location.getInput().getName() );
		}
		id.append( "#" );
		id.append( sName );
		return id.toString();
	}

	/**
	 * A new TestLocationUtil is made on every call; it may return null or throw
	 * CannotFoundSourceFilesException.
	 */
	public static ITestLocation createTestSuiteLocation( ITestResult result, String sQualifiedName ) throws CannotFoundSourceFilesException {
		TestLocationUtil testLocationUtil = new TestLocationUtil();
		return testLocationUtil.getTestLocation( result, sQualifiedName );
	}

	public static class SuiteWrapper {

		private final TestSuiteDefinition _suite;
		private final Collection<TestWrapper> _tests;
		
		SuiteWrapper(TestSuiteDefinition suite, Collection<TestWrapper> tests) {
			_suite = suite;
			_tests = tests;
		}

		public TestSuiteDefinition getSuite() {
			return _suite;
		}

		public Collection<TestWrapper> getTests() {
			return _tests;
		}

		@Override
		public String toString() {
			return new StringBuilder("SuiteWrapper [_suite.name=")
					.append(_suite.getName())
					.append("]")//$NON-NLS-1$
		            .toString();
		}
		
		/**
		 * Suites are keyed by name. The root is stored under its own name, so tests whose class
		 * name equals it join the root wrapper. The root wrapper is always returned, even when it
		 * has no tests. Result order follows the HashMap, not the input order.
		 */
		public static List<SuiteWrapper> createSuiteWrapper( List<TestWrapper> tests, TestSuiteDefinition parentSuite, ITestResult xmlFile ) {
			Map<String, SuiteWrapper> suitesMap = new HashMap<>( );		

			suitesMap.put( parentSuite.getName(), initParentSuiteWrapper( parentSuite ) );

			for( TestWrapper test : tests ) {
				final String sTestClassName = test.getTest().getClassName();
				if( !suitesMap.containsKey( sTestClassName ) ) {
					Optional<SuiteWrapper> optionalSuiteWrapper = initChildSuiteWrapper( parentSuite, sTestClassName, xmlFile );
					if( !optionalSuiteWrapper.isPresent() ) {
						// A class whose location lookup failed is skipped, so its tests join no
						// wrapper and keep their current parent suite.
						continue;
					}
					suitesMap.put( sTestClassName, optionalSuiteWrapper.get() );
				}
				
				SuiteWrapper suite = suitesMap.get( sTestClassName );
				suite.getTests().add( test );
				// Points the test at the suite it was grouped into, replacing its earlier parent.
				test.getTest().setParentSuite( suite.getSuite() );
			}
			return new ArrayList<>( suitesMap.values() );
		}

		private static Optional<SuiteWrapper> initChildSuiteWrapper( TestSuiteDefinition parentSuite, String sTestClassName, ITestResult xmlFile ) {
			try {
				ITestLocation suiteLocation = TestSuiteDefinitionFactory.createTestSuiteLocation( xmlFile, sTestClassName );
				SuiteWrapper suiteWrapper = new SuiteWrapper( 
						TestSuiteDefinition.builder()
							.id( new StringBuilder( String.valueOf( parentSuite.getTestLocation().getInput().getName() ) )
										.append( "#" )
										.append( sTestClassName )
										.toString() )
							.name( sTestClassName )
							.parent( parentSuite )
							.location( suiteLocation )
							.build() ,  new ArrayList<>() );
				return Optional.of( suiteWrapper  );
			} catch( CannotFoundSourceFilesException e ) {}
			return Optional.empty();
		} 

		private static SuiteWrapper initParentSuiteWrapper( TestSuiteDefinition parentSuite) {
			return new SuiteWrapper( parentSuite, new ArrayList<>() );
		}
	}
}
