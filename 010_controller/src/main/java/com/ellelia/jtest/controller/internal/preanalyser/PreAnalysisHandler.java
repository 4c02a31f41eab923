package com.ellelia.jtest.controller.internal.preanalyser;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.math.UInteger;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The pre-analysis of the input scope: its files are parsed in semantic mode, in groups of
 * <code>jtest.preanalyze.simultaneous.processing.limit</code> files, before the main processing, so that the
 * parser's setup problems are known and its caches filled when the analyzers start. The local parser data is
 * released after each group.
 */
public class PreAnalysisHandler implements IJtestLogger {

  private static final int _DEFAULT_PACK_LIMIT = 100;

  private final IJtestApplicationContext _context;

  public PreAnalysisHandler( IJtestApplicationContext context ) {
    _context = context;
  }

  public void process( Collection<ITestableInput> inputs, IProgressMonitor progress ) {
    progress.startTask( inputs == null ? 0 : inputs.size() );
    try {
      if( inputs == null || inputs.isEmpty() ) {
        return;
      }
      IParserService parser = ServiceUtil.getService( IParserService.class, _context );
      if( parser == null ) {
        debug( "No parser service: pre-analysis skipped" );
        return;
      }
      int iPackLimit = UInteger.parseInt( _context.getPreference( IConfigurationConsts.PREANALYZE_PACK_LIMIT ),
                                          _DEFAULT_PACK_LIMIT );
      if( iPackLimit <= 0 ) {
        iPackLimit = _DEFAULT_PACK_LIMIT;
      }
      List<ITestableInput> group = new ArrayList<ITestableInput>( Math.min( iPackLimit, inputs.size() ) );
      int iParsed = 0;
      for( ITestableInput input : inputs ) {
        group.add( input );
        if( group.size() == iPackLimit ) {
          iParsed += parse( parser, group, progress );
        }
      }
      iParsed += parse( parser, group, progress );
      debug( "Pre-analysis parsed " + iParsed + " of " + inputs.size() + " inputs" );
    } finally {
      progress.endTask();
    }
  }

  private static int parse( IParserService parser, List<ITestableInput> group, IProgressMonitor progress ) {
    int iParsed = 0;
    try {
      Iterator<IParsedUnitWrapper<IParsedUnit>> wrappers = parser.getNodeWrappers( group.iterator(), true );
      while( wrappers.hasNext() ) {
        if( wrappers.next() != null ) {
          iParsed++;
        }
      }
    } finally {
      parser.cleanUpLocal();
      progress.tick( group.size() );
      group.clear();
    }
    return iParsed;
  }
}
