package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.execution.unittests.common.IOutcomeFinder;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utdata.definitions.AbstractEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuite;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestSuiteFactory;
import com.ellelia.jtest.execution.unittests.utdata.utils.UTDataFinderUtil;
import com.ellelia.jtest.execution.unittests.utils.TENUtil;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.jtest.util.JavaStacktraceUtil;
import com.ellelia.jtest.util.debug.VerboseLogger;
import com.ellelia.xtest.common.api.IProjectFileTestableInput;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.ResultLocation;
import com.ellelia.xtest.testcases.api.IExecutionResult.Status;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is responsible for building and updating the suites and unit test model.
 */
public class UTDataFlowController {

   /**
    * Removes registered result from set.
    * 
    * @param utResultList,
    *           set containing unit test results
    * @param event
    * @return <CODE>true</CODE> - If any result was removed <CODE>false</CODE> - If not.
    */
   public static boolean removeUnprocessedTests( Set<UnitTestResult> utResultList, TestEvent event ) {
      // The return value is true only when at least one result was actually removed.
      List<UnitTestResult> eventToRemove = UTResultsSupplier.findEventToRemove( utResultList, event );

      if( !eventToRemove.isEmpty() ) {
         utResultList.removeAll( eventToRemove );
         return true;
      }

      return false;
   }

   /**
    * Initialize dynamic registered test
    * 
    * @param event
    * @param factory
    * @param finder
    * @param utResultList,
    *           set containing unit test results
    */
   public static void initDynamicRegisteredTest( TestEvent event, TestSuiteFactory factory, IOutcomeFinder finder,
                                                 Set<UnitTestResult> utResultList ) {
      Pair<String, String> dynamicNodeData = extractDynamicNodeData( event );
      if( dynamicNodeData == null ) {
         return;
      }
      Optional<TestDefinitionEvent> dynamicNodeEvent = UTResultsSupplier.findDynamicNodeEvent( utResultList,
                                                                                               dynamicNodeData.getSecond(),
                                                                                               dynamicNodeData.getFirst() );
      if( dynamicNodeEvent.isPresent() ) {
         TestDefinitionEvent definitionEvent = dynamicNodeEvent.get();
         // Suite events for a known dynamic node change nothing. They only stop a second
         // definition from being created.
         if( !event.isSuite() ) {
            if( TENUtil.isTestCaseEvent( event ) ) {
               UTDataModelSupplier.addOrUpdateTestCase( event, definitionEvent, false );
            } else {
               UTDataModelSupplier.updateInitialStatistics( event, definitionEvent );
            }
         }
         return;
      }
      // The root is built from the class name, which extractDynamicNodeData may leave null.
      Optional<TestSuite> testSuite = factory.makeRootFromName( dynamicNodeData.getFirst() );

      if( !testSuite.isPresent() ) {
         return;
      }
      TestDefinitionEvent testDefinitionEvent = UTDataModelSupplier.testDefinitionEventWithSuite( event, testSuite.get() );
      UTDataModelSupplier.createUnitTestResult( event, finder, utResultList, testDefinitionEvent, false );

   }

   /**
    * Extract data from dynamic node event.
    * 
    * @param dynamicNode
    * @return <CODE>Pair<String, String></CODE> - pair containing dynamic node class name and test factory name, null - if dynamic
    *         node does not contain parent id or test factory name
    */
   public static Pair<String, String> extractDynamicNodeData( TestEvent dynamicNode ) {
      String className = null;
      String testFactoryName = null;
      String parentId = dynamicNode.getParentId();

      if( parentId == null ) {
         return null;
      }
      Optional<String> fromParentID = TENUtil.extractClassNameFromParentID( dynamicNode );

      if( fromParentID.isPresent() ) {
         className = fromParentID.get();
      }
      Optional<String> factoryNameFromParentID = TENUtil.extractTestFactoryNameFromParentID( dynamicNode );
      if( factoryNameFromParentID.isPresent() ) {
         testFactoryName = factoryNameFromParentID.get();
      }
      // Only the factory name is required. The class name may stay null in the returned pair.
      if( testFactoryName == null ) {
         return null;
      }

      return new Pair<>( className, testFactoryName );
   }

   /**
    * Builds suites and unit test result models from test plan event.
    * 
    * @param event
    * @param factory
    * @param finder
    * @param results,
    *           set containing unit test results
    * @throws Exception
    */
   public static void convertTestPlan( TestEvent event, TestSuiteFactory factory, IOutcomeFinder finder,
                                       Set<UnitTestResult> results ) throws Exception {
      List<TestEvent> eventChildren = event.getChildren();
      Optional<TestSuite> testSuite = factory.makeRootForTestPlan( event );
      // This is an AtomicBoolean because the lambda needs an effectively final holder. It stays
      // false when no root suite exists.
      AtomicBoolean canBeAppendedToLargerSuite = new AtomicBoolean( false );
      testSuite.ifPresent( suite -> canBeAppendedToLargerSuite.set( factory.canBeAppendedToLargerSuite( suite ) ));

      // A plan whose root can join a larger suite is skipped entirely. Without a root suite the
      // children are still converted with an empty parent.
      if( canBeAppendedToLargerSuite.get() ) {
         return;
      }
      for( TestEvent eventChild : eventChildren ) {
         convertChildrenToResults( factory, finder, results, testSuite, eventChild );
      }
   }

   /**
    * Build hierarchy of suites. Method is recursive.
    * 
    * @param factory
    * @param finder
    * @param results,
    *           set containing unit test results
    * @param testSuite
    * @param parentEvent
    * @throws Exception
    */
   private static void convertChildrenToResults( TestSuiteFactory factory, IOutcomeFinder finder,
                                                 Set<UnitTestResult> results, Optional<TestSuite> testSuite,
                                                 TestEvent parentEvent ) throws Exception {
      Optional<TestSuite> childSuite = factory.makeRootForTestPlan( parentEvent );

      // With no suite for this event, its children are attached to the outer suite. The level is
      // skipped rather than cutting off its subtree.
      if( !childSuite.isPresent() ) {
         if( VerboseLogger.isEnabled() ) {
            VerboseLogger.log( "No TestSuite found for: " + parentEvent.getClassName() );
         }
         for( TestEvent child : parentEvent.getChildren() ) {
            convertChildrenToResults( factory, finder, results, testSuite, child );
         }
         return;
      }
      if( testSuite.isPresent() ) {
         // An equivalent suite already in the parent's hierarchy is reused so duplicates are not
         // created. Because childSuite is replaced, the children below also attach to the reused
         // suite.
         Optional<TestSuite> similarInHierarchy = UTDataFinderUtil.similarInHierarchy( testSuite.get(), childSuite.get() );
         if( similarInHierarchy.isPresent() ) {
            childSuite = similarInHierarchy;
         } else if( childSuite.get().isIdEqualTo( testSuite.get() ) ) {
            childSuite.get().setParent( testSuite.get().getParentSuite() );
         } else {
            childSuite.get().setParent( testSuite.get() );
         }
      }
      if( parentEvent.isTest() ) {
         Optional<TestDefinitionEvent> searchResult;

         if( TENUtil.isTestCaseEvent( parentEvent ) ) {
            // Test case events search from level 0, other tests from level 1.
            searchResult = UTResultsSupplier.findTestEventForSuite( results, parentEvent, childSuite.get(), 0 );
            // The test case template is added only to a definition that already exists. A new
            // definition below gets none.
            searchResult.ifPresent(definitionEvent -> UTDataModelSupplier.addTestCaseTemplate( parentEvent, definitionEvent ));
         } else {
            searchResult = UTResultsSupplier.findTestEventForSuite( results, parentEvent, childSuite.get(), 1 );
         }
         if( !searchResult.isPresent() ) {
            TestDefinitionEvent testDefinitionEvent = UTDataModelSupplier.baseTestDefinitionEvent( parentEvent, childSuite.get() );
            UTDataModelSupplier.createUnitTestResult( parentEvent, finder, results, testDefinitionEvent, true );
            // The parent suite of the new definition is registered in the factory's suite list.
            addSuite( factory.getSuiteList(), (TestSuite) testDefinitionEvent.getParentSuite() );
         } else {
            Optional<TestSuite> suite = UTDataFinderUtil.appendToExistingSuite( searchResult.get(), childSuite.get() );
            // appendToExistingSuite may return empty. addSuite ignores the resulting null.
            addSuite( factory.getSuiteList(), suite.orElse( null ) );
         }
      }

      // Recursion depth equals the depth of the event tree.
      for( TestEvent child : parentEvent.getChildren() ) {
         convertChildrenToResults( factory, finder, results, childSuite, child );
      }
   }

   /**
    * 
    * @param tsResults,
    *           suites to find
    * @param suite,
    *           read from TestEvent
    */
   private static void addSuite( Set<TestSuite> tsResults, TestSuite suite ) {
      if( suite == null ) {
         return;
      }
      tsResults.add( suite );
   }

   /**
    * Check if the suite hierarchy of the test matches the given suite.
    * 
    * @param resultTest,
    *           test to find
    * @param testSuite,
    *           suite to compare
    * @param startFrom
    *           number of level in hierarchy.
    * @return <CODE>true</CODE> - If hierarchy is proper. <CODE>false</CODE> - If not.
    */
   public static boolean hasProperHierarchy( TestDefinitionEvent resultTest, TestSuite testSuite, int startFrom ) {
      // startFrom of -1 turns the check off. A test with fewer parent suites than startFrom also
      // passes, because there is no level to compare.
      if( resultTest.countParentSuites() >= startFrom && startFrom != -1
               && !UTDataFinderUtil.hasSameSuite( resultTest, testSuite, startFrom ) ) {

         return false;

      }
      return true;
   }

   /**
    * Initialize or update existing unit test result.
    * 
    * @param event
    * @param factory
    * @param finder
    * @param results,
    *           set containing unit test results
    * @throws CannotFoundSourceFilesException
    */
   public static void initOrUpdateResults( TestEvent event, TestSuiteFactory factory, IOutcomeFinder finder,
                                           Set<UnitTestResult> results ) throws CannotFoundSourceFilesException {

      if( event.isSuite() ) {
         return;
      }

      Optional<TestDefinitionEvent> searchResult = UTResultsSupplier.findEventToUpdate( results, event );

      if( searchResult.isPresent() ) {
         TestDefinitionEvent definitionEvent = searchResult.get();
         // Definitions whose id carries the ALREADY_PROCESSED marker are left unchanged.
         if( definitionEvent.getId().contains( "ALREADY_PROCESSED" ) ) {
            return;
         }
         if( TENUtil.isTestCaseEvent( event ) ) {
            UTDataModelSupplier.addOrUpdateTestCase( event, definitionEvent, false );
         } else {
            UTDataModelSupplier.updateInitialStatistics( event, definitionEvent );
         }
         return;
      }
      TestDefinitionEvent definitionEvent = UTDataModelSupplier.fullTestDefinitionEvent( event, factory );

      // An event the factory cannot resolve into a definition is dropped without a result.
      if( definitionEvent == null ) {
         return;
      }
      UTDataModelSupplier.createUnitTestResult( event, finder, results, definitionEvent, false );
   }

   /**
    * Skip assumption failure test. Processed / found tests will be finalized on the assumption failure event (ignored) occurrence.
    * 
    * @param lastProcessedEvent
    */
   public static void setAssumptionEventToRemove( Set<UnitTestResult> utResultList, TestEvent event,
                                                  TestSuiteFactory factory, TestEvent lastProcessedEvent ) {

      // No failed-tests map is passed here, unlike in setFinishResult.
      Optional<UnitTestResult> resultForEvent = UTResultsSupplier.findResultToFinalize( utResultList, event, lastProcessedEvent,
                                                                                        null );
      if( !resultForEvent.isPresent() ) {
         StaticLogger.debug( "No test for finished event: " + event );
         return;
      }
      UnitTestResult unitTestResult = resultForEvent.get();
      TestDefinitionEvent resultTest = unitTestResult.getTest();
      // Events that count as older than the matched definition do not register an assumption
      // failure.
      if( isOlderEvent( event, resultTest ) ) {
         return;
      }
      if( TENUtil.isTestCaseEvent( event ) ) {
         TestCaseDefinition testCaseDefinition = UTDataModelSupplier.createFullTestCaseDefinition( event, event.getClassName(),
                                                                                                   resultTest );
         unitTestResult.addAssumptionFailureTestCase( testCaseDefinition );
      } else {
         unitTestResult.setAssumptionFailureTest( resultTest );
      }
   }

   /**
    * Set status and result for finished event.
    * 
    * @param event
    * @param finder
    * @param failedTestsInLastTestPlan
    * @param failedTestsInCurrentTestPlan
    * @param lastProcessedEvent
    * @throws CannotFoundSourceFilesException
    */
   public static void setFinishResult( Set<UnitTestResult> utResultList, TestEvent event, TestEvent lastProcessedEvent,
                                       IOutcomeFinder finder, TestSuiteFactory factory,
                                       Map<String, UnitTestResult> failedTestsInLastTestPlan,
                                       Map<String, UnitTestResult> failedTestsInCurrentTestPlan,
                                       List<TestEvent> unmatchedTestFinishEvents ) throws CannotFoundSourceFilesException {

      // Suite finish events matter only for class initialization failures. For those a result is
      // created first, so the lookup below can finalize it with this same event.
      if( event.isSuite() ) {
         if( !isClassInitializationFailure( event ) ) {
            return;
         }

         TestDefinitionEvent definitionEvent = UTDataModelSupplier.fullTestDefinitionEvent( event, factory );
         if( definitionEvent == null ) {
            return;
         }
         // appendToExistingSuite
         Optional<TestSuite> suite = factory.getSuite( definitionEvent );
         // Called only for its effect of linking the definition into the suite. The returned suite
         // is ignored.
         suite.ifPresent( testSuite -> UTDataFinderUtil.appendToExistingSuite( definitionEvent, testSuite ) );

         UTDataModelSupplier.createUnitTestResult( event, finder, utResultList, definitionEvent, false );
      }
      Optional<UnitTestResult> resultForEvent = UTResultsSupplier.findResultToFinalize( utResultList, event, lastProcessedEvent,
                                                                                        failedTestsInLastTestPlan );
      if( !resultForEvent.isPresent() ) {
         StaticLogger.debug( "No test for finished event: " + event );
         // The caller receives finish events that matched no result, so it can handle them later.
         unmatchedTestFinishEvents.add( event );
         return;
      }
      UnitTestResult unitTestResult = resultForEvent.get();
      TestDefinitionEvent resultTest = unitTestResult.getTest();
      // A test case event whose event counts as older falls into the else branch and closes the
      // whole test instead of a single case.
      if( TENUtil.isTestCaseEvent( event ) && !isOlderEvent( event, resultTest ) ) {
         processFinishedTestCase( unitTestResult, event, finder, resultTest );
      } else {
         // The test is closed before the status check, so it is closed even when an earlier event
         // already set its status.
         resultTest.setClosed();
         // An existing status, for example one set by an earlier finish event, is kept. Final
         // statistics are not applied twice.
         if( isStatusSet( resultTest ) ) {
            return;
         }
         UTDataModelSupplier.updateFinalStatistics( event, resultTest );
         processFinishedTestEvent( unitTestResult, event, finder, resultTest, failedTestsInCurrentTestPlan );

      }
   }

   /**
    * Check if suite is failed because of class initialization failure.
    * */
   private static boolean isClassInitializationFailure( TestEvent event ) {
      if( event.getClassName() == null || event.getLegacyReportingName() == null ) {
         return false;
      }
      // Class initialization failure means no method name, a class name equal to the legacy
      // reporting name, and a kind of CLASS_SOURCE_FAILURE or FAILURE_TEST.
      if( event.getMethodName() == null && event.getClassName().equals( event.getLegacyReportingName() ) &&
               (event.getEventKind().equals( TestEventKind.CLASS_SOURCE_FAILURE ) ||
                        event.getEventKind().equals( TestEventKind.FAILURE_TEST ))) {
         return true;
      }
      return false;
   }

   /**
    * Confirm execution of test case and set status.
    * 
    * @param unitTestResult
    * @param event
    * @param finder
    * @param resultTest
    */
   private static void processFinishedTestCase( UnitTestResult unitTestResult, TestEvent event, IOutcomeFinder finder,
                                                TestDefinitionEvent resultTest ) {
      Optional<TestCaseDefinition> testCaseFromEvent = UTResultsSupplier.findTestCase( resultTest, event );
      if( testCaseFromEvent.isPresent() ) {
         TestCaseDefinition testCaseDefinition = testCaseFromEvent.get();
         // A status already set, or a case recorded as an assumption failure, is kept. Later
         // finish events do not overwrite it.
         if( isStatusSet( testCaseDefinition ) || containsAssumptionTestCase( unitTestResult, testCaseDefinition ) ) {
            return;
         }
         UTDataModelSupplier.updateFinalStatistics( event, testCaseDefinition );
         TestEvent.FailureResult failureResult = event.getFailureResult();
         if( failureResult != null ) {
            processFailureTestCase( unitTestResult, finder, resultTest, testCaseDefinition, failureResult );
         } else {
            testCaseDefinition.setStatus( Status.Passed );
         }
         // This runs for any status set above, failed as well as passed. An assumption failure
         // leaves the status null and skips it.
         if( isStatusSet( testCaseDefinition ) )
            UTDataModelSupplier.addPositiveTestCaseResult( unitTestResult, resultTest, testCaseDefinition, event );
      } else {
         StaticLogger.debug( "No testcase for finished event: " + event );
      }
   }

   /**
    * Confirm execution of test event and set status.
    * 
    * @param unitTestResult
    * @param event
    * @param finder
    * @param resultTest
    */
   private static void processFinishedTestEvent( UnitTestResult unitTestResult, TestEvent event, IOutcomeFinder finder,
                                                 TestDefinitionEvent resultTest,
                                                 Map<String, UnitTestResult> failedTestsInCurrentTestPlan ) {
      List<JavaStacktraceElement> stackElements = new LinkedList<>();
      Pair<String, Status> categoryByStackTrace = null;
      Status status = null;

      TestEvent.FailureResult failureResult = event.getFailureResult();

      if( failureResult != null ) {
         Pair<Pair<String, String>, IResultLocation> read = readFailure( unitTestResult, finder, failureResult.getStackTrace(),
                                                                         stackElements );
         Pair<String, String> messageAndTypeFrom = read.getFirst();
         IResultLocation resultLocation = read.getSecond();
         // messageAndTypeFrom is non-null here on both paths, because getMessageAndTypeFrom never
         // returns null.
         categoryByStackTrace = UTDataModelSupplier.getCategoryByStackTrace( stackElements, resultLocation, resultTest,
                                                                             messageAndTypeFrom.getSecond(), failureResult );
         status = categoryByStackTrace.getSecond();
         // A null category status marks an assumption failure. Returning before setStatus leaves
         // the test without a status and keeps it out of failedTestsInCurrentTestPlan.
         if( status == null ) {
            StaticLogger.debug( String.format( "Skipped test: %s.%s(). Reason: Assumption failure", event.getClassName(),
                                               event.getMethodName() ) );

            return;
         }
         resultTest.setStatus( status );
         UTDataModelSupplier.addUnitTestViolationResult( unitTestResult, finder, resultTest, messageAndTypeFrom, stackElements,
                                                         resultLocation, categoryByStackTrace );
         failedTestsInCurrentTestPlan.put( TENUtil.createEventKey( event ), unitTestResult );
      } else if( !isStatusSet( resultTest ) ) {
         resultTest.setStatus( Status.Passed );
      }
   }

   private static void processFailureTestCase( UnitTestResult unitTestResult, IOutcomeFinder finder,
                                               TestDefinitionEvent resultTest, TestCaseDefinition testCaseDefinition,
                                               TestEvent.FailureResult failureResult ) {
      List<JavaStacktraceElement> stackElements = new LinkedList<>();
      Pair<Pair<String, String>, IResultLocation> read = readFailure( unitTestResult, finder, failureResult.getStackTrace(),
                                                                      stackElements );
      Pair<String, String> messageAndTypeFrom = read.getFirst();
      IResultLocation resultLocation = read.getSecond();
      Pair<String, Status> categoryByStackTrace = UTDataModelSupplier.getCategoryByStackTrace( stackElements,
                                                                                              resultLocation, resultTest,
                                                                                              messageAndTypeFrom.getSecond(),
                                                                                              failureResult );
      Status status = categoryByStackTrace.getSecond();
      // Null status means an assumption failure. The case stays without a status and without a
      // violation.
      if( status == null ) {
         return;
      }
      testCaseDefinition.setStatus( status );

      UTDataModelSupplier.addTestCaseViolationResult( unitTestResult, finder, resultTest, testCaseDefinition, messageAndTypeFrom,
                                                      stackElements, resultLocation, categoryByStackTrace );
   }

   /**
    * Fills stackElements from the failure's trace, and gives the message and type with the result location. Parsing
    * can throw on a malformed trace: then the raw trace is the message, the formatted unresolvable-stacktrace text is
    * the type, and the location is built from the still-empty element list, without correction.
    */
   private static Pair<Pair<String, String>, IResultLocation> readFailure( UnitTestResult unitTestResult, IOutcomeFinder finder,
                                                                           String stackTrace,
                                                                           List<JavaStacktraceElement> stackElements ) {
      try {
         stackElements.addAll( JavaStacktraceUtil.prepareElementList( stackTrace ) );
      } catch( Throwable e ) {
         return new Pair<>( new Pair<>( stackTrace, MessageFormat.format( Messages.UNRESOLVABLE_STACKTRACE, (Object) null ) ),
                            finder.createResultLocation( stackElements ) );
      }
      return new Pair<>( getMessageAndTypeFrom( stackTrace ),
                         correctLocation( unitTestResult, finder.createResultLocation( stackElements ) ) );
   }

   /**
    * Replace a result location outside project files with the location of the test, if known.
    */
   public static IResultLocation correctLocation( UnitTestResult unitTestResult, IResultLocation resultLocation ) {
      // resultLocation must be non-null. Locations inside project files are returned unchanged.
      if( resultLocation.getTestableInput() instanceof IProjectFileTestableInput ) {
         return resultLocation;
      }

      TestDefinitionEvent test = unitTestResult.getTest();
      if( test == null ) {
         StaticLogger.warnTrace( "Got null test" );
         return resultLocation;
      }

      TestLocation testLocation = test.getTestLocation();
      if( testLocation == null ) {
         StaticLogger.debug( "Got null testLocation" );
         return resultLocation;
      }
      if( testLocation.getSourceRange() == null ) {
         StaticLogger.debug( "Got null source range" );
         return resultLocation;
      }

      StaticLogger.debug( "Found invalid result location: " + resultLocation.getTestableInput() + " converting to: "
                          + testLocation.getInput() + " startLine=" + testLocation.getSourceRange().getStartLine() );
      // The replacement points to the first line of the test's source range in the test's input.
      return new ResultLocation( testLocation.getInput(), testLocation.getSourceRange().getStartLine() );
   }

   /**
    * Returns violation message and type.
    * 
    * @param trace,
    *           stacktrace to be analyzed
    * @return <CODE>Pair</CODE> - type is exception name, message is full exception message or type when type not followed by name,
    *         empty - when trace contains no stack frames
    */
   public static Pair<String, String> getMessageAndTypeFrom( String trace ) {
      // For "java.lang.AssertionError: bad\n\tat Foo.t(Foo.java:9)" the text before the first
      // frame is "java.lang.AssertionError: bad". The type is cut at the first colon, giving
      // "java.lang.AssertionError". A trace without "\n\tat" yields a pair of empty strings.
      int at = trace.indexOf( "\n\tat" );
      if( at == -1 ) {
         return new Pair<>( "", "" );
      }
      // Line breaks and tabs inside a multi-line message are removed, not replaced with spaces. A
      // "\r" left before "\n\tat" by CRLF traces is dropped as well.
      String substring = trace.substring( 0, at ).replaceAll( "[\r\n\t]", "" );
      if( substring.contains( ":" ) ) {
         String type = substring.substring( 0, substring.indexOf( ":" ) );
         return new Pair<>( substring, type );
      }
      // With no colon the whole text serves as both message and type.
      return new Pair<>( substring, substring );
   }

   /**
    * Checks if {@code event} is older that {@code resultTest}.
    * 
    * @param event
    * @param resultTest
    * @return <CODE>true</CODE> if event is older, else <CODE>false</CODE>
    */
   private static boolean isOlderEvent( TestEvent event, TestDefinitionEvent resultTest ) {
      // This is true when the event's unique id is greater than the definition's. Equal ids count
      // as not older.
      if( event.getUniqueId() > resultTest.getUniqueId() ) {
         return true;
      }
      return false;
   }

   /**
    * Checks if abstract event has a status already.
    * 
    * @param abstractEvent
    * @return <CODE>true</CODE> if status is set, else <CODE>false</CODE>
    */
   private static boolean isStatusSet( AbstractEvent abstractEvent ) {
      if( abstractEvent.getStatus() != null ) {
         return true;
      }
      return false;
   }

   /**
    * Checks if {@code testCaseDefinition} is among the assumption failure test cases of {@code unitTestResult}.
    * 
    * @param unitTestResult
    *           the test results
    * @param testCaseDefinition
    *           the test case definition
    * @return <CODE>true</CODE> if {@code testCaseDefinition} has been found in {@code unitTestResult}, else <CODE>false</CODE>
    */
   private static boolean containsAssumptionTestCase( UnitTestResult unitTestResult, TestCaseDefinition testCaseDefinition ) {
      Set<TestCaseDefinition> assumptionFailureTestCase = unitTestResult.getAssumptionFailureTestCase();

      // Membership depends on TestCaseDefinition equality within the set.
      return assumptionFailureTestCase.contains( testCaseDefinition );
   }
}
