/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.scope;

import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.language.api.IModelMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A block of a method in which variables are visible by name; the enclosing scopes hold the
 * variables declared around it.
 */
public class VariableVisibilityScope {

  private final IModelMethod _method;
  private VariableVisibilityScope _enclosingScope;
  protected final Map<String, INamedVariable> _members = new LinkedHashMap<String, INamedVariable>();

  protected VariableVisibilityScope( IModelMethod method, VariableVisibilityScope enclosingScope ) {
    _method = method;
    _enclosingScope = enclosingScope;
  }

  public VariableVisibilityScope getEnclosingScope() {
    return _enclosingScope;
  }

  public void setEnclosingScope( VariableVisibilityScope enclosingScope ) {
    _enclosingScope = enclosingScope;
  }

  /**
   * The variable of this name declared in this scope itself (not in the enclosing ones), or null.
   */
  public INamedVariable getMember( String sName ) {
    return _members.get( sName );
  }

  /**
   * Declares the variable in this scope, where it hides variables of the same name around it.
   */
  public void addVariable( INamedVariable variable ) {
    _members.put( variable.getName(), variable );
  }

  public IModelMethod getMethod() {
    return _method;
  }
}
