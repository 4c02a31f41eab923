/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.provider;

import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.List;
import java.util.Map;

/**
 * The initial elements of a new array: the values given for each index, or the element type's
 * default for an array of a known length.
 */
public class ArrayInitValueProvider {

  private final Map<Integer, IExpression> _values;
  private final List<Integer> _indices;
  private final boolean _bExplicit;
  private final IModelGeneralType _elementType;
  private final int _length;

  @SuppressWarnings( { "rawtypes", "unchecked" } )
  public ArrayInitValueProvider( Map values, List indices, boolean bExplicit, IModelGeneralType elementType ) {
    _values = values;
    _indices = indices;
    _bExplicit = bExplicit;
    _elementType = elementType;
    _length = -1;
  }

  public ArrayInitValueProvider( int length, IModelGeneralType elementType ) {
    _values = new java.util.HashMap<Integer, IExpression>();
    _indices = new java.util.ArrayList<Integer>();
    _bExplicit = false;
    _elementType = elementType;
    _length = length;
  }

  /**
   * Records the value given for the element at the index (its computation is in the graph).
   */
  public void analyzeAccessedValue( IRWCfg graph, IExpression value, int index ) {
    if( _values.put( Integer.valueOf( index ), value ) == null ) {
      _indices.add( Integer.valueOf( index ) );
    }
  }
}
