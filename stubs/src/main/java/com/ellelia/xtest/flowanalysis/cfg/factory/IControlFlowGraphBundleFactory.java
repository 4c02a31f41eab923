/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.factory;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.FatalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;

/**
 * Builds the graphs of all methods of a file.
 */
public interface IControlFlowGraphBundleFactory {

  IGraphCreationResult[] create( IFileTestableInput file, ICfgBuildingListener buildingListener ) throws FatalGraphCreationException;

  /**
   * Frees what the factory kept between files.
   */
  void finalizeFactory( IProgressMonitor progress );
}
