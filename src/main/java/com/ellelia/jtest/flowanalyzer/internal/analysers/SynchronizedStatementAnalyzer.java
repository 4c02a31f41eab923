/*
 * Supplies the lock expression and body of a synchronized statement to SynchronizedUnitAnalyzer,
 * which models them as lock acquire, body and lock release inside a try/finally.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyses Java's synchronized statement, whose lock is provided by an expression.
 */
public final class SynchronizedStatementAnalyzer extends SynchronizedUnitAnalyzer {

  private final IXSynchronizedStatement _synchStatement;

  SynchronizedStatementAnalyzer( IXSynchronizedStatement statement, ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
    _synchStatement = statement;
  }

  @Override
  protected IXBlock getSynchronizedBlock() {
    return _synchStatement.getBody();
  }

  @Override
  protected ISimpleExpression getLockedExpression( IRWCfg result )
    throws GraphCreationException, LanguageModelException {
    // The lock expression is evaluated into the try-block graph that the base class passes in, so
    // its elements come before lock acquisition. A result that is not a temporary is then copied
    // into one by the base class.
    return getSubExpressionValue( _synchStatement.getExpression(), result );
  }

  @Override
  protected IXASTNode getNode() {
    // The whole statement, not only its body, is the node reported for this analyser.
    return _synchStatement;
  }
}
