/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.factory;

import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * Builds the graph of one method.
 */
public interface IControlFlowGraphFactory {

  IGraphCreationResult create( IModelMethod method, ICfgBuildingListener buildingListener ) throws GraphCreationException;
}
