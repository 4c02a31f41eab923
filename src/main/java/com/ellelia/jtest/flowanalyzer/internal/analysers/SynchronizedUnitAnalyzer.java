package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Models a synchronized unit as try { lock = expr; acquire(lock); body } finally { release(lock)
 * }. This puts the release on both the normal and the exceptional exit paths.
 */
public abstract class SynchronizedUnitAnalyzer extends StatementAnalyser {

  private ILValue _lhs;

  protected SynchronizedUnitAnalyzer( ILValue lhs, CfgBuildingContext context ) {
    super( context );
    _lhs = lhs;
  }

  @Override
  public IRWCfg analyse()
    throws GraphCreationException, LanguageModelException {
    CfgBuilder builder = getBuilder();
    IExceptionBlockSourceRangeProvider blockSourceRangeProvider =
      createBodySourceRangeProvider( getSynchronizedBlock() );

    /* begin of entire a synchronized block */

    IRWCfg result = new RWCfg( builder ); // entering synchronized scope block

    // enter "try" block
    result.enterScopeBlock( blockSourceRangeProvider );
    result.enterTryBlock( blockSourceRangeProvider );
    IRWCfg tryBlock = new RWCfg( builder );

    // enter synchronized(lock) to try-block
    ISimpleExpression lockedExpr = getLockedExpression( tryBlock );
    TemporaryVariable lockedTemporary;
    // Acquire and release must name one stored value. A lock that is not already a temporary is
    // copied into one, and such a lock must be ITyped.
    if( (lockedExpr instanceof TemporaryVariable) ) {
      lockedTemporary = (TemporaryVariable)lockedExpr;
    }
    else {
      lockedTemporary = builder.createTemporaryVariable( ((ITyped)lockedExpr).getType() );
      tryBlock.append( builder.createDefinition( lockedTemporary, lockedExpr, true ) );
    }

    tryBlock.enterScopeBlock( blockSourceRangeProvider ); // entering a body block in a scope
    // create synchronized statement with temporary variable and leave it as synchronized scope
    tryBlock.append( builder.createAcquireLockElement( getSourceLocation(), lockedTemporary, lockedExpr ) );
    tryBlock.append( BlockStatementAnalyser.analyseBlock( _lhs, getContext(), getSynchronizedBlock() ) );
    // leaving a body block in a scope
    tryBlock.leaveScopeBlock();

    result.append( tryBlock );

    // enter finally{...} block into try-catch-finally
    result.enterFinallyBlock( null );

    // Without a body range, the release is placed at the unit's own location.
    SourceLocation endLocation;
    if( blockSourceRangeProvider != null ) {
      endLocation = blockSourceRangeProvider.getEndLocation();
    }
    else {
      endLocation = getSourceLocation();
    }

    // create synchronized statement as regular statement in finally{...} block
    result.append( builder.createOneElementGraph( builder.createReleaseLockElement( endLocation, lockedTemporary,
      lockedExpr ) ) );

    // leaving try-catch-finally statement
    result.leaveTryBlock();

    // leaving synchronized scope block
    result.leaveScopeBlock();
    /* end of entire a synchronized block */
    return result;
  }

  protected abstract IXBlock getSynchronizedBlock();

  /**
   * Appends whatever is needed to compute the lock to result and returns the locked value.
   */
  protected abstract ISimpleExpression getLockedExpression( IRWCfg result )
    throws GraphCreationException, LanguageModelException;
}
