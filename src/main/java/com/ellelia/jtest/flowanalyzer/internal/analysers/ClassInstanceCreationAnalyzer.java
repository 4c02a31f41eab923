/*
 * Turns a Java instance creation expression into control flow graph elements, in the order the
 * class comment describes. analyseExpression resolves the constructor through the target method
 * and makes a temporary of that constructor's declaring type. It defines the temporary as a fresh
 * allocation, then assigns the type's fake fields on it, then appends the constructor call with
 * the argument values. It appends all of this, built in _resultCFG, to the parent graph and
 * returns the temporary. createTargetMethod resolves the constructor from its binding; if the
 * expression has an anonymous class body, it also analyses that body and adds the resulting graphs
 * to the context. getOuterInstanceReference works out which object becomes the enclosing instance.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.InitializationUtil;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.FatalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.AllocationExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.Collection;
import java.util.List;

/** 
 * Handles new class instance creation expressions. Generated for that kind of
 * expression CFG looks like follows:
 * <pre>
 * <code>
 * Let we have expression tempVar := new "TypeName"(arg1, ...), then we have:
 *  	tempVar := new "TypeName";
 *  	tempVar.ctor(arg1, ...);
 * </code>
 * </pre>
 */
public final class ClassInstanceCreationAnalyzer extends BasicInvocationAnalyzer {

  /** Class instance creation instance*/
  private IXClassInstanceCreation _classInstanceCreation = null;

  /**
   * The main constructor
   * 
   * @param classInstanceCreation the input class instance creation.
   * @param lhs the variable which will store result of expression analysis.
   * @param context the context object.
   * @param bIsDeclaration the flag that indicates whether current
   * expressions is situated in variable declaration statement.
   */
  public ClassInstanceCreationAnalyzer( IXClassInstanceCreation classInstanceCreation,
                                        ILValue lhs,
                                        CfgBuildingContext context,
                                        boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    _classInstanceCreation = classInstanceCreation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    // The target method is needed first because its declaring type decides what is allocated. The
    // argument values are worked out with _resultCFG as their target graph.
    IModelMethod targetMethod = getTargetMethod();
    ISimpleExpression[] aParameterValues = getParameterValues( _resultCFG );

    // One location, built from the node's length and start offset, is shared by the temporary, its
    // definition and the constructor call.
    SourceLocation srcLocation = getSourceLocation( _classInstanceCreation.getLength(),
                                                    _classInstanceCreation.getStartPosition() );
    // The allocated type comes from the constructor's declaring type, not from the expression
    // node, so an anonymous creation allocates whatever type declares the resolved constructor.
    IModelType declaringType = targetMethod.getDeclaringType();
    IModelGeneralType resultGeneralType = declaringType.toGeneralType();
    CfgBuilder builder = getBuilder();
    
    // A fresh temporary always holds the new object, and this temporary, not _lhs, is the
    // expression's result.
    ILValue allocatedVariable = builder.createTemporaryVariable( //
                                                                 resultGeneralType, //
                                                                 srcLocation );
    IExpression allocatrionExpression = new AllocationExpression( resultGeneralType, //
                                                                  null );
    // This first element gives tempVar := new Type, so the fields and the constructor call that
    // follow have a defined receiver.
    _resultCFG.append( builder.createDefinition( allocatedVariable, //
                                                 allocatrionExpression, //
                                                 true, //suppressFakeArguments
                                                 srcLocation ) );

    // handling fake constructor parameters
    CfgBuildingContext context = getContext();
    // Each fake field of the allocated type becomes tempVar.field := value. These definitions sit
    // between the allocation and the constructor call, so they are set before the constructor
    // runs.
    Collection<IModelField> additionalCtorParams = InitializationUtil.getFakeFields( declaringType );
    for( IModelField fakeField : additionalCtorParams ) {
      // use standard left part of definition expression
      FieldAccess fieldAccess = FieldAccess.getInstanceFieldAccess( fakeField, //
                                                                    allocatedVariable );
      ISimpleExpression rvalue;
      // The field that descriptor marks as the enclosing-instance accessor gets the outer object.
      // Any other fake field takes the local variable with the same name, found from the builder's
      // current scope.
      if( fakeField.equals( ClassFieldsDescriptor.getDescriptor( declaringType ).getEnclosingInstanceAccessor() ) ) {
        rvalue = getOuterInstanceReference();
      }
      else {
        rvalue = AstNodeAnalyser.findLocalVariable( builder.getCurrentScope(), //
                                                    builder, //
                                                    fakeField.getName(), //
                                                    context );
      }
      // If no value is found, the field gets no definition and the loop moves on without raising
      // an error.
      if( rvalue != null ) {
        _resultCFG.append( builder.createDefinition( //
                                                     fieldAccess, //
                                                     rvalue, //
                                                     false ) ); //suppressFakeArguments
      }
    }

    // Argument values are adjusted for boxing with the builder before they go into the call
    // bundle.
    autoboxParametersIfNecessary( aParameterValues, //
                                  builder );

    // The receiver of the call is the allocated temporary, so the constructor runs on the object
    // just created.
    MethodCall.ComponentsBundle bundle = new MethodCall.ComponentsBundle( targetMethod, //
                                                                          allocatedVariable, //
                                                                          aParameterValues, //
                                                                          null );
    // The constructor call comes last in _resultCFG, after the allocation and the fake-field
    // definitions.
    ControlFlowElement methodCall = builder.createMethodCall( srcLocation, bundle, false, false );
    _resultCFG.append( methodCall );

    IExpression result = allocatedVariable;

    // The whole built graph goes to the parent here, so callers only use the returned temporary as
    // the value.
    parentGraph.append( _resultCFG );

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IXMethodBinding getMethodBinding() {
    // The constructor binding, not a method binding, identifies which constructor is invoked.
    return _classInstanceCreation.resolveConstructorBinding();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isConstructorCall() {
    // Always true, since an instance creation always invokes a constructor.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ITyped createTargetObject() throws GraphCreationException, LanguageModelException {
    // No target object is made in advance; analyseExpression uses its own allocated temporary as
    // the receiver.
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected IModelMethod createTargetMethod() throws GraphCreationException {
    IXMethodBinding constructorBinding = getMethodBinding();
    IXAnonymousClassDeclaration anonymousClassDeclaration = _classInstanceCreation.getAnonymousClassDeclaration();

    // A plain creation with no class body maps the binding straight to a method model.
    if( anonymousClassDeclaration == null ) {
      return JavaModelFactory.INSTANCE.getMethod( constructorBinding, //
                                                  getProject() );
    }
    try {
      CfgBuildingContext context = getContext();
      IModelMethod anonymousCtor = JavaModelFactory.INSTANCE.getMethod( constructorBinding, //
                                                                        getProject() );
      // For an anonymous body, the class declaration is analysed with the constructor model, and
      // its graphs are added to the context's result graphs as a side effect before the
      // constructor is returned.
      AbstractDeclarationAnalyzer analyzer = new AnonymousClassDeclarationAnalyzer( anonymousClassDeclaration, //
                                                                                    anonymousCtor, //
                                                                                    context );
      context.getResultGraphs().addAll( analyzer.analyse() );

      return anonymousCtor;
    }
    catch( LanguageModelException e ) {
      // The model error is wrapped as a fatal graph error because this method declares only
      // GraphCreationException.
      throw new FatalGraphCreationException( e );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<IXExpression> getArguments() {
    return _classInstanceCreation.arguments();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IXASTNode getNode() {
    return _classInstanceCreation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ITyped getOuterInstanceReference() throws GraphCreationException, LanguageModelException {
    // The qualifying expression, as in outer.new Inner(); it is null when the creation has no
    // qualifier.
    IXExpression exp = _classInstanceCreation.getExpression();
    // if the expression is null, this is a simple instance creation 
    if( exp == null ) {
      // Initialize the outer object of the parent of the enclosing type. Since
      // enclosing object points to the actual enclosing instance, we use the
      // parent of it.
      return findParentField( getTargetMethod().getDeclaringType().getDeclaringType() );
    }

    // The qualifier is evaluated into _resultCFG. Any value other than a this reference is used
    // directly as the outer object, and a this reference is replaced by the parent field for its
    // type.
    ISimpleExpression value = getSubExpressionValue( exp, _resultCFG );
    if( !( value instanceof ThisReference ) ) {
      // <primaryExpression>.new JavaTypeName>()
      return (ITyped)value;
    }

    // <classname>.this.new <typeArgument>()
    // Get the actual declaring class and initialize the outer object of it.
    return findParentField( ((ThisReference)value).getType().getSimpleType() );
  }
}
