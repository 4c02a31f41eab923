package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.Iterator;
import java.util.List;

/**
 * Creates CF graph for block statement
 */
public class BlockStatementAnalyser extends StatementAnalyser {
  /**
   * Model of block statement
   */
  private IXBlock _blockStatement = null;
  /**
   * Passed unchanged to every statement of the block.
   */
  private ILValue _lhs;

  /**
   * Constructor.
   * 
   * @param blockStatement Model of block statement
   * @param lhs 左值表达式
   * @param context Context of CFG building
   */
  BlockStatementAnalyser( final IXBlock blockStatement, final ILValue lhs,
    final CfgBuildingContext context ) {
    super( context );
    _blockStatement = blockStatement;
    _lhs = lhs;
  }

  @Override
  public IRWCfg analyse()
    throws GraphCreationException, LanguageModelException {
    // The provider gives the new scope the source range of the block body.
    IExceptionBlockSourceRangeProvider blockSourceRangeProvider = createBodySourceRangeProvider( getNode() );
    IRWCfg result = new RWCfg( getBuilder() );

    // Entering the scope before the statements and leaving it after them confines the block's
    // locals to it.
    result.enterScopeBlock( blockSourceRangeProvider );
    result.append( analyseBlock( _lhs, getContext(), _blockStatement ) );
    result.leaveScopeBlock();

    return result;
  }

  /**
   * Creates CFG for a block of statements
   * 
   * @param blockStatement Block statement model
   * @param context Analysis context
   * @return CFG for a block of statements
   * @throws GraphCreationException
   * @throws LanguageModelException
   */
  public static IRWCfg analyseBlock( final ILValue lhs, final CfgBuildingContext context,
    final IXBlock blockStatement )
    throws GraphCreationException, LanguageModelException {
    List<IXStatement> statements = blockStatement.statements();
    return analyseBlock( lhs, context, statements );
  }

  /**
   * Appends one sub-graph per statement, in list order, all with the same lhs. No scope is opened
   * here, so callers that need one must wrap the result as analyse does. An empty list gives an
   * empty graph.
   */
  public static IRWCfg analyseBlock( final ILValue lhs, final CfgBuildingContext context,
    final List<IXStatement> statements )
    throws GraphCreationException, LanguageModelException {
    IRWCfg subGraph = new RWCfg( context.getBuilder() );

    Iterator<IXStatement> iter = statements.iterator();
    while( iter.hasNext() ) {
      IXStatement statementOfBlock = iter.next();
      subGraph.append( analyseStatement( statementOfBlock, lhs, context ) );
    }

    return subGraph;
  }

  @Override
  protected final IXASTNode getNode() {
    return _blockStatement;
  }
}
