/*
 * Runs CBTController's analysis on the example under src/test/resources/cbt and compares the tests
 * it marks to include, as Class#method names, and to exclude, as class names, both sorted by
 * names(). Each analysis gets a fresh CBTContext, which the controller fills and the test reads
 * back afterwards. The licence test installs a test service provider with a system-service factory
 * and builds a console context in place. tearDown clears the global provider after every test so
 * that none of it reaches the next one.
 */
package com.ellelia.jtest.tiacmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.controller.internal.osgi.SystemService;
import com.ellelia.jtest.tiacmd.core.CBTContext;
import com.ellelia.jtest.tiacmd.core.CBTController;
import com.ellelia.jtest.tiacmd.core.test.Test;
import com.ellelia.jtest.tiacmd.license.LicenseClient;
import com.ellelia.jtest.tiacmd.license.PluginConsoleLogger;
import com.ellelia.jtest.tiacmd.license.PluginTelemetryConfiguration;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.api.IConsoleServiceContext;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;

/**
 * The README's example of change-based testing (tiacmd): src/test/resources/cbt holds two sources, two test classes,
 * the coverage of the last run and its test report. Calc.java changed since; FormatTest#testPad failed.
 */
class CBTControllerExampleTest
{
    @AfterEach
    void tearDown( )
    {
        // ServiceUtil holds its provider globally, so clearing it keeps the licence test's
        // provider from reaching later tests.
        ServiceUtil.setServicesProvider( null );
    }

    @org.junit.jupiter.api.Test
    void listsTheTestsToIncludeAndExclude( ) throws Exception
    {
        // Arguments are the coverage file, the example directory and the report file; the fourth
        // argument is the one flipped for the second run below.
        CBTContext context = new CBTContext( "coverage.xml", "src/test/resources/cbt", "report.xml", true, true );
        new CBTController( context ).runAnalysis();
        List<String> include = names( context.getTestsToInclude(), true );
        List<String> exclude = names( context.getTestsToExclude(), false );
        System.out.println( "include: " + include );
        System.out.println( "exclude: " + exclude );
        // FormatTest#testPad is included only because this run keeps the failing tests; NamesTest
        // is excluded as a whole class.
        assertEquals( List.of( "com.acme.CalcTest#testAdd", "com.acme.CalcTest#testSub", "com.acme.FormatTest#testPad" ), include );
        assertEquals( List.of( "com.acme.NamesTest" ), exclude );

        // Without the failing ones, FormatTest (unchanged, covering nothing modified) is excluded as well.
        CBTContext noFailing = new CBTContext( "coverage.xml", "src/test/resources/cbt", "report.xml", false, true );
        new CBTController( noFailing ).runAnalysis();
        assertEquals( List.of( "com.acme.CalcTest#testAdd", "com.acme.CalcTest#testSub" ), names( noFailing.getTestsToInclude(), true ) );
        assertEquals( List.of( "com.acme.FormatTest", "com.acme.NamesTest" ), names( noFailing.getTestsToExclude(), false ) );
    }

    @org.junit.jupiter.api.Test
    void licenseClientReportsTheFeatureNotEnabled( )
    {
        // The test provider, holding a system-service factory, is installed before the client is
        // built; tearDown removes it again.
        TestServiceProvider.install().putService( ISystemService.Factory.class, new SystemService.Factory() );
        Properties preferences = new Properties();
        preferences.setProperty( "jtest.eula.accepted", "true" );
        IConsole console = new PluginConsoleLogger();
        // Returns the same console and preferences objects on each call, so the client sees the
        // EULA flag set above.
        IConsoleServiceContext context = new IConsoleServiceContext()
        {
            @Override
            public IConsole getConsole( )
            {
                return console;
            }

            @Override
            public Properties getPreferences( )
            {
                return preferences;
            }
        };
        LicenseClient client = new LicenseClient( context, new PluginTelemetryConfiguration() );
        // The EULA passes, so the licence service was asked; it refuses the feature.
        assertTrue( client.isEulaAccepted() );
        assertFalse( client.isCBTEnabled() );
    }

    /** Tests to include are single tests; tests to exclude are test classes (one entry a class). */
    private static List<String> names( Collection<Test> tests, boolean bMethods )
    {
        // Example: a test of class com.acme.CalcTest with method testAdd gives
        // "com.acme.CalcTest#testAdd" when bMethods is true and "com.acme.CalcTest" otherwise;
        // sorting makes the comparison independent of the collection's order.
        return tests.stream().map( test -> bMethods ? test.getFullyQualifiedName() + "#" + test.getMethodName() : test.getFullyQualifiedName() )
            .sorted().collect( Collectors.toList() );
    }

    @org.junit.jupiter.api.Test
    void readsATestOfANestedClassWhoseNameHasNoParenthesis( ) throws Exception
    {
        // The coverage and sources are the same as above, but this report's test of the nested
        // class ParseTest$Digits has a name without parentheses; that class ends up among the
        // exclusions.
        CBTContext context = new CBTContext( "coverage.xml", "src/test/resources/cbt", "report-nested.xml", true, true );
        new CBTController( context ).runAnalysis();
        assertEquals( List.of( "com.acme.CalcTest#testAdd", "com.acme.CalcTest#testSub" ), names( context.getTestsToInclude(), true ) );
        assertEquals( List.of( "com.acme.ParseTest$Digits" ), names( context.getTestsToExclude(), false ) );
    }
}
