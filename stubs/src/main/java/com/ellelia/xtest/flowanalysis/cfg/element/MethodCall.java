/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * A call of a method on a target object with parameter values, its result going to a place. A
 * call may throw.
 */
public class MethodCall extends ControlFlowElement implements IMethodCall {

  private final ComponentsBundle _components;
  private final boolean _bDeclaration;
  private final boolean _bVirtual;

  public MethodCall( SourceLocation sourceLocation, long flags, ComponentsBundle components, boolean bDeclaration,
                     boolean bVirtual ) {
    super( sourceLocation, flags );
    _components = components;
    _bDeclaration = bDeclaration;
    _bVirtual = bVirtual;
  }

  public IModelMethod getTargetMethod() {
    return _components._method;
  }

  public ITyped getTargetObject() {
    return _components._targetObject;
  }

  public ISimpleExpression[] getParameters() {
    return _components._parameters.clone();
  }

  public ILValue getDefinedVariable() {
    return _components._definedVariable;
  }

  public boolean isVirtual() {
    return _bVirtual;
  }

  /**
   * The target object and the parameter values.
   */
  @Override
  public ISimpleExpression[] getAccessedValues() {
    java.util.List<ISimpleExpression> values = new java.util.ArrayList<ISimpleExpression>();
    if( _components._targetObject instanceof ISimpleExpression ) {
      values.add( (ISimpleExpression)_components._targetObject );
    }
    for( ISimpleExpression parameter : _components._parameters ) {
      if( parameter != null ) {
        values.add( parameter );
      }
    }
    return values.toArray( new ISimpleExpression[values.size()] );
  }

  @Override
  public boolean mayThrow() {
    return true;
  }

  @Override
  public String toString() {
    IModelMethod method = _components._method;
    return super.toString() + ' ' + (method == null ? "?" : method.getName()) + "()";
  }

  /**
   * The parts of a call: the method, the target object (null for a static call), the parameter
   * values and the place of the result (null when unused).
   */
  public static class ComponentsBundle {

    private final IModelMethod _method;
    private final ITyped _targetObject;
    private final ISimpleExpression[] _parameters;
    private final ILValue _definedVariable;

    public ComponentsBundle( IModelMethod method, ITyped targetObject, ISimpleExpression[] parameters,
                             ILValue definedVariable ) {
      _method = method;
      _targetObject = targetObject;
      _parameters = parameters;
      _definedVariable = definedVariable;
    }
  }
}
