/*
 * Turns a Java lambda expression into control-flow graph form. The lambda body is built as
 * separate method graphs and added to the context's result graphs. The expression itself becomes a
 * temporary variable holding a newly allocated object of the lambda's type, and each fake field of
 * that type is filled with the enclosing instance or a same-named local variable. The allocation
 * and field copies form one graph that is appended to the caller's graph.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.InitializationUtil;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.LambdaMethodCfgBuildingDirector;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.AllocationExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.Collection;

/**
 * Analyses Lambda method declarations in Java source.
 */
public class LambdaExpressionAnalyser extends PseudoExpressionAnalyser {

  private IXLambdaExpression _node = null;
  /**
   * Model type of the lambda, resolved once in the constructor; its method is the functional
   * method whose return type decides how a short body is built, and its fake fields drive the
   * captured-value copies.
   */
  private IModelMethodReferenceType _type = null;
  /**
   * Collects the allocation and captured-field definitions; it is created once per analyser, so
   * every call to analyseExpression appends to this same graph.
   */
  private IRWCfg _resultCFG = null;

  LambdaExpressionAnalyser( IXLambdaExpression node,
                            ILValue lhs,
                            CfgBuildingContext context,
                            boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    _node = node;
    // The type is looked up in the project of the method whose graph the context's builder is
    // currently building.
    _type =
      JavaModelFactory.INSTANCE
        .getLambdaExpressionType( node, getContext().getBuilder().getMethod().getProject() );
    _resultCFG = new RWCfg( getBuilder() );
  }

  @Override
  protected IXASTNode getNode() {
    return _node;
  }

  public IRWCfg analyseShortLambdaExpression( IXExpression expression,
                                              ILValue lhs,
                                              CfgBuildingContext context, boolean bIsDeclaration  )
    throws GraphCreationException, LanguageModelException {
    IRWCfg graph = new RWCfg( context.getBuilder() );

    // A void functional method gives the body no value, so the expression is analysed only for its
    // effects, with no left-hand side. Otherwise its value is computed into graph and returned;
    // for x -> x + 1, the return statement carries the simple expression holding x + 1.
    if( _type.getMethod().getReturnGeneralType().isVoid() ) {
      graph.append( PseudoExpressionAnalyser.analyseExpression( expression, null, _context, false ) );
    } else {
      ISimpleExpression var = getSubExpressionValue( expression, graph );
      ReturnStatement retStatement = context.getBuilder().createReturnStatement( getSourceLocation(), var );
      graph.append( retStatement );
    }

    return graph;
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {

    IModelMethod lambdaMethod = _type.getMethod();

    LambdaMethodCfgBuildingDirector director =
      new LambdaMethodCfgBuildingDirector( _context.getSourceLocationFactory(), _context.getBuildingListener(), _context,
        _node, lambdaMethod, this );
    // The body graphs are built before the allocation and kept as separate result graphs rather
    // than inlined into the caller's graph.
    _context.getResultGraphs().addAll( director.buildGraphs() );

    SourceLocation srcLocation = getSourceLocation( _node.getLength(), _node.getStartPosition() );
    IModelGeneralType resultGeneralType = _type.toGeneralType();
    CfgBuilder builder = getBuilder();
    ILValue allocatedVariable = builder.createTemporaryVariable( resultGeneralType, srcLocation );
    IExpression allocationExpression = new AllocationExpression( resultGeneralType, null );
    // The allocation is defined before the loop so that each field access below writes into an
    // object that already exists.
    _resultCFG.append( builder.createDefinition( allocatedVariable, allocationExpression, true, srcLocation ) );

    CfgBuildingContext context = getContext();
    Collection<IModelField> additionalCtorParams = InitializationUtil.getFakeFields( _type );

    for( IModelField fakeField : additionalCtorParams ) {
      FieldAccess fieldAccess = FieldAccess.getInstanceFieldAccess( fakeField, allocatedVariable );

      ISimpleExpression rvalue;
      // The enclosing-instance accessor gets the parent field found two declaring types above the
      // lambda method. Every other fake field is matched by name to a local variable visible in
      // the current scope.
      if( fakeField.equals( ClassFieldsDescriptor.getDescriptor( _type ).getEnclosingInstanceAccessor() ) ) {
        rvalue = findParentField( lambdaMethod.getDeclaringType().getDeclaringType() );
      } else {
        rvalue = AstNodeAnalyser.findLocalVariable( builder.getCurrentScope(), builder, fakeField.getName(), context );
      }

      _resultCFG.append( builder.createDefinition( fieldAccess, rvalue, false ) );
    }

    // The caller's graph receives the allocation and field copies in order, and the allocated
    // temporary is the value of the lambda expression.
    parentGraph.append( _resultCFG );
    return allocatedVariable;
  }
}
