/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.MethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptorStack;
import com.ellelia.xtest.flowanalysis.cfg.element.Assert;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.element.GraphBoundary;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.JumpInFlow;
import com.ellelia.xtest.flowanalysis.cfg.element.LockElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.NoOp;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.SwitchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.ThrowStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.UnprocessedCodeElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.scoped.LocalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.ChangeableLocalScope;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.MethodParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.VariableVisibilityScope;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.IModelType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Builds the graph of one method: makes its elements and variables, keeps the scopes of the
 * variables and the try/catch/finally block being built, and puts the method's graph together.
 * Flags set with setFlagsToBeAppended go into every element made until they are cleared.
 */
public class CfgBuilder {

  private final IModelMethod _method;
  private final ICfgBuildingListener _listener;
  private final IExceptionBlockSourceRangeProvider _rangeProvider;
  private final MethodParameterScope _parameterScope;
  private final Deque<VariableVisibilityScope> _scopes = new ArrayDeque<VariableVisibilityScope>();
  private final Deque<Object> _blocks = new ArrayDeque<Object>();
  private final FlowBreakPointDescriptorStack _breakPoints = new FlowBreakPointDescriptorStack();
  private long _flagsToBeAppended;
  private int _temporaryCount;

  public CfgBuilder( IModelMethod method, ICfgBuildingListener listener, IExceptionBlockSourceRangeProvider rangeProvider,
              MethodParameterScope parameterScope ) {
    _method = method;
    _listener = listener;
    _rangeProvider = rangeProvider;
    _parameterScope = parameterScope;
    _scopes.push( parameterScope );
  }

  public IModelMethod getMethod() {
    return _method;
  }

  public IParameter[] getParameters() {
    return _parameterScope.getParameters();
  }

  public ThisReference getThisReference() {
    IModelType declaringType = _method.getDeclaringType();
    return ThisReference.get( declaringType == null ? null : declaringType.toGeneralType() );
  }

  /**
   * In the graph of a method reference or lambda, the reference to the object of the method that
   * it is declared in; elsewhere the usual this.
   */
  public ThisReference getThisReferenceWithRespectToReferenceMethod() {
    if( _method instanceof IModelReferenceMethod ) {
      IModelMethod calledMethod = ((IModelReferenceMethod)_method).getCalledMethod();
      if( calledMethod != null && calledMethod.getDeclaringType() != null ) {
        return ThisReference.get( calledMethod.getDeclaringType().toGeneralType() );
      }
    }
    return getThisReference();
  }

  public ILanguageDialect getLanguageDialect() {
    return _method.getLanguageDialect();
  }

  public VariableVisibilityScope getCurrentScope() {
    return _scopes.peek();
  }

  /**
   * The innermost try, catch or finally block being built (a CatchBlock inside a catch block),
   * or null.
   */
  public Object getCurrentBlock() {
    return _blocks.peek();
  }

  public void enterBlock( Object block ) {
    _blocks.push( block );
  }

  public void replaceBlock( Object block ) {
    _blocks.pop();
    _blocks.push( block );
  }

  public void leaveBlock() {
    _blocks.pop();
  }

  public FlowBreakPointDescriptorStack getBreakPointDescriptorStack() {
    return _breakPoints;
  }

  public long getFlagsToBeAppended() {
    return _flagsToBeAppended;
  }

  public void setFlagsToBeAppended( long flags ) {
    _flagsToBeAppended |= flags;
  }

  public void clearFlagsToBeAppended( long flags ) {
    _flagsToBeAppended &= ~flags;
  }

  public void enterScopeBlock( IExceptionBlockSourceRangeProvider rangeProvider ) {
    enterScope( new ChangeableLocalScope( _method, getCurrentScope() ) );
  }

  public IRWCfg leaveScopeBlock( IRWCfg graph, IExceptionBlockSourceRangeProvider rangeProvider ) {
    leaveScope();
    return graph;
  }

  public void enterScope( VariableVisibilityScope scope ) {
    _scopes.push( scope );
  }

  /**
   * Leaves the innermost scope; the method's parameter scope is never left.
   */
  public void leaveScope() {
    if( _scopes.size() > 1 ) {
      _scopes.pop();
    }
  }

  public Definition createDefinition( ILValue variable, IExpression expression, boolean bDeclaration ) {
    return createDefinition( variable, expression, bDeclaration, null );
  }

  public Definition createDefinition( ILValue variable, IExpression expression, boolean bDeclaration,
                                      SourceLocation sourceLocation ) {
    return new Definition( sourceLocation, _flagsToBeAppended, variable, expression, bDeclaration );
  }

  public Definition createDefinition( ILValue variable, IExpression expression, boolean bDeclaration, boolean bArtificial,
                                      SourceLocation sourceLocation ) {
    return new Definition( sourceLocation, _flagsToBeAppended, variable, expression, bDeclaration );
  }

  public TemporaryVariable createTemporaryVariable( com.ellelia.xtest.language.api.IModelGeneralType type ) {
    return createTemporaryVariable( type, null );
  }

  public TemporaryVariable createTemporaryVariable( com.ellelia.xtest.language.api.IModelGeneralType type,
                                                    SourceLocation sourceLocation ) {
    VariableVisibilityScope scope = getCurrentScope();
    TemporaryVariable result = new TemporaryVariable( "$tmp" + (++_temporaryCount), type, scope );
    result.setSourceLocation( sourceLocation );
    scope.addVariable( result );
    return result;
  }

  public TemporaryVariable createTemporaryVariableWithFullScopeLife( com.ellelia.xtest.language.api.IModelGeneralType type ) {
    TemporaryVariable result = createTemporaryVariable( type );
    result.setFullScopeLife();
    return result;
  }

  /**
   * Declares a local variable of the source in the current scope.
   */
  public LocalVariable createLocalVariable( com.ellelia.xtest.language.api.IModelGeneralType type, String sName, long flags ) {
    VariableVisibilityScope scope = getCurrentScope();
    LocalVariable result = new LocalVariable( type, sName, flags, scope );
    scope.addVariable( result );
    return result;
  }

  public MethodCall createMethodCall( SourceLocation sourceLocation, MethodCall.ComponentsBundle components,
                                      boolean bDeclaration ) {
    return createMethodCall( sourceLocation, components, bDeclaration, true );
  }

  public MethodCall createMethodCall( SourceLocation sourceLocation, MethodCall.ComponentsBundle components,
                                      boolean bDeclaration, boolean bVirtual ) {
    return new MethodCall( sourceLocation, _flagsToBeAppended, components, bDeclaration, bVirtual );
  }

  public MethodCall createMethodCall( SourceLocation sourceLocation, MethodCall.ComponentsBundle components,
                                      boolean bDeclaration, boolean bVirtual, boolean bArtificial ) {
    return new MethodCall( sourceLocation, _flagsToBeAppended, components, bDeclaration, bVirtual );
  }

  public ControlFlowElement createNoOp( SourceLocation sourceLocation ) {
    return new NoOp( sourceLocation, _flagsToBeAppended );
  }

  public IRWCfg createNoOpCfg( SourceLocation sourceLocation ) {
    return createOneElementGraph( createNoOp( sourceLocation ) );
  }

  public IRWCfg createOneElementGraph( ControlFlowElement element ) {
    return RWCfg.oneElement( this, element );
  }

  public ReturnStatement createReturnStatement( SourceLocation sourceLocation, ISimpleExpression value ) {
    return new ReturnStatement( sourceLocation, _flagsToBeAppended, value );
  }

  public ControlFlowElement createThrowStatement( SourceLocation sourceLocation, ITyped thrownValue ) {
    return new ThrowStatement( sourceLocation, _flagsToBeAppended, thrownValue );
  }

  public JumpInFlow createJumpInFlow( SourceLocation sourceLocation ) {
    return new JumpInFlow( sourceLocation, _flagsToBeAppended );
  }

  public SwitchStatement createSwitchStatement( SourceLocation sourceLocation, ISimpleExpression controlValue ) {
    return new SwitchStatement( sourceLocation, _flagsToBeAppended, controlValue );
  }

  public Assert createAssert( SourceLocation sourceLocation, ISimpleExpression condition,
                              List<? extends ISimpleExpression> additionalValues ) {
    return new Assert( sourceLocation, _flagsToBeAppended, condition, new ArrayList<ISimpleExpression>( additionalValues ) );
  }

  public ControlFlowElement createAcquireLockElement( SourceLocation sourceLocation, ILValue lockVariable,
                                                      ISimpleExpression lockedValue ) {
    return new LockElement( sourceLocation, _flagsToBeAppended, true, lockVariable, lockedValue );
  }

  public ControlFlowElement createReleaseLockElement( SourceLocation sourceLocation, ILValue lockVariable,
                                                      ISimpleExpression lockedValue ) {
    return new LockElement( sourceLocation, _flagsToBeAppended, false, lockVariable, lockedValue );
  }

  public ControlFlowElement createUnprocessedCodeElement( int kind, SourceLocation sourceLocation, String sText ) {
    return new UnprocessedCodeElement( sourceLocation, _flagsToBeAppended, kind, sText );
  }

  public BooleanConstant getBooleanTrue() {
    return BooleanConstant.get( getLanguageDialect().getPrimitiveBoolean(), true );
  }

  public BooleanConstant getBooleanFalse() {
    return BooleanConstant.get( getLanguageDialect().getPrimitiveBoolean(), false );
  }

  /**
   * The method's graph: an entry before the body and an exit that the body's open ends and returns
   * reach by normal edges and its uncaught exceptions by exceptional edges.
   */
  public IMethodCfg getResult( String sLanguage, int kind, IRWCfg body ) {
    SourceLocation start = _rangeProvider == null ? null : _rangeProvider.getStartLocation();
    SourceLocation end = _rangeProvider == null ? null : _rangeProvider.getEndLocation();
    GraphBoundary entry = new GraphBoundary( start, true );
    GraphBoundary exit = new GraphBoundary( end, false );
    RWCfg graph = RWCfg.oneElement( this, entry );
    graph.append( body );
    for( ControlFlowElement openEnd : graph.getOpenEnds() ) {
      openEnd.addSuccessor( exit );
    }
    for( ControlFlowElement returnElement : graph.getPendingReturns() ) {
      returnElement.addSuccessor( exit );
    }
    for( ControlFlowElement thrower : graph.getPendingThrowers() ) {
      thrower.addExceptionalSuccessor( exit );
    }
    List<IControlFlowElement> elements = new ArrayList<IControlFlowElement>();
    for( IControlFlowElement element : graph ) {
      elements.add( element );
    }
    elements.add( exit );
    return new MethodCfg( _method, sLanguage, entry, exit, elements );
  }
}
