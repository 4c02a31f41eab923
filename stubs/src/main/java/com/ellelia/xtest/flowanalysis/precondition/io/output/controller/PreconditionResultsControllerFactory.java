/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.io.output.controller;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.language.api.IModelMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The one results controller of the precondition mode. This stand-in has no precondition output
 * writer: the controller keeps the failed methods, unparsed files and analysed graphs of the run
 * and drops them when the analysis finishes.
 */
public final class PreconditionResultsControllerFactory {

  public static final PreconditionResultsControllerFactory INSTANCE = new PreconditionResultsControllerFactory();

  private final IPreconditionResultsController _controller = new Controller();

  private PreconditionResultsControllerFactory() {
  }

  public IPreconditionResultsController getController() {
    return _controller;
  }

  private static final class Controller implements IPreconditionResultsController {

    private final List<Object> _collected = new ArrayList<Object>();

    @Override
    public synchronized void graphAnalysed( IMethodCfg graph ) {
      _collected.add( graph );
    }

    @Override
    public synchronized void notifyGraphFailed( IModelMethod method ) {
      _collected.add( method );
    }

    @Override
    public synchronized void notifyParseError( File file ) {
      _collected.add( file );
    }

    @Override
    public synchronized void onAnalyzeFinished() {
      _collected.clear();
    }
  }
}
