/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.io.output.controller;

import com.ellelia.xtest.flowanalysis.checker.IGraphIteratorObserver;
import com.ellelia.xtest.language.api.IModelMethod;

import java.io.File;

/**
 * Collects what the precondition output reports: the methods whose graph failed and the files
 * that did not parse.
 */
public interface IPreconditionResultsController extends IGraphIteratorObserver {

  void notifyGraphFailed( IModelMethod method );

  void notifyParseError( File file );

  /**
   * Ends the run: what was collected is dropped.
   */
  void onAnalyzeFinished();
}
