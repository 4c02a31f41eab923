/*
 * Supplies the lock and body of a synchronized method to SynchronizedUnitAnalyzer, which calls
 * getLockedExpression with its try-block graph and then puts the method body between lock acquire
 * and release elements. A static method locks on its class object, which is computed into a
 * temporary before the lock is acquired. Any other method locks on the builder's this reference.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.TypeOperatorExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

import org.eclipse.jdt.core.Flags;

/**
 * Analyses Java's synchronized method body; the lock is the class object for static methods
 * and the this reference otherwise.
 */
public final class SynchronizedMethodAnalyzer extends SynchronizedUnitAnalyzer {

  /**
   * Method whose body is modelled; its modifiers decide between locking on the class and locking
   * on the instance.
   */
  private final IXMethodDeclaration _methodNode;

  public SynchronizedMethodAnalyzer( IXMethodDeclaration methodNode, ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
    _methodNode = methodNode;
  }

  @Override
  protected IXBlock getSynchronizedBlock() {
    return _methodNode.getBody();
  }

  @Override
  protected ISimpleExpression getLockedExpression( IRWCfg result )
    throws GraphCreationException {
    boolean bStatic = Flags.isStatic( _methodNode.getModifiers() );
    ThisReference thisReference = getBuilder().getThisReference();

    if( bStatic && thisReference != null ) { // creates expression with java.lang.Class object
      IModelGeneralType type = thisReference.getType();
      // The this reference only supplies the enclosing type here. A temporary of that type is
      // defined as Type.class, and because a TemporaryVariable is returned, the base class uses it
      // as the lock directly instead of copying it into another temporary.
      ILValue tmpVar = getBuilder().createTemporaryVariable( type );
      IExpression classExpr = new TypeOperatorExpression( Operator.CLASS, USimpleExpression.EMPTY, type );
      result.append( getBuilder().createDefinition( tmpVar, classExpr, true, getSourceLocation() ) );
      return tmpVar;
    }
    return thisReference;
  }

  @Override
  protected IXASTNode getNode() {
    return _methodNode.getBody();
  }
}
