/*
 * Builds the control flow graph of a try statement as one scope holding a try region, with catch
 * and finally parts attached to the same graph through enter and leave calls that must stay
 * balanced. Each resource opens its own nested try region before the body. After the body, the
 * resources are closed in reverse order, each in a finally region that calls close only when the
 * resource is not null. Each catch clause graph first asserts that the caught exception is
 * non-null and then runs its body, and the optional finally body is attached last.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXUnionType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.Assert;
import com.ellelia.xtest.flowanalysis.cfg.element.CatchBlock;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.CatchBlockParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.ArtificialMethodCallCreator;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Analyses Java's try statement with resource expressions and catch statement with multi-catch types.
 */
final class TryStatementAnalyser extends StatementAnalyser {

  private final IXTryStatement _tryStatement;
  /**
   * Resource expressions in declaration order; never null, because the constructor substitutes an
   * empty list.
   */
  private final List<IXExpression> _resources;
  /**
   * Passed unchanged to every block analysed here: the try body and the catch and finally bodies.
   */
  private ILValue _lhs;

  TryStatementAnalyser( IXTryStatement tryStatement, ILValue lhs, CfgBuildingContext context ) {
    super( context );
    _tryStatement = tryStatement;
    _lhs = lhs;

    List<IXExpression> resources = tryStatement.getResources();

    if( resources == null ) {
      resources = Collections.emptyList();
    }
    _resources = resources;
  }

  @Override
  public IRWCfg analyse()
    throws GraphCreationException, LanguageModelException {

    IExceptionBlockSourceRangeProvider blockSourceRangeProvider = createBodySourceRangeProvider( getNode() );
    IRWCfg tryCatchFinallyGraph = new RWCfg( getBuilder() );

    // Order matters here. The scope and try region are entered first, resources and the body fill
    // the try region, and catch clauses and finally are attached to it. The try region and scope
    // are then left in reverse order of entry.
    tryCatchFinallyGraph.enterScopeBlock( blockSourceRangeProvider );
    tryCatchFinallyGraph.enterTryBlock( blockSourceRangeProvider );

    allocateResources( tryCatchFinallyGraph );
    tryCatchFinallyGraph.append( createGraphForBlock( _tryStatement.getBody() ) );
    // Closing right after the body nests the resource try regions inside the statement's own try
    // region, and all of them are left before its catch clauses are entered.
    closeResources( tryCatchFinallyGraph );

    Iterator<IXCatchClause> iter = _tryStatement.catchClauses().iterator();

    while( iter.hasNext() ) {
      processCatchClause( iter.next(), tryCatchFinallyGraph );
    }

    processFinallyBlock( _tryStatement.getFinallyBody(), tryCatchFinallyGraph );

    tryCatchFinallyGraph.leaveTryBlock();
    tryCatchFinallyGraph.leaveScopeBlock();

    return tryCatchFinallyGraph;
  }

  @Override
  protected IXASTNode getNode() {
    return _tryStatement;
  }

  private void allocateResources( IRWCfg graph )
    throws GraphCreationException, LanguageModelException {
    // Only variable declarations and plain names count as resources; any other expression is
    // skipped both here and in closeResources, so the try regions entered here match those left
    // there one for one. Example: try (A a = f(); B b = g()) becomes try { a = f(); try { b = g();
    // body } finally { close b } } finally { close a }.
    for( IXExpression theDeclaration : _resources ) {
      if( !(theDeclaration instanceof IXVariableDeclarationExpression)
          && !(theDeclaration instanceof IXSimpleName) ) {
        continue;
      }

      IExceptionBlockSourceRangeProvider blockSourceRangeProvider =
        createBodySourceRangeProvider( theDeclaration );

      graph.enterTryBlock( blockSourceRangeProvider );
      if( theDeclaration instanceof IXVariableDeclarationExpression ) {
        IXVariableDeclarationExpression declaration = (IXVariableDeclarationExpression)theDeclaration;
        graph.append( VariableDeclarationFragmentsAnalyser.LOCAL_VARIABLE_DECLARATION_ANALYSER
          .analyse( getContext(), declaration.fragments(), declaration.getType(), false, false, 0L ) );
      }
    }
  }

  private void closeResources( IRWCfg graph )
    throws GraphCreationException, LanguageModelException {
    // Add close calls; these flags are appended to the elements created for them
    getBuilder().setFlagsToBeAppended( 1024L );
    // Iterating backwards from the end closes the last-opened resource first, leaving the
    // innermost try region first; an empty list skips the loop.
    for( ListIterator<IXExpression> it = _resources.listIterator( _resources.size() ); it.hasPrevious(); ) {
      IXExpression theDeclaration = it.previous();

      IXSimpleName resourceName = null;
      
      if( theDeclaration instanceof IXVariableDeclarationExpression ) {
        // Only the first fragment's name is used as the resource to close.
        resourceName =
          ((IXVariableDeclarationFragment)((IXVariableDeclarationExpression)theDeclaration).fragments().get( 0 )).getName();
      }
      else if( theDeclaration instanceof IXSimpleName ) {
        resourceName = (IXSimpleName)theDeclaration;
      }
      
      if( resourceName != null ) {
        // Each closed resource gets a finally region on the innermost open try region, and
        // leaveTryBlock below then leaves that region.
        graph.enterFinallyBlock( null );

        // We need to define variable containing the condition of check for which the close call
        // will be generated. If the resource is not null, then the close call is generated
        // inside the if-block.
        TemporaryVariable controlValue =
          getBuilder().createTemporaryVariable( JavaLanguage.get().getPrimitiveBoolean() );
        ISimpleExpression leftOperand = getSubExpressionValue( resourceName, graph );
        IExpression resultExpression =
          new BinaryOperatorExpression( BinaryOperator.NOT_EQUAL, leftOperand, NullReference.INSTANCE );

        Definition definition =
          getBuilder().createDefinition( controlValue, resultExpression, true, null );
        graph.append( definition );

        // If the create close call returns null, then create NO_OP instead of a call.
        IRWCfg thenBranch = new RWCfg( getBuilder() );
        // The target of the close call is looked up by name in the builder's current scope rather
        // than taken from the evaluated operand.
        ILValue resourceLValue = findNamedVariable( getBuilder().getCurrentScope(), resourceName );
        ControlFlowElement closeMethodCall =
          ArtificialMethodCallCreator.createMethodCall( resourceLValue, resourceLValue.getType(), "close", //$NON-NLS-1$
            new ITyped[0], new String[0], null, getSourceLocation(), getBuilder() );

        if( closeMethodCall == null ) {
          thenBranch.append( getBuilder().createNoOpCfg( null ) );
        }
        else {
          thenBranch.append( closeMethodCall );
        }

        IRWCfg elseBranch = getBuilder().createNoOpCfg( null );
        IRWCfg ifStatementSubGraph = new RWCfg( getBuilder() );
        // The if statement branches on the boolean temporary: the then branch holds the close call
        // and the else branch a no-op, so a null resource is never closed.
        ifStatementSubGraph.append( UCfgBuilder.createIfStatement( controlValue, thenBranch, elseBranch,
          getBuilder(), getSourceLocation() ) );
        graph.append( ifStatementSubGraph );
        graph.leaveTryBlock();
      }
    }
    getBuilder().clearFlagsToBeAppended( 1024L );
  }

  private void processCatchClause( IXCatchClause catchClause, IRWCfg tryCatchFinallyGraph )
    throws GraphCreationException, LanguageModelException {
    IXSingleVariableDeclaration exception = catchClause.getException();
    String sExceptionNameName = exception.getName().getIdentifier();
    IXType type = exception.getType();

    IModelGeneralType[] aCaughtTypes;

    // The declared type is resolved as a whole and becomes the type of the exception variable; for
    // a union type it is resolved from the union node itself.
    IModelGeneralType exceptionObjectType = resolveGeneralType( type, getProject(), getContext() );

    if( type instanceof IXUnionType ) {
      IXUnionType unionType = (IXUnionType)type;
      // For a multi-catch, each alternative is resolved separately: catch (IOException |
      // SQLException e) yields two caught types, while a single type yields one element that is
      // also the variable's type.
      aCaughtTypes = unionType.getTypes().stream().map( t -> {
        return resolveGeneralType( t, getProject(), getContext() );
      } ).toArray( IModelGeneralType[]::new );
    }
    else {
      aCaughtTypes = new IModelGeneralType[] { exceptionObjectType };
    }

    createCatchClause( aCaughtTypes, exceptionObjectType, sExceptionNameName, catchClause,
      tryCatchFinallyGraph );
  }

  private void createCatchClause( IModelGeneralType[] aCaughtTypes, IModelGeneralType exceptionObjectType,
    String sExceptioName, IXCatchClause catchClause, IRWCfg tryCatchFinallyGraph )
    throws GraphCreationException, LanguageModelException {
    IXBlock catchClauseBlock = catchClause.getBody();
    IExceptionBlockSourceRangeProvider catchBlockScopeSourceRangeProvider =
      createBodySourceRangeProvider( catchClauseBlock );

    // Entering the catch block first is required, because getCurrentCatchBlock below reads the
    // builder's current block to find this clause's parameter scope.
    tryCatchFinallyGraph.enterCatchBlock( aCaughtTypes, exceptionObjectType, catchBlockScopeSourceRangeProvider,
      sExceptioName, false );

    // create catch clause graph with add assert expressions
    CfgBuilder builder = getBuilder();
    // The constraint's location has the clause's length minus its body's length and starts at the
    // clause's start, so it spans the header before the body. For example, a clause at offset 100
    // with length 40 and a body of length 25 gives 15 characters from offset 100.
    SourceLocation constraintRange = getSourceLocation( catchClause.getLength() - catchClauseBlock.getLength(),
      catchClause.getStartPosition() );
    CatchBlock currentCatchBlock = UCfgBuilder.getCurrentCatchBlock( builder.getCurrentBlock() );
    CatchBlockParameterScope parameterScope = currentCatchBlock.getParameterScope();
    IParameter caughtExpVar = parameterScope.getParameter();
    IRWCfg catchClauseGraph = new RWCfg( builder );

    catchClauseGraph.enterScopeBlock( null );

    // combine graph sources
    catchClauseGraph.append( createCaughtExceptionConstraint( caughtExpVar, constraintRange ) );
    // The non-null constraint is appended before the body, so it holds for the caught variable
    // throughout the clause.
    catchClauseGraph.append( createGraphForBlock( catchClauseBlock ) );
    catchClauseGraph.leaveScopeBlock(); // leaving catch clause in a scope
    tryCatchFinallyGraph.append( catchClauseGraph );
  }

  private void processFinallyBlock( IXBlock finallyBlockNode, IRWCfg tryCatchFinallyGraph )
    throws GraphCreationException, LanguageModelException {
    // A try statement without finally enters no finally region; leaveTryBlock in analyse still
    // leaves the try region.
    if( finallyBlockNode == null ) {
      return;
    }
    IExceptionBlockSourceRangeProvider blockSourceRangeProvider =
      createBodySourceRangeProvider( finallyBlockNode );

    tryCatchFinallyGraph.enterFinallyBlock( blockSourceRangeProvider );
    tryCatchFinallyGraph.append( createGraphForBlock( finallyBlockNode ) );
  }

  private IRWCfg createGraphForBlock( IXBlock blockNode )
    throws GraphCreationException, LanguageModelException {
    IRWCfg result = new BlockStatementAnalyser( blockNode, _lhs, getContext() ).analyse();

    // A block with no leader element is replaced by a no-op at the block's location, so callers
    // always get a graph to append. The warning fires only when the block had statements, since an
    // empty block is expected to produce nothing.
    if( result.getLeader() == null ) {
      if( blockNode.statements().size() > 0 ) {
        Logger.INSTANCE.warn( "Got empty graph for block due analysis problems." ); //$NON-NLS-1$
      }
      result = getBuilder().createNoOpCfg( getSourceLocation( blockNode ) );
    }
    return result;
  }

  private IRWCfg createCaughtExceptionConstraint( IParameter caughtVar, SourceLocation srcLocation ) {
    CfgBuilder builder = getBuilder();
    // The boolean temporary is defined as caughtVar != null and the assert reads it, so the
    // definition must come before the assert in the returned graph.
    ILValue assertControlValue = builder.createTemporaryVariable( getBooleanType() );
    IExpression controlExpression = new BinaryOperatorExpression( BinaryOperator.NOT_EQUAL,
      new ISimpleExpression[] { caughtVar, NullReference.INSTANCE } );
    Assert assertElement = builder.createAssert( srcLocation, assertControlValue, new ArrayList<>() );
    // The assert and its definition get the same extra flag bit, OR-ed onto their existing flags.
    assertElement.setFlags( assertElement.getFlags() | 0x20000000L );

    Definition definition = builder.createDefinition( assertControlValue, controlExpression, true );
    definition.setFlags( definition.getFlags() | 0x20000000L );

    IRWCfg catchClauseGraph = builder.createOneElementGraph( definition );

    catchClauseGraph.append( assertElement );
    return catchClauseGraph;
  }
}
