/*
 * Runs the coding-standards check for a Jtest run. It first asks the license service whether the
 * Coding-Standards feature is enabled. If not, it writes a high-severity notice to the console and
 * returns an empty list. Otherwise it times the MissingRules check with a profiler meter and
 * returns at most one setup result, which describes enabled rules that are no longer supported.
 */
package com.ellelia.jtest.standards;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.run.IValidator;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CodingStandardsValidator implements IValidator {

  private final IJtestApplicationContext _context;

  public CodingStandardsValidator( final IJtestApplicationContext context ) {
    _context = context;
  }

  /**
   * {@inheritDoc}
   */
  public Collection<IResult> validate( final IConsole console, final IProgressMonitor progress ) {
    final ILicenseService licenseService = ServiceUtil.getLicenseService( _context );

    // A missing license service is handled the same way as an unlicensed feature.
    if( licenseService == null || !licenseService.isEnabled( "Coding-Standards" ) ) { //$NON-NLS-1$
      console.writeln( Messages.CodingStandardAnalysis_Not_Licensed, MessageSeverity.HIGH );
      return new ArrayList<IResult>();
    }

    final PerformanceMeter performanceMeter = getMeter( "Validating selected rules" ); //$NON-NLS-1$
    performanceMeter.start();
    final List<IResult> results = new LinkedList<IResult>();
    // check returns null when no enabled rule in the test configuration is unsupported, so the
    // list stays empty in that case.
    final ISetupResult missingProblem = MissingRules.check( _context );
    if( null != missingProblem ) {
      results.add( missingProblem );
    }
    performanceMeter.stop();
    return results;
  }

  private static PerformanceMeter getMeter( final String sMeterId ) {
    // Meters come from the shared analyzers profiler and are keyed by this class together with the
    // given id.
    return Profiler.getProfiler( "Analyzers Profiler" ).getMeter( CodingStandardsValidator.class, sMeterId );
  }

}
