package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * {@link AstNodeAnalyser} for {@link IXConditionalExpression}
 *
 */
public class ConditionalExpressionAnalyser extends PseudoExpressionAnalyser {

  /** Conditional expression instance */
  private final IXConditionalExpression _expression;
  
  /**
   * The main constructor
   * 
   * @param expression the input condition expression
   * @param lhs the variable which will store expression result
   * @param context the context object
   * @param bIsDeclaration the flag that indicates whether current
   * expressions is situated in variable declaration statement
   */
  ConditionalExpressionAnalyser( IXConditionalExpression expression,
                                 ILValue lhs,
                                 CfgBuildingContext context,
                                 boolean bIsDeclaration  ) {
    super( lhs, context, bIsDeclaration );
    _expression = expression;    
  }

  /** @see PseudoExpressionAnalyser#analyseExpression(IRWCfg) */
  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    
    // The condition is evaluated straight into the parent graph, so it comes before the if
    // statement built below.
    ISimpleExpression controlValue = getSubExpressionValue( _expression.getExpression(), parentGraph );

    // Each branch gets its own graph, so the two branch graphs can become the two arms of a single
    // if statement.
    IRWCfg thenSubCFG = analyseBranch( _expression.getThenExpression() );
    IRWCfg elseSubCFG = analyseBranch( _expression.getElseExpression() );
    
    // A temporary that holds the result takes the location of the whole conditional expression.
    if ( _lhs instanceof TemporaryVariable ){
      ((TemporaryVariable)_lhs).setSourceLocation( getSourceLocation() );
    }
    
    IRWCfg ifStatment = UCfgBuilder.createIfStatement( controlValue, //
                                                       thenSubCFG, //
                                                       elseSubCFG, //
                                                       getBuilder(), //
                                                       getSourceLocation() );
    
    parentGraph.append( ifStatment );

    // The caller must not attach a result expression, because all of the work is already in
    // parentGraph.
    return null; // null means all RWCfg was added to parent graph
  }

  private IRWCfg analyseBranch( IXExpression expression )
    throws GraphCreationException, LanguageModelException {

    IRWCfg resultGraph = new RWCfg( getBuilder() );

    IExpression result = analyseExpression( expression, resultGraph );
    attachExpressionGraph( result, resultGraph );
 
    // A branch that produces no elements, for example a constant whose value is not kept, would
    // leave the if without an arm. A no-op graph is used instead.
    if ( resultGraph.getLeader() == null ) {
      // to handle following statements:
      //   - 'return flag ? "assign" : "assign";'
      //   - 'flag ? "assign" : "assign";'
      String sLogMessage = UFormat.format( "Got wrong result during 'then' block analyse for node: {0}", //$NON-NLS-1$
                                           new Object[] { _expression } );
      Logger.INSTANCE.warn( sLogMessage );

      return getBuilder().createNoOpCfg( getSourceLocation() );
    }
    
    return resultGraph;
  }
  
  /**
   * Returns current conditional expression instance.
   * 
   * @return current conditional expression.
   */
  @Override
  protected final IXASTNode getNode() {
    return _expression;
  }
}
