package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Base class to handle common functionality of conditional statements.  
 */
abstract class ConditionalStatementAnalyser extends StatementAnalyser {

  /**
   * The same lhs is given to every branch that this analyser builds.
   */
  private ILValue _lhs;

  /**
   * The main constructor
   * 
   * @param lhs left part expression for the statement
   * @param context the context object.
   */
  ConditionalStatementAnalyser( ILValue lhs, CfgBuildingContext context ) {
    super( context );
    _lhs = lhs;
  }

  /**
   * Returns an expression associated with current conditional statement.
   * @return the control expression.
   */
  protected abstract IXExpression getControlExpression();
  
  /** 
   * Creates a graph to handle expression associated with current 
   * conditional statement.
   */
  protected ISimpleExpression analyseControlValue( IRWCfg currentGraph )
    throws GraphCreationException, LanguageModelException {
    // extract control condition expression
    IXExpression controlValueExpression = getControlExpression();
    // analyse this control value expression
    return getSubExpressionValue( controlValueExpression, currentGraph );
  }

  /** 
   * Creates a graph to handle a branch of current conditional statement.
   */
  protected IRWCfg createIfBranchGraph( IXStatement branchStatement ) 
    throws GraphCreationException, LanguageModelException {
    // A missing branch, such as an 'if' with no 'else', becomes a no-op graph with no source
    // location.
    if ( branchStatement == null ) {
      return getBuilder().createNoOpCfg( null );
    }
    
    // an empty block yields a no-op graph
    if ( branchStatement.getNodeType() == IXASTNode.BLOCK && ((IXBlock)branchStatement).statements().size() == 0 ) {
      // Unlike the missing branch case, the no-op graph for an empty block keeps the block's
      // location.
      return getBuilder().createNoOpCfg( getSourceLocation( branchStatement ) );
    }
    
    // Branches are analysed with this statement's lhs and context, so results from both branches
    // end up in the same place.
    return analyseStatement( branchStatement, _lhs, getContext() );
  }
}
