/*
 * Parses the given inputs in bounded groups through the parser service and hands each parsed unit
 * to the enabled parsed-unit processors. process opens the progress task, reads the group size
 * from the context's preferences, collects the enabled processors once and passes each full group,
 * then the remainder, to parse. parse does all cleanup for a group: processors clean up their
 * data, the parser releases its local data, progress ticks by the group's size and the shared
 * group list is emptied for reuse. Processors are told they are finished only after the last
 * group.
 */
package com.ellelia.jtest.controller.internal.preanalyser;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.processor.IParsedUnitProcessor;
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
 * released after each group. Each parsed unit is handed to the enabled parsed-unit processors, which are told
 * when a group's data is released and when all groups are done.
 */
public class PreAnalysisHandler implements IJtestLogger {

  private static final int _DEFAULT_PACK_LIMIT = 100;

  private final IJtestApplicationContext _context;

  public PreAnalysisHandler( IJtestApplicationContext context ) {
    _context = context;
  }

  public void process( Collection<ITestableInput> inputs, IProgressMonitor progress ) {
    // The task's size is the input count, so the group-size ticks from parse add up to it; the
    // finally block ends the task even on the early returns below.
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
      // A limit of zero or less is replaced too, because the group size would never equal it and
      // every input would end up in one group.
      if( iPackLimit <= 0 ) {
        iPackLimit = _DEFAULT_PACK_LIMIT;
      }
      List<IParsedUnitProcessor> processors = new ArrayList<IParsedUnitProcessor>();
      for( IParsedUnitProcessor processor : ServiceUtil.getServices( IParsedUnitProcessor.class, _context ) ) {
        if( processor.isEnabled() ) {
          processors.add( processor );
        }
      }
      // The capacity is capped at the input count so a small scope does not allocate the full
      // limit; parse clears this list, so it is refilled for each group.
      List<ITestableInput> group = new ArrayList<ITestableInput>( Math.min( iPackLimit, inputs.size() ) );
      int iParsed = 0;
      for( ITestableInput input : inputs ) {
        group.add( input );
        // For example, 250 inputs with a limit of 100 give two parses here and a third of 50 after
        // the loop.
        if( group.size() == iPackLimit ) {
          iParsed += parse( parser, processors, group, progress );
        }
      }
      // The remainder is parsed even when empty (for example 200 inputs with a limit of 100); that
      // call still runs the cleanup and ticks zero.
      iParsed += parse( parser, processors, group, progress );
      // Reached only if no group's parse threw.
      for( IParsedUnitProcessor processor : processors ) {
        processor.finished();
      }
      debug( "Pre-analysis parsed " + iParsed + " of " + inputs.size() + " inputs" );
    } finally {
      progress.endTask();
    }
  }

  /**
   * Returns how many non-null wrappers came back for the group.
   */
  private static int parse( IParserService parser, List<IParsedUnitProcessor> processors, List<ITestableInput> group,
                           IProgressMonitor progress ) {
    int iParsed = 0;
    try {
      Iterator<IParsedUnitWrapper<IParsedUnit>> wrappers = parser.getNodeWrappers( group.iterator(), true );
      while( wrappers.hasNext() ) {
        IParsedUnitWrapper<IParsedUnit> wrapper = wrappers.next();
        // Null wrappers are neither counted nor processed, so the total logged can be lower than
        // the input count.
        if( wrapper != null ) {
          iParsed++;
          for( IParsedUnitProcessor processor : processors ) {
            processor.process( wrapper );
          }
        }
      }
    } finally {
      // Cleanup sits in finally so it runs even when parsing or a processor throws; progress still
      // ticks the whole group size.
      for( IParsedUnitProcessor processor : processors ) {
        processor.processedDataCleanUp();
      }
      parser.cleanUpLocal();
      progress.tick( group.size() );
      group.clear();
    }
    return iParsed;
  }
}
