/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.scope;

import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.NamedVariable;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * The outermost scope of a method: its parameters (and variables that the builder declares at its
 * level).
 */
public class MethodParameterScope extends ChangeableLocalScope {

  private final IParameter[] _parameters;

  public MethodParameterScope( IModelMethod method, MethodParametersFactory factory ) {
    super( method, null );
    _parameters = factory.create();
    for( IParameter parameter : _parameters ) {
      _members.put( parameter.getName(), parameter );
    }
  }

  public IParameter[] getParameters() {
    return _parameters.clone();
  }

  /**
   * Makes the parameters from their types and names, in order.
   */
  public static class MethodParametersFactory {

    private final IModelGeneralType[] _aTypes;
    private final String[] _asNames;

    public MethodParametersFactory( IModelGeneralType[] aTypes, String[] asNames ) {
      _aTypes = aTypes;
      _asNames = asNames;
    }

    IParameter[] create() {
      int count = Math.min( _aTypes.length, _asNames.length );
      IParameter[] result = new IParameter[count];
      for( int i = 0; i < count; i++ ) {
        result[i] = new Parameter( _asNames[i], _aTypes[i], i );
      }
      return result;
    }
  }

  /**
   * A parameter at an index.
   */
  public static final class Parameter extends NamedVariable implements IParameter {

    private final int _index;

    public Parameter( String sName, IModelGeneralType type, int index ) {
      super( sName, type );
      _index = index;
    }

    @Override
    public int getIndex() {
      return _index;
    }
  }
}
