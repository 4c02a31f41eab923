/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building;

/**
 * Told of the graphs as they are built.
 */
public interface ICfgBuildingListener {
}
