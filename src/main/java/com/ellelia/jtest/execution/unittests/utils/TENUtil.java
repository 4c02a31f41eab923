/*
 * Pulls class, method and test-factory names out of TestEvent records and builds the keys that
 * identify events. Names come from the event's class name, method name and legacy reporting name.
 * When these are missing, the names are cut out of the bracketed parent ID with regular
 * expressions in cutDesiredName. A pair of brackets marks a parameterized test-case name, so
 * several methods drop everything from the first '[' onward. createEventKey joins the class name
 * and the method name chosen by getMethodNameFrom with '#'.
 */
package com.ellelia.jtest.execution.unittests.utils;

import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.xtest.common.xml.XMLUtil;

import java.util.Optional;

/**
 * Handles all fetching and parsing data from {@link TestEvent} records.
 */
public class TENUtil
{
    /**
     * The *_REGEXP patterns are greedy, so they delete everything up to the last 'class:' or
     * 'test-factory:' on the line. The *_CUT strings are plain substrings, tested with contains
     * before any regex runs.
     */
    private static final String CLASS_PREFIX_REGEXP = ".*class:"; //$NON-NLS-1$
    /**
     * Deletes from the first ']/[' to the end of the line, which keeps only the segment right
     * after the prefix.
     */
    private static final String COMPONENT_DELIMITER = "]\\/\\[.*"; //$NON-NLS-1$
    /**
     * Deletes from the first ']' to the end of the line; used when no later component follows.
     */
    private static final String FINAL_DELIMITER = "].*"; //$NON-NLS-1$
    private static final String TEST_FACTORY_PREFIX_REGEXP = ".*test-factory:"; //$NON-NLS-1$
    private static final String TEST_FACTORY_PREFIX_CUT = "/[test-factory:"; //$NON-NLS-1$
    private static final String CLASS_PREFIX_CUT = "[class:"; //$NON-NLS-1$

    public static Optional< String > extractTestFactoryNameFromParentID( TestEvent event )
    {
        String parentId = event.getParentId();
        if( parentId == null )
        {
            return Optional.empty();
        }
        // For example, '[a]/[class:p.C]/[test-factory:make()]/[dynamic-test:#1]' loses its head to
        // give 'make()]/[dynamic-test:#1]'. The ']/[' cut then leaves 'make()', which is passed to
        // TestNameExtractor.
        String testFactoryName = cutDesiredName( parentId, COMPONENT_DELIMITER, TEST_FACTORY_PREFIX_REGEXP, TEST_FACTORY_PREFIX_CUT, FINAL_DELIMITER );
        if( testFactoryName == null )
        {
            return Optional.empty();
        }
        return Optional.of( TestNameExtractor.extractMethodName( testFactoryName ) );
    }

    /**
     * Returns null when prefixToCut is absent. Otherwise it strips everything up to the prefix,
     * then cuts at the next ']/[' if one remains, or else at the closing ']'.
     */
    private static  String cutDesiredName( String parentId, String componentDelimiter, String prefixRegexp,
        String prefixToCut, String finalDelimiter )
    {
        String desiredName = null;
        if( parentId.contains( prefixToCut ) )
        {
            String replacedBeggining = parentId.replaceAll( prefixRegexp, "" ); //$NON-NLS-1$
            if( replacedBeggining.contains( "]/[" ) ) //$NON-NLS-1$
            {
                desiredName = replacedBeggining.replaceAll( componentDelimiter, "" ); //$NON-NLS-1$
            }
            else
            {
                desiredName = replacedBeggining.replaceAll( finalDelimiter, "" ); //$NON-NLS-1$
            }
        }
        return desiredName;
    }
    
    public static Optional< String > getClassName( TestEvent event )
    {
        String className = event.getClassName();
        // Without a class name the parent ID is tried instead; for example,
        // '[x]/[class:p.Outer]/[method:m()]' gives 'p.Outer'.
        if (className == null) {
            return extractClassNameFromParentID( event );
        }

        // A class name holding both brackets, such as 'p.C[1]', is a parameterized case whose
        // class is the part before the first '['. A name that starts with '[' gives empty.
        boolean hasTestCaseSigns = className.contains( "[" ) && className.contains( "]" ); //$NON-NLS-1$ //$NON-NLS-2$
        if( hasTestCaseSigns )
        {
            String substring = className.substring( 0, className.indexOf( "[" ) ); //$NON-NLS-1$
            if( substring.isEmpty() )
            {
                return Optional.empty();
            }
            return Optional.of( substring );
        }
        return Optional.of( className );
    }
    
    public static Optional< String > extractClassNameFromParentID( TestEvent event )
    {
        String parentId = event.getParentId();
        if( parentId == null )
        {
            return Optional.empty();
        }
        String className = cutDesiredName( parentId, COMPONENT_DELIMITER, CLASS_PREFIX_REGEXP, CLASS_PREFIX_CUT, FINAL_DELIMITER );
        if (className != null) {
            return Optional.of( className );
        }
        return Optional.empty();
    }

    public static Optional< String > getTestPlanSuiteName( TestEvent testEvent )
    {
        // Same bracket trimming as getClassName, but a missing class name gives empty here, with
        // no fallback to the parent ID.
        String className = testEvent.getClassName();
        if( className == null )
        {
            return Optional.empty();
        }
        boolean hasTestCaseSigns = className.contains( "[" ) && className.contains( "]" ); //$NON-NLS-1$ //$NON-NLS-2$
        if( hasTestCaseSigns )
        {
            String substring = className.substring( 0, className.indexOf( "[" ) ); //$NON-NLS-1$
            if( substring.isEmpty() )
            {
                return Optional.empty();
            }
            return Optional.of( substring );
        }
        return Optional.of( className );

    }

    public static String getTestCaseMethodNameFrom( TestEvent testEvent )
    {
        String fqName = testEvent.getClassName();
        String legacyReportingName = testEvent.getLegacyReportingName();
        if( legacyReportingName == null )
        {
            return null;
        }
        // Legacy names have the form 'name(class)'. With class 'p.C', 'add[1](p.C)' gives
        // 'add[1]'.
        String suffix = "(" + fqName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        if( legacyReportingName.endsWith( suffix ) )
        {
            String substring = legacyReportingName.substring( 0, legacyReportingName.indexOf( suffix ) );
            String noIllegalCharacters =
                XMLUtil.replaceIllegalCharsWithQuestionMarks( substring );
            // A non-null result from XMLUtil is used as the cleaned name and logged; a null result
            // keeps the name unchanged.
            if (noIllegalCharacters != null) {
                StaticLogger.warn(
                    "Detected illegal characters in testcase parameters. Replacing: " + //$NON-NLS-1$
                        substring + " with: " + noIllegalCharacters); //$NON-NLS-1$
                return noIllegalCharacters;
            }
            
            return substring;
        }
        
        String withQuestionMarks =
            XMLUtil.replaceIllegalCharsWithQuestionMarks( legacyReportingName );
        if (withQuestionMarks != null) {
            StaticLogger.warn(
                "Detected illegal characters in testcase parameters. Replacing: " + //$NON-NLS-1$
                    legacyReportingName + " with: " + withQuestionMarks); //$NON-NLS-1$
            return withQuestionMarks;
        }
        return legacyReportingName;
    }

    public static String getMethodNameFrom( TestEvent testEvent )
    {
        // Order of preference: first a test-factory name from the parent ID. For test-case events,
        // next the event's method name or else the legacy name, both passed through
        // TestNameExtractor. Otherwise the legacy name is used with a trailing '(class)' removed.
        Optional<String> testFactoryName = extractTestFactoryNameFromParentID( testEvent );
        if (testFactoryName.isPresent()) {
            return testFactoryName.get();
        }
        
        String eventMethodName = testEvent.getMethodName();
        String reportingName = testEvent.getLegacyReportingName();

        if( isTestCaseEvent( testEvent ) )
        {
            if( eventMethodName != null )
            {
                return TestNameExtractor.extractMethodName( eventMethodName );
            }
            return TestNameExtractor.extractMethodName( reportingName );
        }
        // For example, class 'p.C' with legacy name 'run(p.C)' gives 'run'. A null legacy name, or
        // one without the suffix, is returned unchanged.
        String postFix = "(" + testEvent.getClassName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        if( reportingName != null && reportingName.endsWith( postFix ) )
        {
            return reportingName.substring( 0, reportingName.indexOf( postFix ) );
        }
        return reportingName;
    }

    public static boolean isTestCaseEvent( TestEvent testEvent )
    {
        String legacyReportingName = testEvent.getLegacyReportingName();
        if( legacyReportingName == null )
        {
            // With no legacy name, only sub-executions count as test cases.
            if( testEvent.isSubExecution() )
            {
                return true;
            }
            return false;
        }
        return isTestCaseEvent( legacyReportingName );
    }

    public static boolean isTestCaseEvent( String name )
    {
        // The brackets need not be paired or ordered, so 'a]b[' also counts; name must not be
        // null.
        if( name.contains( "[" ) && name.contains( "]" ) ) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return true;
        }
        return false;
    }

    public static boolean isTextBasedEvent( TestEvent event )
    {
        // The listener must be non-null, and only the exact value 'Cucumber' counts.
        return event.getListener().equals( "Cucumber" ); //$NON-NLS-1$
    }

    public static String createEventKey( Optional< String > name, TestEvent event )
    {
        // Calls get without checking, so name must be present. For example, class 'p.C' and method
        // 'run' give 'p.C#run'.
        return name.get() + "#" + TENUtil.getMethodNameFrom( event ); //$NON-NLS-1$
    }
    
    public static String createEventKey( TestEvent event )
    {
        // Throws NoSuchElementException when getClassName finds nothing, such as an event with no
        // class name and no '[class:' in its parent ID.
        return createEventKey( TENUtil.getClassName( event ), event );
    }

}
