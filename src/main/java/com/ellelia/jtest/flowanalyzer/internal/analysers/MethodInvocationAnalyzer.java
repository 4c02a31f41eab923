package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IModelDescriptor;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.UModels;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyses method invocations.
 */
public final class MethodInvocationAnalyzer extends BasicInvocationAnalyzer {

  private IXMethodInvocation _methodInvocation = null;

  /**
   * Matchers are looked up once per class and shared by all instances.
   */
  private static final AbstractMethodMatcher<IModelDescriptor> _COLLECTIONS_SINGLETON_MATCHER =
    UModels.getModeler( ModelAspectId.COLLECTIONS_SINGLETON );

  private static final AbstractMethodMatcher<IModelDescriptor> _LIST_GET_MATCHER =
    UModels.getModeler( ModelAspectId.LIST_GET );

  private static final AbstractMethodMatcher<IModelDescriptor> _ASSERT_TRUE_MATCHER =
    UModels.getModeler( ModelAspectId.ASSERT_TRUE );

  private static final AbstractMethodMatcher<IModelDescriptor> _ASSERT_NON_NULL_MATCHER =
    UModels.getModeler( ModelAspectId.ASSERT_NON_NULL );

  /**
   * Constructs instance of this analyser.
   * 
   * @param methodInvocation
   *        the method-invocation to analyse
   * @param lhs
   *        the left-hand side of the expression that calls the method
   * @param context
   *        information about the node that will be analysed; will be changed to information about the node that's
   *        currently analysed
   * @param isDeclaration
   *        true if the left hand side is declaration
   */
  public MethodInvocationAnalyzer( IXMethodInvocation methodInvocation, ILValue lhs, CfgBuildingContext context, boolean isDeclaration ) {
    super( lhs, context, isDeclaration );
    _methodInvocation = methodInvocation;
  }

  @Override
  protected boolean isVirtual() throws LanguageModelException, GraphCreationException {
    IModelMethod targetMethod = getTargetMethod(); // Target method
    ITyped targetObject = getTargetObject();
    // Calls on array-typed targets are never treated as virtual, whatever the method flags say.
    if( targetObject != null && targetObject.getType().isArray() ) {
      return false;
    }
    return UFlags.isVirtual( targetMethod.getFlags() );
  }

  @Override
  protected IXMethodBinding getMethodBinding() {
    return _methodInvocation.resolveMethodBinding();
  }

  @Override
  protected boolean isConstructorCall() {
    return false;
  }

  @Override
  protected List<IXExpression> getArguments() {
    return _methodInvocation.arguments();
  }

  /**
   * Creates/fetches an ILValue from the subtree representing {@code targetObject} of the call e.g. {@code MyClass} for
   * call to static method {@code MyClass.methodName()} or expression representing {@code anyObjectRef} in invocation
   * {@code anyObjectRef.methodName()}. As this can be any sort of expression, so we might need to introduce additional
   * code (recursive call)
   */
  @Override
  protected ITyped createTargetObject() throws GraphCreationException, LanguageModelException {
    IModelMethod modelMethod = getTargetMethod();
    if( modelMethod == null ) {
      // JCNewMethodInvocation when referencing method from missing type will not be identified, so we should exit here
      throw new LanguageModelException( "Model method is null" );
    }
    if( UFlags.isStatic( modelMethod.getFlags() ) ) {
      return null; // Static method target(caller) is null, not parent value
    }
    IXExpression exp = _methodInvocation.getExpression();
    // No explicit receiver means an implicit this. findParentField resolves the instance that owns
    // the method's declaring type.
    if( exp == null ) {
      return findParentField( getTargetMethod().getDeclaringType() );
    }
    IExpression value = getSubExpressionValue( exp, _resultCFG ); // Detailed expression value
    // An explicit this reference takes the same path as the implicit case, keyed on the
    // reference's type.
    if( !(value instanceof ThisReference) ) { // Not current obj
      return (ITyped)value;
    }
    return findParentField( ((ThisReference)value).getType().getSimpleType() );
  }

  @Override
  protected IXASTNode getNode() {
    return _methodInvocation;
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    // Order matters: simplification first, then assertion modelling, then an ordinary call. A null
    // return after an assertion means the call yields no value expression, though the assertion is
    // already appended.
    IExpression expr = checkIfCanBeSimplified( parentGraph ); // Try to simplify the call
    if( expr == null ) { // We are unable to optimize that kind of subtree
      if( createAssertionIfNeeded( parentGraph ) ) {
        return null;
      }
      return super.analyseExpression( parentGraph );
    }
    return expr; // Expression value optimized
  }

  /**<pre>
   * call:            Collections.singleton( element ).get( 0 ); 
   * get target:      Collections.singleton( element )      
   * get target arg:  element
   * singleton target arg: element
   * </pre>
   */
  private IExpression checkIfCanBeSimplified( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    IModelMethod modelMethod = getTargetMethod();
    if( !_LIST_GET_MATCHER.match( modelMethod ) ) {
      return null;
    }

    // A matched list get has exactly one argument. Only the literal token "0" qualifies, so an
    // index written any other way, or held in a constant, is not simplified.
    IXExpression param = getArguments().get( 0 );
    if( IXASTNode.NUMBER_LITERAL == param.getNodeType() && "0".equals( ((IXNumberLiteral)param).getToken() ) ) {

      IXExpression target = _methodInvocation.getExpression();
      // Only a direct call chain such as singleton(x).get(0) is handled; a list held in a variable
      // is not.
      if( !(target instanceof IXMethodInvocation) ) {
        return null;
      }

      IXMethodInvocation targetInv = (IXMethodInvocation)target;
      IModelMethod targetMethod = JavaModelFactory.INSTANCE.getMethod( targetInv.resolveMethodBinding(), getProject() );
      if( targetMethod != null && _COLLECTIONS_SINGLETON_MATCHER.match( targetMethod ) ) {
        // same as call on list returned by singleton()
        ISimpleExpression expr = getSubExpressionValue( (IXExpression)targetInv.arguments().get( 0 ), parentGraph );
        return expr;
      }
    }
    return null;
  }

  private boolean createAssertionIfNeeded( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    // When asserts are disabled, assert methods are analysed as ordinary invocations.
    if( !FAGlobalProperties.INSTANCE.areAssertsEnabled() ) {
      return false;
    }

    IModelMethod modelMethod = getTargetMethod();
    if( _ASSERT_TRUE_MATCHER.match( modelMethod ) ) {// assert expression is true
      List<IXExpression> arguments = getArguments();
      // With no arguments, control falls through to return false and the call is analysed as
      // ordinary.
      if( arguments.size() > 0 ) {
        ISimpleExpression expr = getSubExpressionValue( arguments.get( 0 ), parentGraph );
        createAssertion( parentGraph, expr, getAdditionalAssertExpressions( arguments, parentGraph ) );
        return true;
      }
    } else if( _ASSERT_NON_NULL_MATCHER.match( modelMethod ) ) { // assert that object is not null
      List<IXExpression> arguments = getArguments();
      if( arguments.size() > 0 ) {
        CfgBuilder builder = getBuilder();
        try {
          // The flag applies to everything appended while the argument and assertion are built.
          // The finally block clears the same value, even if analysis throws, so it never leaks
          // onto later elements.
          builder.setFlagsToBeAppended( 8589934592L );
          ISimpleExpression expr = getSubExpressionValue( arguments.get( 0 ), parentGraph );
          // The check is modelled as temp = (arg != null), and that temporary is what is asserted.
          if( !resolveExpressionGeneralType( arguments.get( 0 ) ).isPrimitive() ) { // primitives get no assertion
            TemporaryVariable temp = builder.createTemporaryVariable( JavaLanguage.get().getPrimitiveBoolean() );
            BinaryOperatorExpression binaryExpression =
              new BinaryOperatorExpression( BinaryOperator.NOT_EQUAL, expr, NullReference.INSTANCE );
            parentGraph.append( builder.createDefinition( temp, binaryExpression, true, getSourceLocation() ) );
            createAssertion( parentGraph, temp, getAdditionalAssertExpressions( arguments, parentGraph ) );
          }
          // The call's result is modelled as its first argument, boxed if the left-hand side needs
          // it.
          if( _lhs != null ) {
            BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( _lhs, expr, parentGraph, getSourceLocation(),
                                                                 builder, _bIsDeclaration );
          }
          return true;
        } finally {
          builder.clearFlagsToBeAppended( 8589934592L );
        }
      }
    }

    return false;
  }

  private List<ISimpleExpression> getAdditionalAssertExpressions( List<IXExpression> arguments, IRWCfg parentCfg ) throws GraphCreationException, LanguageModelException {
    List<ISimpleExpression> result = new ArrayList<ISimpleExpression>();
    // Starts at 1 because argument 0 is the asserted value. The rest are evaluated in order, each
    // into its own graph appended to the parent, so their side effects stay in the flow.
    for( int i = 1; i < arguments.size(); i++ ) {
      IXExpression argument = arguments.get( i );
      IRWCfg elemCfg = new RWCfg( getContext().getBuilder() );
      ISimpleExpression expression = getSubExpressionValue( argument, elemCfg );
      result.add( expression );
      parentCfg.append( elemCfg );
    }
    return result;
  }

  private void createAssertion( IRWCfg parentGraph, ISimpleExpression expr, List<ISimpleExpression> additionalValues ) {
    parentGraph.append( getBuilder().createAssert( getSourceLocation(), expr, additionalValues ) );
    // The non-null path always passes a temporary here; a true-assertion does so only when its
    // argument evaluates to one.
    if( expr instanceof TemporaryVariable ) {
      parentGraph.append( getBuilder().createNoOpCfg( getSourceLocation() ) );
    }
  }

}
