/*
 * Builds the control-flow graph of the synthetic method that stands in for a method reference,
 * whose parameters follow the functional interface method and are named param_0, param_1 and so
 * on. internalBuild sets builder flags, opens one scope block and then takes one of two paths.
 * Array-creation references allocate and return a new array built from the incoming parameters.
 * Every other reference becomes a single call to the referenced method. For that call the receiver
 * comes from a "target" field or from the first interface parameter, the arguments are boxed or
 * unboxed and packed for varargs, and the result is boxed if needed before it is returned.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.internal.analysers.AstNodeAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.BasicInvocationAnalyzer;
import com.ellelia.jtest.language.model.UArrayCreationReference;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.AllocationExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.ArrayInitExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.provider.ArrayInitValueProvider;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the CFG of the synthetic method that implements a method reference.
 */
@SuppressWarnings("nls")
public class MethodReferenceCfgBuildingDirector extends CfgBuildingDirector {

  /**
   * Reference expression being implemented; it is cast to a creation reference only after
   * UArrayCreationReference has recognised the array-creation form.
   */
  private final IXMethodReference _node;

  /**
   * Synthetic method whose graph is built; its declaring type is searched for a "target" field,
   * and it links the interface method to the called method.
   */
  private final IModelReferenceMethod _method;

  /**
   * Functional interface method; its parameter count sets how many parameters the synthetic method
   * has and bounds the slice taken when the first one moves to the receiver.
   */
  private final IModelMethod _interfaceMethod;

  /**
   * Referenced method; its static, constructor, void and varargs flags, its return type and its
   * parameter types decide how the call is built.
   */
  private final IModelMethod _calledMethod;

  private final AstNodeAnalyser _analyser;

  /**
   * Passed unchanged to createMethodCall as its last argument for every call this director emits.
   */
  private final boolean _isVirtual;

  /**
   * True when the first interface parameter is used as the call's receiver instead of as an
   * argument; for an unbound form like String::length called with one String, that string becomes
   * the receiver. Only the constructor sets it.
   */
  private boolean _move0ParamToTarget = false;
  
  public MethodReferenceCfgBuildingDirector( IXMethodReference node, SourceLocationFactory sourceFactory,
                                             ICfgBuildingListener buildingListener, CfgBuildingContext enclosingContext, 
                                             IModelReferenceMethod method, AstNodeAnalyser analyser, boolean isVirtual ) { // NOPMD - long parameters list
    super( sourceFactory, buildingListener, enclosingContext );

    // Static targets never take their receiver from the parameters, so the flag stays false for
    // them.
    if( !UFlags.isStatic( method.getCalledMethod().getFlags() ) ) {
      if( node instanceof IXExpressionMethodReference ) {
        IXExpression expression = ( (IXExpressionMethodReference)node ).getExpression();
        // A qualifier whose simple name equals the name of its resolved type is treated as naming
        // the type, so the first parameter becomes the receiver. A variable with a different name,
        // as in list::add, keeps the receiver outside the parameters, and expressions without a
        // simple name leave the flag false.
        if( expression.getXSimpleName() != null &&
            expression.getXSimpleName().toString().equals( expression.resolveTypeBinding().getName() )) {
          _move0ParamToTarget = true;
        }
      } else if(node instanceof IXTypeMethodReference) {
        _move0ParamToTarget = true;
      }
    }
    _node = node;
    _method = method;
    _interfaceMethod = _method.getInterfaceMethod();
    _calledMethod = _method.getCalledMethod();
    _analyser = analyser;
    _isVirtual = isVirtual;
  }

  @Override
  protected IModelMethod getMethod() {
    return _method;
  }

  /**
   * Handles references like int[]::new. It resolves the array type against the builder's project,
   * stores a new array in a temporary and returns that temporary. The builder's parameters are
   * passed to ArrayInitExpression, which for IntFunction<int[]> is the single param_0 holding the
   * length. The value provider gets an empty map, an empty list and the component type.
   */
  private void handleArrayCreation( CfgBuildingContext context, IRWCfg bodyGraph ) {
    // The cast holds because internalBuild calls this method only after UArrayCreationReference
    // has recognised the node.
    IXCreationReference creationReference = (IXCreationReference) _node;
    IXType type = creationReference.getType();
    IModelGeneralType generalType = AstNodeAnalyser.resolveGeneralType( type, context.getBuilder().getMethod().getProject(), context );
    TemporaryVariable temporaryVariable = context.getBuilder().createTemporaryVariable( generalType );
    ArrayInitValueProvider provider = new ArrayInitValueProvider( new HashMap<ISimpleExpression, IModelGeneralType>(), new ArrayList<ISimpleExpression>(), false, generalType.getComponentType() );
    ArrayInitExpression arrayInitExpression = new ArrayInitExpression( generalType, context.getBuilder().getParameters(), provider );
    // The definition must be appended before the return so the returned temporary is assigned when
    // the return is reached.
    bodyGraph.append( context.getBuilder().createDefinition( temporaryVariable, arrayInitExpression, true ) );
    ReturnStatement retStatement = context.getBuilder().createReturnStatement( null, temporaryVariable );
    bodyGraph.append( retStatement );
    
  }
  
  /**
   * Emits one call to the referenced method and, unless it is a plain void method, a return of its
   * result. The order matters: for constructors the allocation is appended before the call so that
   * the call works on that object, and the conversions that getParameters appends run while the
   * bundle is built, so they come before the call node.
   */
  private void handleMethodCall( CfgBuildingContext context, IRWCfg bodyGraph ) {
    // May be null, for example for a static method with no "target" field; for constructors it is
    // replaced by the new object below.
    ITyped targetObject = getTargetObject( context );

    TemporaryVariable returnedTarget = null;
    final boolean isConstructor = _calledMethod.isConstructor();
    final boolean isVoid = _calledMethod.getReturnGeneralType().isVoid();
    if ( !isVoid ) { // method doesn't return void - create returnedTarget variable
      // The temporary takes the called method's declared return type; any boxing to the synthetic
      // method's return type happens later in appendReturnStatement.
      returnedTarget = context.getBuilder().createTemporaryVariable( _calledMethod.getReturnGeneralType() );
    } else if ( isConstructor ) {
      // constructor on the other hand - return type is void, but *this* variable is used to assign created object
      // so create returnTarget as variable of declaring type
      IModelGeneralType type = _calledMethod.getDeclaringType().toGeneralType();
      // A fresh allocation of the declaring type is defined first and becomes the call's target,
      // so Foo::new returns the allocated object even though the constructor's own return type is
      // void.
      IExpression allocationExpression = new AllocationExpression( type, null );
      returnedTarget = context.getBuilder().createTemporaryVariable( type );
      bodyGraph.append( context.getBuilder().createDefinition( returnedTarget, allocationExpression, true ) );
      targetObject = returnedTarget;
      }

    // Constructors get no result variable in the bundle because returnedTarget already holds the
    // object. Other calls write into returnedTarget, which stays null for void methods.
    MethodCall.ComponentsBundle bundle = new MethodCall.ComponentsBundle( _calledMethod, targetObject, getParameters( context, bodyGraph ), isConstructor
                                                                                                                        ? null
                                                                                                                        : returnedTarget );
    // The third argument is true only for a non-constructor with a non-void result, that is, when
    // the call's value lands in returnedTarget.
    bodyGraph.append( context.getBuilder().createMethodCall( null,
                                                             bundle,
                                                             returnedTarget != null && !isConstructor,
                                                             _isVirtual ) );

    if ( !isVoid || isConstructor ) { // append return statement only if called method is not void or is a constructor
      appendReturnStatement( context, bodyGraph, returnedTarget );
    }
  }
  
  /**
   * Converts parameters between boxed and primitive types where the called method's parameter type
   * and the applied parameter type differ in boxing (e.g. Integer and int).
   */
  private ISimpleExpression[] convertUnboxedToBoxedParams( ISimpleExpression[] parameters, CfgBuildingContext context, IRWCfg bodyGraph ) {
    IModelGeneralType[] aParamTypesOfCalledMethod = _calledMethod.getParameterGeneralTypes();
    // A count mismatch, such as a varargs method receiving more or fewer values than it declares,
    // skips conversion entirely and returns the original array after a warning.
    if ( aParamTypesOfCalledMethod.length != parameters.length ) {
      Logger.INSTANCE.warn( "Length of parameters are not equal to a parameters of called method " + _calledMethod.getName() );
      return parameters;
    }
    // A new array is filled, so the caller's array is left unchanged; entries that are untyped or
    // already match are copied through as they are.
    ISimpleExpression[] resultParams = new ISimpleExpression[parameters.length];
    for ( int i = 0; i < parameters.length; i++ ) {
      resultParams[i] = parameters[i];
      if ( parameters[i] instanceof ITyped ) {
        IModelGeneralType paramType = ( (ITyped)parameters[i] ).getType();
        // Example: the interface passes an Integer into a method taking int. An int temporary is
        // created, and an unboxing step from the parameter is appended to the body before the
        // call.
        if ( Boolean.TRUE.equals( BoxedTypesUtil.isBoxed( paramType ) ) && aParamTypesOfCalledMethod[i].isPrimitive() ) {
          // Input parameter has boxed type while applied parameter has unboxed type
          // We convert the applied parameter 
          IModelGeneralType unboxedType = BoxedTypesUtil.convertBoxedToUnboxedType( paramType );

          TemporaryVariable tmpUnboxedVar = context.getBuilder().createTemporaryVariable( unboxedType );
          BoxedTypesUtil.unboxIfNecessary( tmpUnboxedVar, parameters[i], bodyGraph, null, context.getBuilder() );
          resultParams[i] = tmpUnboxedVar;
        } else if ( Boolean.TRUE.equals( BoxedTypesUtil.isBoxed( aParamTypesOfCalledMethod[i] ) ) && paramType.isPrimitive() ) {
          // Input parameter has unboxed type while applied parameter has boxed type
          IModelGeneralType boxedType = BoxedTypesUtil.convertUnboxedToBoxedType( paramType, context.getBuilder().getMethod().getProject() );

          // Reverse case: an int argument for an Integer parameter is boxed into a temporary of
          // the project's boxed type, and its definition is always appended to the body.
          TemporaryVariable tmpBoxedVar = context.getBuilder().createTemporaryVariable( boxedType );
          BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( tmpBoxedVar, parameters[i], bodyGraph, null, context.getBuilder(), true );
          resultParams[i] = tmpBoxedVar;
        }
      }
    }
    return resultParams;
  }
  
  /**
   * Returns the call result, boxing it first when BoxedTypesUtil.shouldBox says the builder
   * method's return type needs it. If that return type is a type parameter or wildcard, as with
   * Supplier<T> implemented by a method returning int, the temporary takes the boxed form of the
   * value's own type (Integer) instead of T. If no boxed type is found, it keeps the declared
   * return type.
   */
  private void appendReturnStatement( CfgBuildingContext context, IRWCfg bodyGraph, TemporaryVariable returnedTarget ) {
    CfgBuilder builder = context.getBuilder();
    // returnedTarget is not null here, because handleMethodCall calls this only in the non-void
    // and constructor cases, where it has assigned the variable.
    IModelGeneralType varType = returnedTarget.getType();
    IModelGeneralType methodReturnType = builder.getMethod().getReturnGeneralType();
    // A missing return type stops the build with IllegalStateException instead of producing a
    // return of unknown type.
    if(methodReturnType == null) {
      throw new IllegalStateException("Return type is null");
    }
    if ( BoxedTypesUtil.shouldBox( varType, methodReturnType ) ) {
      if (methodReturnType.isTypeParameter() || methodReturnType.isWildcard()) {
        IModelGeneralType boxedType = BoxedTypesUtil.convertUnboxedToBoxedType( varType, builder.getMethod().getProject() );
        if ( boxedType != null ) {
          methodReturnType = boxedType;
        } 
      }
      TemporaryVariable tmp = builder.createTemporaryVariable( methodReturnType );
      BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( tmp, returnedTarget, bodyGraph, null, builder, true );
      returnedTarget = tmp;
    }
    ReturnStatement retStatement = builder.createReturnStatement( null, returnedTarget );
    bodyGraph.append( retStatement );
  }

  @Override
  protected IMethodCfg internalBuild( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    // The flags set here are cleared in the finally block, so they leave the builder whether the
    // build finishes or throws.
    try {
      // The constant cleared in the finally block must stay identical to this one.
      context.getBuilder().setFlagsToBeAppended( 139586437120L );
      // The analyser's context is read before the body is built and is set back once the result
      // graph exists.
      CfgBuildingContext oldContext = _analyser.getContext();
      IRWCfg bodyGraph = new RWCfg( context.getBuilder() );
      bodyGraph.enterScopeBlock( null );
  
      // Array-creation references need no call, so they take a separate path.
      if( UArrayCreationReference.isArrayCreationReference( _node ) ) {
        handleArrayCreation( context, bodyGraph );
      } else {
        handleMethodCall( context, bodyGraph );
      }
  
      // The scope block must be closed before getResult turns the body into the method graph.
      bodyGraph.leaveScopeBlock();
      IMethodCfg methodCfg = context.getBuilder().getResult( "Java", 0, bodyGraph );
      _analyser.setContext( oldContext );
      return methodCfg;
    } finally {
      context.getBuilder().clearFlagsToBeAppended( 139586437120L );
    }
  }

  /**
   * Builds the call arguments in three steps: drop the first interface parameter when it is the
   * receiver, adjust boxing position by position, then pack trailing values for a varargs method.
   * Example: for String::length with one interface parameter, the range [1, 1) gives an empty
   * argument array and param_0 becomes the target.
   */
  private ISimpleExpression[] getParameters( CfgBuildingContext context, IRWCfg subCfg ) {
    ISimpleExpression[] params = _move0ParamToTarget
      ? Arrays.copyOfRange( context.getBuilder().getParameters(), 1, _interfaceMethod.getParameterGeneralTypes().length )
      : context.getBuilder().getParameters();
    params = convertUnboxedToBoxedParams( params, context, subCfg );
    // For varargs, BasicInvocationAnalyzer.getVarArgs regroups the arguments against the declared
    // parameter count, using the last declared parameter type as the variable part; it receives
    // subCfg and the builder.
    if ( UFlags.isVarargs( _calledMethod.getFlags() ) ) {
      IModelGeneralType[] aParameterTypes = _calledMethod.getParameterGeneralTypes();

      final int declaredParamsLength = aParameterTypes.length;
      final IModelGeneralType variableParametersType = aParameterTypes[declaredParamsLength - 1];

      List<ISimpleExpression> result = BasicInvocationAnalyzer.getVarArgs( subCfg, context.getBuilder(), Arrays.asList( params ),
                                                                           declaredParamsLength,
                                                                           variableParametersType, null, null );
      return result.toArray( new ISimpleExpression[result.size()] );
    }
    return params;
  }

  /**
   * Chooses the receiver in a fixed order. A "target" variable found through the field descriptor
   * of the synthetic method's declaring type comes first. Otherwise param_0 is used when the first
   * parameter was moved. Otherwise the result is null, as for a static method.
   */
  private ITyped getTargetObject( CfgBuildingContext context ) {
    ILValue target = ClassFieldsDescriptor.getDescriptor( _method.getDeclaringType() ).getVariable( "target", context.getBuilder() );
    if( target != null ) {
      return target;
    }
    if( _move0ParamToTarget ) {
      return context.getBuilder().getParameters()[0];
    }
    return null;
  }

  @Override
  protected String[] getParametersNames() {
    // Names follow the interface method's parameter count, so two parameters give "param_0" and
    // "param_1"; getParameters uses the same count when slicing.
    String[] aParameters = new String[_interfaceMethod.getParameterGeneralTypes().length];
    for( int i = 0; i < _interfaceMethod.getParameterGeneralTypes().length; i++ ) {
      aParameters[i] = "param_" + Integer.toString( i );
    }
    return aParameters;
  }

}
