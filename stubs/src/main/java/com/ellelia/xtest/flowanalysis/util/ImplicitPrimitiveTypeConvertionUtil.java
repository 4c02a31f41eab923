/* Stand-in for the flow-analysis engine's Java helpers (com.ellelia.xtest.flowanalysis.util), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.Arrays;
import java.util.List;

/**
 * Widening of primitive numeric values (int to long, float to double...).
 */
public final class ImplicitPrimitiveTypeConvertionUtil {

  private static final List<String> _RANKS = Arrays.asList( "byte", "short", "char", "int", "long", "float", "double" );

  private ImplicitPrimitiveTypeConvertionUtil() {
  }

  /**
   * A numeric value of a narrower primitive type than the target type is widened into a new
   * temporary of the target type (which is then the value); other values come back as they are.
   */
  public static IExpression promoteExpressionTypeIfNeeded( IModelGeneralType targetType, IExpression value, IRWCfg graph,
                                                           SourceLocation location, CfgBuilder builder ) {
    if( targetType == null || !(value instanceof ITyped) || !(value instanceof ISimpleExpression) ) {
      return value;
    }
    IModelGeneralType valueType = ((ITyped)value).getType();
    if( valueType == null || !targetType.isPrimitive() || !valueType.isPrimitive() ) {
      return value;
    }
    int targetRank = _RANKS.indexOf( targetType.getName() );
    int valueRank = _RANKS.indexOf( valueType.getName() );
    if( targetRank <= valueRank || valueRank < 0 ) {
      return value;
    }
    TemporaryVariable result = builder.createTemporaryVariable( targetType, location );
    graph.append( builder.createDefinition( result, new CastOperatorExpression( (ISimpleExpression)value, targetType ), true, location ) );
    return result;
  }
}
