/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg;

import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.language.api.IModelMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A built method graph.
 */
public class MethodCfg implements IMethodCfg {

  private final IModelMethod _method;
  private final String _sLanguage;
  private final IControlFlowElement _leader;
  private final IControlFlowElement _exit;
  private final List<IControlFlowElement> _elements;

  public MethodCfg( IModelMethod method, String sLanguage, IControlFlowElement leader, IControlFlowElement exit,
                    List<IControlFlowElement> elements ) {
    _method = method;
    _sLanguage = sLanguage;
    _leader = leader;
    _exit = exit;
    _elements = Collections.unmodifiableList( new ArrayList<IControlFlowElement>( elements ) );
    for( IControlFlowElement element : _elements ) {
      if( element instanceof ControlFlowElement ) {
        ( (ControlFlowElement)element ).setCfg( this );
      }
    }
  }

  @Override
  public IModelMethod getMethod() {
    return _method;
  }

  @Override
  public String getLanguage() {
    return _sLanguage;
  }

  @Override
  public IControlFlowElement getLeader() {
    return _leader;
  }

  @Override
  public IControlFlowElement getExit() {
    return _exit;
  }

  @Override
  public List<IControlFlowElement> getElements() {
    return _elements;
  }

  @Override
  public String toString() {
    return String.valueOf( _method );
  }
}
