/* Stand-in for the flow-analysis engine's Java helpers (com.ellelia.xtest.flowanalysis.util), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;

import java.util.HashMap;
import java.util.Map;

/**
 * Boxing and unboxing of Java primitive values. A conversion is a definition of the target from
 * the value cast to the target's type.
 */
public final class BoxedTypesUtil {

  private static final Map<String, String> _BOXED_BY_PRIMITIVE = new HashMap<String, String>();
  private static final Map<String, String> _PRIMITIVE_BY_BOXED = new HashMap<String, String>();

  static {
    String[][] pairs = { { "boolean", "java.lang.Boolean" }, { "byte", "java.lang.Byte" }, { "char", "java.lang.Character" },
                         { "short", "java.lang.Short" }, { "int", "java.lang.Integer" }, { "long", "java.lang.Long" },
                         { "float", "java.lang.Float" }, { "double", "java.lang.Double" } };
    for( String[] pair : pairs ) {
      _BOXED_BY_PRIMITIVE.put( pair[0], pair[1] );
      _PRIMITIVE_BY_BOXED.put( pair[1], pair[0] );
    }
  }

  private BoxedTypesUtil() {
  }

  /**
   * TRUE for a wrapper type, FALSE for a primitive type that has one, null for other types.
   */
  public static Boolean isBoxed( IModelGeneralType type ) {
    if( type == null ) {
      return null;
    }
    if( _PRIMITIVE_BY_BOXED.containsKey( type.getName() ) ) {
      return Boolean.TRUE;
    }
    return _BOXED_BY_PRIMITIVE.containsKey( type.getName() ) ? Boolean.FALSE : null;
  }

  /**
   * Whether a value of the first type put into a place of the second needs boxing.
   */
  public static boolean shouldBox( IModelGeneralType valueType, IModelGeneralType targetType ) {
    return Boolean.FALSE.equals( isBoxed( valueType ) ) && targetType != null && !targetType.isPrimitive();
  }

  private static boolean shouldUnbox( IModelGeneralType valueType, IModelGeneralType targetType ) {
    return Boolean.TRUE.equals( isBoxed( valueType ) ) && targetType != null && targetType.isPrimitive();
  }

  public static IModelGeneralType convertBoxedToUnboxedType( IModelGeneralType type ) {
    String sPrimitive = type == null ? null : _PRIMITIVE_BY_BOXED.get( type.getName() );
    return sPrimitive == null ? type : type.getLanguageDialect().findPrimitive( sPrimitive );
  }

  public static IModelGeneralType convertUnboxedToBoxedType( IModelGeneralType type, IModelProject project ) {
    String sBoxed = type == null ? null : _BOXED_BY_PRIMITIVE.get( type.getName() );
    if( sBoxed == null || project == null ) {
      return type;
    }
    IModelGeneralType boxed = project.findGeneralType( sBoxed );
    return boxed == null ? type : boxed;
  }

  private static IModelGeneralType typeOf( Object value ) {
    return value instanceof ITyped ? ((ITyped)value).getType() : null;
  }

  /**
   * target = (boxed) value when the value needs boxing for the target; the target is then the
   * value, otherwise the value itself.
   */
  public static IExpression boxIfNecessary( ILValue target, IExpression value, IRWCfg graph, SourceLocation location,
                                            CfgBuilder builder ) {
    if( !shouldBox( typeOf( value ), target.getType() ) ) {
      return value;
    }
    graph.append( builder.createDefinition( target, new CastOperatorExpression( (ISimpleExpression)value, target.getType() ),
                                            true, location ) );
    return target;
  }

  /**
   * After a call whose result goes to the target: target = (boxed) target when the method's
   * primitive result needs boxing for the target; the target is then the value.
   */
  public static IExpression boxIfNecessary( ILValue target, MethodCall call, IRWCfg graph, SourceLocation location,
                                            CfgBuilder builder ) {
    IModelMethod method = call.getTargetMethod();
    if( target == null || method == null || !shouldBox( method.getReturnGeneralType(), target.getType() ) ) {
      return target;
    }
    graph.append( builder.createDefinition( target, new CastOperatorExpression( target, target.getType() ), false, location ) );
    return target;
  }

  /**
   * target = value, boxed when needed.
   */
  public static void boxIfNecessaryAlwaysAttachDefinition( ILValue target, IExpression value, IRWCfg graph,
                                                           SourceLocation location, CfgBuilder builder, boolean bDeclaration ) {
    IExpression assigned = value;
    if( value instanceof ISimpleExpression && shouldBox( typeOf( value ), target.getType() ) ) {
      assigned = new CastOperatorExpression( (ISimpleExpression)value, target.getType() );
    }
    graph.append( builder.createDefinition( target, assigned, bDeclaration, location ) );
  }

  /**
   * target = value when the value is boxed and the target primitive; the target is then the value.
   */
  public static ISimpleExpression unboxIfNecessary( TemporaryVariable target, ISimpleExpression value, IRWCfg graph,
                                                    SourceLocation location, CfgBuilder builder ) {
    if( !shouldUnbox( typeOf( value ), target.getType() ) ) {
      return value;
    }
    graph.append( builder.createDefinition( target, new CastOperatorExpression( value, target.getType() ), true, location ) );
    return target;
  }

  /**
   * A boxed value unboxed into a new temporary (which is then the value); other values as they are.
   */
  public static ISimpleExpression unboxIfNecessaryWithLValueCreation( ISimpleExpression value, IRWCfg graph,
                                                                      SourceLocation location, CfgBuilder builder,
                                                                      boolean bFullScopeLife ) {
    IModelGeneralType type = typeOf( value );
    if( !Boolean.TRUE.equals( isBoxed( type ) ) ) {
      return value;
    }
    IModelGeneralType unboxedType = convertBoxedToUnboxedType( type );
    TemporaryVariable result = bFullScopeLife ? builder.createTemporaryVariableWithFullScopeLife( unboxedType )
      : builder.createTemporaryVariable( unboxedType, location );
    graph.append( builder.createDefinition( result, new CastOperatorExpression( value, unboxedType ), true, location ) );
    return result;
  }

  public static ISimpleExpression unboxIfNecessaryWithLValueCreation( ILValue value, IRWCfg graph, SourceLocation location,
                                                                      CfgBuilder builder, boolean bFullScopeLife ) {
    return unboxIfNecessaryWithLValueCreation( (ISimpleExpression)value, graph, location, builder, bFullScopeLife );
  }

  public static ISimpleExpression unboxIfNecessaryWithLValueCreation( ITyped value, IRWCfg graph, SourceLocation location,
                                                                      CfgBuilder builder, boolean bFullScopeLife ) {
    return unboxIfNecessaryWithLValueCreation( (ISimpleExpression)value, graph, location, builder, bFullScopeLife );
  }

  /**
   * target = (boxed) value when the target is a wrapper and the value primitive; the target is
   * then the value.
   */
  public static IExpression autoboxIfNecessary( ILValue target, ISimpleExpression value, IRWCfg graph,
                                                SourceLocation location, CfgBuilder builder ) {
    if( !Boolean.TRUE.equals( isBoxed( target.getType() ) ) || !Boolean.FALSE.equals( isBoxed( typeOf( value ) ) ) ) {
      return value;
    }
    graph.append( builder.createDefinition( target, new CastOperatorExpression( value, target.getType() ), false, location ) );
    return target;
  }

  /**
   * Whether the call boxes a primitive value: the static valueOf(primitive) of a wrapper type.
   */
  public static boolean isThisAutoboxingMethodCall( IMethodCall call ) {
    IModelMethod method = call == null ? null : call.getTargetMethod();
    return method != null && "valueOf".equals( method.getName() ) && isWrapper( method )
        && method.getParameterGeneralTypes().length == 1 && Boolean.FALSE.equals( isBoxed( method.getParameterGeneralTypes()[0] ) );
  }

  /**
   * Whether the call unboxes a wrapper: its xxxValue() method of no parameters.
   */
  public static boolean isThisUnboxingMethodCall( IMethodCall call ) {
    IModelMethod method = call == null ? null : call.getTargetMethod();
    return method != null && method.getName().endsWith( "Value" ) && isWrapper( method ) && method.getParameterGeneralTypes().length == 0;
  }

  private static boolean isWrapper( IModelMethod method ) {
    return method.getDeclaringType() != null && _PRIMITIVE_BY_BOXED.containsKey( method.getDeclaringType().getFullyQualifiedName() );
  }
}
