/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg;

import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.language.api.IModelMethod;

import java.util.List;

/**
 * The control-flow graph of a method: every path starts at the leader (the entry) and ends at the
 * exit, which normal edges (returns, the end of the body) and exceptional edges (exceptions leaving
 * the method) reach.
 */
public interface IMethodCfg {

  IModelMethod getMethod();

  String getLanguage();

  IControlFlowElement getLeader();

  IControlFlowElement getExit();

  /**
   * All elements, the entry first and the exit last.
   */
  List<IControlFlowElement> getElements();
}
