/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An operator of an expression, known by its source symbol. Each operator has its own bit in
 * _id, so sets of operators are bit masks.
 */
public class Operator {

  static final Map<String, Operator> _BY_SYMBOL = new LinkedHashMap<String, Operator>();
  private static int _nextBit = 0;

  public static final Operator ASSIGN = new Operator( "=" );
  public static final Operator CLASS = new Operator( ".class" );

  public final long _id;
  private final String _sSymbol;

  protected Operator( String sSymbol ) {
    synchronized( _BY_SYMBOL ) {
      _id = 1L << _nextBit++;
    }
    _sSymbol = sSymbol;
  }

  /**
   * Registers the operator as the one that its symbol stands for in binary or assignment use.
   */
  protected static <T extends Operator> T register( T operator ) {
    _BY_SYMBOL.put( operator.getSymbol(), operator );
    return operator;
  }

  public String getSymbol() {
    return _sSymbol;
  }

  @Override
  public String toString() {
    return _sSymbol;
  }

  static {
    register( ASSIGN );
  }
}
