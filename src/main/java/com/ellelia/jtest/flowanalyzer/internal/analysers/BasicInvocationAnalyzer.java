package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.utils.UCfeFlags;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.ArrayElementAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.scoped.LocalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.ArrayInitExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.provider.ArrayInitValueProvider;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.flowanalysis.util.ImplicitPrimitiveTypeConvertionUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UModelGeneralType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Internal class containing analyzers which both constructor and method invocations have in
 * common.
 */
public abstract class BasicInvocationAnalyzer extends PseudoExpressionAnalyser {

  /**
   * CFG for analyzing arguments.
   */
  protected IRWCfg _resultCFG = null;
  /**
   * Contains target method model operating on runtime.
   */
  private IModelMethod _targetMethod = null;
  /**
   * Cached by getTargetObject: created on the first request and reused after that. A null result
   * is not kept, so it is created again on the next request.
   */
  private ITyped _targetObject = null;

  /**
   * @param lhs 左值
   * @param context context of building
   */
  BasicInvocationAnalyzer( final ILValue lhs, final CfgBuildingContext context,
    final boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    // Argument sub-graphs and their conversions collect here. They reach the parent graph only at
    // the end of analyseExpression, ahead of the call itself.
    _resultCFG = new RWCfg( getBuilder() );
  }

  /**
   * Rewrites aParameterValues in place, and any conversion elements go into _resultCFG. Index i
   * reads the i-th declared parameter type, so the array must not be longer than the target
   * method's parameter list, and _targetMethod must already be set.
   */
  protected void autoboxParametersIfNecessary( final ISimpleExpression[] aParameterValues,
    final CfgBuilder builder )
    throws LanguageModelException {
    for( int i = 0; i < aParameterValues.length; i++ ) {
      // The temporary only supplies the declared parameter type. Promotion then works on the
      // result of boxing, not on the raw argument, so the two steps must stay in this order.
      TemporaryVariable tmp = builder.createTemporaryVariable( _targetMethod
        .getParameterGeneralTypes()[i] );
      aParameterValues[i] = (ISimpleExpression)BoxedTypesUtil.boxIfNecessary(
        tmp,
        aParameterValues[i],
        _resultCFG,
        getSourceLocation(),
        builder );

      /* Implicit primitive type convertion */
      aParameterValues[i] = (ISimpleExpression)ImplicitPrimitiveTypeConvertionUtil
        .promoteExpressionTypeIfNeeded(
          tmp.getType(),
          aParameterValues[i],
          _resultCFG,
          getSourceLocation(),
          builder );
    }
  }

  /**
   * Creates CFG for the invocation
   * @param parentGraph parent graph
   */
  @Override
  protected IExpression analyseExpression( final IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    // Must be set before the arguments are parsed, because mergeVarArgs and
    // autoboxParametersIfNecessary both read the method's parameter types.
    _targetMethod = getTargetMethod();
    final ITyped targetObject = getTargetObject();
    // Arguments go into _resultCFG rather than parentGraph, so they can be dropped as a whole by
    // the JSP check below or placed ahead of the call.
    final ISimpleExpression[] aParameterValues = getParameterValues( _resultCFG );
    CfgBuilder builder = getBuilder();

    // A generated one-argument write to the JSP writer with no source position becomes a single
    // no-op. Nothing else is emitted for it, including the already parsed argument elements.
    if( isSourcelessJSPOutput( targetObject, aParameterValues ) ) {
      parentGraph.append( builder.createNoOp( null ) );
      return null;
    }

    SourceLocation sourceRange = getSourceLocation();
    ILValue lhs = _lhs;
    IRWCfg implicitCastCfg = new RWCfg( builder );
    final IModelGeneralType returnType = _targetMethod.getReturnGeneralType();
    boolean bIsDeclaration = _bIsDeclaration;

    final IRWCfg returnBoxCfg = new RWCfg( builder );

    // If the lhs type is neither Object nor assignable from the return type, and boxing does not
    // apply, the call writes into a temporary of the return type. implicitCastCfg then assigns a
    // cast of that temporary to the real lhs.
    if( lhs != null &&
      !BoxedTypesUtil.shouldBox( lhs.getType(), returnType ) &&
      shouldAddImplicitCastForGeneric( lhs.getType(), returnType ) ) {
      lhs = builder.createTemporaryVariable( returnType, sourceRange );
      implicitCastCfg.append( builder.createDefinition(
        _lhs,
        new CastOperatorExpression( lhs, _lhs.getType() ),
        _bIsDeclaration,
        sourceRange ) );
      bIsDeclaration = true; // after implicitCast,bIsDeclaration is always true
    }

    autoboxParametersIfNecessary( aParameterValues, builder );

    boolean bRetValueUnused = false;
    // A non-void result still needs a destination even when nothing receives it. The flag set
    // below records that this temporary is discarded.
    if( !returnType.isVoid() ) {
      if( lhs == null ) {
        // if return value is not void but there is no lhs passed
        // create temporary variable. It will be explibitly marked
        // as unused.
        lhs = builder.createTemporaryVariable( returnType );
        bIsDeclaration = true;
        bRetValueUnused = true;
      }
    }

    final MethodCall.ComponentsBundle bundle = new MethodCall.ComponentsBundle(
      _targetMethod,
      targetObject,
      aParameterValues,
      lhs );
    MethodCall methodCall = builder.createMethodCall( sourceRange,
      bundle,
      bIsDeclaration,
      isVirtual() );
    if( bRetValueUnused ) {
      // flag marking the temporary return value as unused
      UCfeFlags.setFlag( methodCall, 2097152L, true );
    }

    // Boxing or unboxing of the returned value into lhs is recorded in returnBoxCfg. The value
    // returned by the promotion call below is not used; its effect goes through returnBoxCfg.
    IExpression expr = BoxedTypesUtil.boxIfNecessary(
      lhs,
      methodCall,
      returnBoxCfg,
      getSourceLocation(),
      builder );
    if( lhs != null ) {
      /* Implicit primitive type convertion */
      ImplicitPrimitiveTypeConvertionUtil.promoteExpressionTypeIfNeeded(
        lhs.getType(),
        expr,
        returnBoxCfg,
        getSourceLocation(),
        builder );
    }

    // This is evaluation order: arguments and their conversions, then the call, then result
    // conversion, then the cast into the declared lhs. Reordering would let an element read a
    // value that is not yet defined.
    parentGraph.append( _resultCFG );
    parentGraph.append( methodCall );
    parentGraph.append( returnBoxCfg );
    parentGraph.append( implicitCastCfg );

    // Always null; the invocation's effects live only in parentGraph.
    return null;
  }

  /**
   * A target of type Object never needs a cast. Otherwise a cast is added only when the return
   * type cannot be assigned to the lhs type.
   */
  private static boolean shouldAddImplicitCastForGeneric( final IModelGeneralType lhsType,
    final IModelGeneralType rhsType )
    throws LanguageModelException {
    return !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( lhsType.getName() ) &&
      !UModelGeneralType.isAssignableFrom( lhsType, rhsType );
  }

  /**
   * True only for a "write" with exactly one constant argument, on a local named "out" of type
   * javax.servlet.jsp.JspWriter, and only when the invocation has no source location.
   */
  private boolean isSourcelessJSPOutput( final ITyped targetObject,
    final ISimpleExpression[] aParameterValues ) {
    //At this moment we try to recognize write invocation
    //which originates from JspWriter interface and generate java source
    //for explicit flush while at the end of transformed template.
    if( !"write".equals( _targetMethod.getName() ) //$NON-NLS-1$
      || getSourceLocation() != null ||
      aParameterValues.length != 1 ||
      !(targetObject instanceof LocalVariable) ||
      !(aParameterValues[0] instanceof Constant) ||
      !"out".equals( ((LocalVariable)targetObject).getName() ) ||
      !"javax.servlet.jsp.JspWriter".equals( targetObject.getType().getName() ) )//$NON-NLS-1$
    {
      return false;
    }
    return true;
  }

  @Override
  protected SourceLocation getSourceLocation( final IXASTNode node ) {
    // here node should be invocation node
    IXASTNode parent = node.getParent();
    // The parent must not be null.
    int parentType = parent.getNodeType();
    // under an assignment, the assignment's range is used
    if( parentType == IXASTNode.ASSIGNMENT ) {
      return super.getSourceLocation( parent.getLength(), parent.getStartPosition() );
    } else {
      return super.getSourceLocation( node );
    }
  }

  /**
   * @return true if invocation is virtual, otherwise false (static invocations, constructors)
   */
  protected boolean isVirtual()
    throws LanguageModelException, GraphCreationException {
    return !isConstructorCall();
  }

  /**
   * Creates target method. It defaults to get method model from method binding so it must be
   * overriden if something different is expected
   */
  protected IModelMethod createTargetMethod()
    throws GraphCreationException {
    return JavaModelFactory.INSTANCE.getMethod( getMethodBinding(), getProject() );
  }

  /**
   * @return Returns true if this call is a c'tor call
   */
  protected abstract boolean isConstructorCall();

  /**
   * @return Returns binding for given method invocation
   */
  protected abstract IXMethodBinding getMethodBinding();

  /**
   * @return returns target method model - method targeted during runtime
   */
  protected final synchronized IModelMethod getTargetMethod()
    throws GraphCreationException {
    if( _targetMethod == null ) {
      _targetMethod = createTargetMethod();
    }
    return _targetMethod;
  }

  /**
   * @return Returns target object.
   */
  protected final synchronized ITyped getTargetObject()
    throws GraphCreationException, LanguageModelException {
    if( _targetObject == null ) {
      _targetObject = createTargetObject();
    }
    return _targetObject;
  }

  /**
   * @return Returns target object.
   */
  protected abstract ITyped createTargetObject()
    throws GraphCreationException, LanguageModelException;

  /**
   * @return List of expressions as arguments
   */
  protected abstract List<IXExpression> getArguments();

  /**
   * @param subCfg current subCfg
   * @return List of parameter values for constructor/method call
   */
  protected final ISimpleExpression[] getParameterValues( final IRWCfg subCfg )
    throws GraphCreationException, LanguageModelException {
    // For a varargs target, the trailing arguments are collapsed into one array value in the last
    // position.
    return USimpleExpression.toArray( mergeVarArgs( subCfg ) );
  }

  /**
   * @return Returns reference to outer instance (for transformed inner classes).
   */
  protected ITyped getOuterInstanceReference()
    throws GraphCreationException, LanguageModelException {
    return findParentField( getBuilder().getThisReference().getType().getSimpleType()
      .getDeclaringType() );
  }

  /**
   * Verifies whether we have additional expressions that should be wrapped into an array (as a
   * vararg array parameter)
   */
  private Collection<ISimpleExpression> mergeVarArgs( final IRWCfg subCfg )
    throws LanguageModelException, GraphCreationException {
    List<ISimpleExpression> parsedArgs = new ArrayList<ISimpleExpression>();
    IModelMethod targetMethod = getTargetMethod();
    IModelGeneralType[] aParameterTypes;
    if( targetMethod != null ) {
      aParameterTypes = targetMethod.getParameterGeneralTypes();
    } else {
      // Without a method model, no parameter types are known.
      aParameterTypes = IModelGeneralType.EMPTY;
    }
    int declaredParamsLength = aParameterTypes.length;

    if( !isVarargs( getMethodBinding(), aParameterTypes ) ) {
      parseArguments( subCfg, parsedArgs, declaredParamsLength, null );
      return parsedArgs;
    } else {
      // The vararg parameter is always the last declared one. Its component type is the element
      // type tracked by the value provider.
      IModelGeneralType variableParametersType = aParameterTypes[declaredParamsLength - 1];

      final ArrayInitValueProvider valueProvider = new ArrayInitValueProvider(
        new HashMap(),
        new ArrayList(),
        true,
        variableParametersType.getComponentType() );

      // While parsing, the vararg elements are fed to valueProvider. The returned location spans
      // the vararg arguments.
      SourceLocation varArgsSourceLocation = //
      parseArguments(
        subCfg,
        parsedArgs,
        declaredParamsLength,
        valueProvider );

      return getVarArgs(
        subCfg,
        getBuilder(),
        parsedArgs,
        declaredParamsLength,
        variableParametersType,
        varArgsSourceLocation,
        valueProvider );
    }
  }

  /**
   * Returns declaredParamsLength values: the fixed leading arguments followed by one array value.
   * For example, with declared (String, Object...), the call ("a", x, y) gives ["a", new array of
   * x and y], and ("a") gives ["a", empty array]. declaredParamsLength must be at least 1.
   */
  public static List<ISimpleExpression> getVarArgs( //
    final IRWCfg subCfg,
    final CfgBuilder builder,
    final List<ISimpleExpression> parsedArgs,
    final int declaredParamsLength,
    final IModelGeneralType variableParametersType,
    final SourceLocation varArgsSourceLocation,
    final ArrayInitValueProvider valueProvider ) {

    List<ISimpleExpression> parameters = new ArrayList<ISimpleExpression>( declaredParamsLength );

    // save non vararg parameters list
    if( declaredParamsLength > 1 ) {
      parameters.addAll( parsedArgs.subList( 0, declaredParamsLength - 1 ) );
    }

    // if expression is passed, take it. if arguments are literals,
    // we need to wrap them into array

    ITyped arrayVariable = null;
    // This is a view of parsedArgs. With two declared parameters and four arguments, it holds
    // arguments 1 to 3.
    List<ISimpleExpression> varArgs = parsedArgs.subList( declaredParamsLength - 1, parsedArgs
      .size() );
    // Only a single trailing argument can stand for the array itself. With zero or several
    // trailing arguments, a new array is always built.
    if( varArgs.size() == 1 ) {
      // A sole "null" argument is passed as the array parameter itself
      // instead of being wrapped into a new array.
      ISimpleExpression varArg = varArgs.get( 0 );
      if( varArg instanceof NullReference ) {
        parameters.add( varArg );
        return parameters;
      }

      // Check if first parameter has type matching to vararg type.
      // If yes, use it as array parameter. Then when expression is a
      // variable of other type, ie. Number in case of Integer param,
      // there will be created array to cast Number(s) expression to Integer(s).
      if( varArg instanceof ITyped ) {
        IModelGeneralType type = ((ITyped)varArg).getType();
        if( UModelGeneralType.areTypesEquivalent( type, variableParametersType ) ) {
          arrayVariable = (ITyped)varArg;
        }
      }
    }

    if( arrayVariable == null ) {
      arrayVariable = wrapIntoArray(
        subCfg,
        variableParametersType,
        varArgs,
        valueProvider,
        builder );
    }

    // Attach the source range of the varargs to the created array so that
    // the vararg arguments can be highlighted.
    if( arrayVariable instanceof TemporaryVariable ) {
      // This also applies when a single passed argument is itself a temporary. With no vararg
      // arguments, the range is left unset.
      if( varArgsSourceLocation != null && varArgs.size() > 0 ) {
        ((TemporaryVariable)arrayVariable).setSourceLocation( varArgsSourceLocation );
      }
    }

    parameters.add( arrayVariable );

    return parameters;
  }

  /**
   * Besides true varargs methods, a method counts as varargs when its last parameter is an array
   * of the project's root type and it carries the PolymorphicSignature annotation.
   */
  private boolean isVarargs( //
    final IXMethodBinding methodBinding,
    final IModelGeneralType[] aParameterTypes ) {
    if( methodBinding.isVarargs() ) {
      return true;
    }

    //a method whose last parameter is an array of the root type is treated as vararg
    //when it has the PolymorphicSignature annotation
    if( aParameterTypes.length == 0 ||
      !aParameterTypes[aParameterTypes.length - 1].isArray() ||
      !getProject().getRootType().toGeneralType().equals(
        aParameterTypes[aParameterTypes.length - 1].getElementType() ) ) {
      return false;
    }

    return Arrays.stream( getMethodBinding().getAnnotations() ).anyMatch(
      binding -> "java.lang.invoke.MethodHandle$PolymorphicSignature".equals( //$NON-NLS-1$
        binding.getAnnotationType().getBinaryName() ) );
  }

  /**
   * @param subCfg - CFG to which sub CF elements are added
   * @param parsedArgs - list of argument for which CF elements are created
   * @param numberOfDeclaredParameters - see parameters in method decralaration
   * @return source location of the vararg arguments
   */
  private SourceLocation parseArguments( //
    final IRWCfg subCfg,
    final List<ISimpleExpression> parsedArgs,
    final int numberOfDeclaredParameters,
    final ArrayInitValueProvider provider )
    throws GraphCreationException, LanguageModelException {

    // Each argument gets its own elemCfg, appended in source order, so argument side effects keep
    // their left-to-right order.
    int argumentStartPosition = 0;
    int varArgsOffset = 0;
    int varArgsLength = 0;
    IXExpression argument = null;
    int argumentIndex = 0;
    for( Iterator<IXExpression> iterator = getArguments().iterator(); iterator.hasNext(); ) {
      argument = iterator.next();
      argumentStartPosition = argument.getStartPosition();
      // Arguments from index numberOfDeclaredParameters - 1 onward are vararg elements, and the
      // first of them fixes where the vararg range starts.
      if( argumentIndex == numberOfDeclaredParameters - 1 ) {
        varArgsOffset = argument.getStartPosition();
      }
      IRWCfg elemCfg = new RWCfg( getContext().getBuilder() );
      // parsedExpression should represent reference to the created parameter
      ISimpleExpression expression = getSubExpressionValue( argument, elemCfg );
      parsedArgs.add( expression );

      // The array slot is the argument index minus the fixed-parameter count. With two declared
      // parameters, arguments 1, 2 and 3 map to slots 0, 1 and 2.
      if( provider != null && argumentIndex >= numberOfDeclaredParameters - 1 ) {
        provider.analyzeAccessedValue(
          elemCfg,
          expression,
          argumentIndex - (numberOfDeclaredParameters - 1) );
      }

      subCfg.append( elemCfg );
      argumentIndex++;
    }
    if( argument != null ) {
      // The span runs from the start of the first vararg argument to the end of the last argument.
      // If no argument reaches the vararg position, the offset stays 0.
      varArgsLength = argumentStartPosition + argument.getLength() - varArgsOffset;
    }
    return getSourceLocation( varArgsLength, varArgsOffset );
  }

  private static TemporaryVariable wrapIntoArray( //
    final IRWCfg subCfg,
    final IModelGeneralType arrayType,
    final List<ISimpleExpression> varArgs,
    final ArrayInitValueProvider provider,
    final CfgBuilder builder ) {
    // The array length is the full vararg count, but element definitions are emitted only up to
    // the configured maximum. For example, a limit of 10 with 25 varargs gives an array of length
    // 25 with slots 0 to 9 assigned.
    TemporaryVariable arrayVar = builder.createTemporaryVariable( arrayType );
    ArrayInitExpression arrayInit = new ArrayInitExpression(
      arrayType,
      new ITyped[]{ConstantUtil.createIntConstant( varArgs.size() )},
      provider );
    // The array definition must come before the element stores, which write through arrayVar.
    subCfg.append( builder.createDefinition( arrayVar, arrayInit, true ) );

    // limit the number of initialized elements, as array initialization
    // leads to high memory consumption
    int i = 0;
    int maxNumberOfArrayElementsInInitializer = FAGlobalProperties.INSTANCE
      .getMaximumNumberOfArrayElementsInInitializer();
    for( Iterator<ISimpleExpression> iterator = varArgs.iterator(); iterator.hasNext()
      && i < maxNumberOfArrayElementsInInitializer; i++ ) {
      ILValue arrayElementAccess = ArrayElementAccess.get( arrayVar, ConstantUtil
        .createIntConstant( i ) );
      // Element stores are not declarations, because the array variable already exists.
      subCfg.append( builder.createDefinition( arrayElementAccess, iterator.next(), false ) );
    }
    return arrayVar;
  }
}
