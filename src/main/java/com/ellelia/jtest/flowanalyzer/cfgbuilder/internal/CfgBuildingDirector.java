/*
 * Template for turning one model method into a control flow graph. buildGraph first has
 * createBuilder make a CfgBuilder scoped to the method's parameters, then calls internalBuild.
 * internalBuild skips abstract and native methods and otherwise hands a fresh context to the
 * subclass's internalBuild(CfgBuildingContext). That context shares the director's _graphs list,
 * so nested builds can deposit extra graphs there. Any throwable other than OutOfMemoryError
 * becomes an exception result instead of propagating. buildGraphs then adds the main result to the
 * list.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.factory.CfgBuilderFactory;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationProblemException;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.MethodParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.result.ExceptionGraphCreationResult;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.flowanalysis.repository.UGraphCreationResultFactory;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CfgBuildingDirector {

  private final CfgBuildingContext          _enclosingContext;
  private final SourceLocationFactory       _sourceFactory;
  private final ICfgBuildingListener        _listener;
  /**
   * Owned by this director and passed by reference into every context made in internalBuild.
   * buildGraphs adds the main result after anything nested builds added during the same run.
   */
  private final Collection<IGraphCreationResult> _graphs;

  private final CfgBuilderFactory            _builderFactory = CfgBuilderFactory.INSTANCE;

  protected CfgBuildingDirector( SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener,
                                 CfgBuildingContext enclosingContext ) {
    _sourceFactory = sourceFactory;
    _listener = buildingListener;
    _graphs = new ArrayList<>();
    _enclosingContext = enclosingContext;
  }

  /**
   * Returns null when internalBuild produces no graph, for example for an abstract or native
   * method.
   */
  public final IGraphCreationResult buildGraph() {
    try {
      CfgBuilder builder = createBuilder();
      IMethodCfg graph = internalBuild( builder );
      if( graph == null ) {
        return null;
      }
      return UGraphCreationResultFactory.create( graph );
    }
    catch( OutOfMemoryError e ) {
      throw e;
    }
    catch( NoClassDefFoundError ncdfe ) {
      // Only the message is logged at warn level, while the catch-all below logs the whole
      // throwable.
      Logger.INSTANCE.warn( ncdfe.getMessage() );
      return new ExceptionGraphCreationResult( new GraphCreationProblemException( getMethod(), ncdfe ) );
    }
    catch( LanguageModelException e ) {
      // Logged at debug level only, unlike the other failures, which are logged at warn.
      Logger.INSTANCE.debug( e.getMessage() );
      return new ExceptionGraphCreationResult( new GraphCreationProblemException( getMethod(), e ) );
    }
    catch( Throwable e ) {
      Logger.INSTANCE.warn( e );
      return new ExceptionGraphCreationResult( new GraphCreationProblemException( getMethod(), e ) );
    }
  }

  protected abstract IModelMethod getMethod();

  protected final SourceLocationFactory getSourceLocationFactory() {
    return _sourceFactory;
  }

  protected final ICfgBuildingListener getBuildingListener() {
    return _listener;
  }

  /**
   * The default is no provider. createBuilder passes whatever this returns to the builder factory,
   * so overriding it changes the builder's exception block ranges.
   */
  protected IExceptionBlockSourceRangeProvider getScopeSourceRangeProvider() {
    return null;
  }

  /**
   * Each call runs a new build and appends to the same list, so calling it twice leaves two
   * results for the method in the returned collection.
   */
  public final Collection<IGraphCreationResult> buildGraphs() {
    IGraphCreationResult result = buildGraph();
    if( result != null ) {
      _graphs.add( result );
    }
    return _graphs;
  }

  protected IMethodCfg internalBuild( CfgBuilder builder ) throws GraphCreationException,
                                                                                                   LanguageModelException {
    IModelMethod method = getMethod();
    long flags = method.getFlags();
    // Abstract and native methods have no body to analyse, so no context is created and null flows
    // back to buildGraph.
    if( !UFlags.isAbstract( flags ) && !UFlags.isNative( flags ) ) {
      // A new context is made on each call, but it always wraps this director's _graphs, so graphs
      // it collects show up in buildGraphs.
      CfgBuildingContext context =
        new CfgBuildingContext( builder, getSourceLocationFactory(), getBuildingListener(), _graphs,
                                _enclosingContext );
      return internalBuild( context );
    }
    return null;
  }

  protected final CfgBuilder createBuilder() throws LanguageModelException {
    IModelMethod method = getMethod();
    // Turned into a LanguageModelException, which buildGraph converts into an exception result.
    if( method == null ) {
      throw new LanguageModelException( "Method is null" );
    }
    // The parameter scope is built from the method's parameter types and the names from
    // getParametersNames.
    MethodParameterScope parameterScope =
      new MethodParameterScope( method, new MethodParameterScope.MethodParametersFactory( method.getParameterGeneralTypes(),
                                                                                         getParametersNames() ) );
    return _builderFactory.create( method,
                                   getBuildingListener(),
                                   getScopeSourceRangeProvider(),
                                   parameterScope );
  }

  protected abstract IMethodCfg internalBuild( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException;

  /**
   * The first range runs from the method name up to the body's opening, and the second covers only
   * the last character of the declaration. Example: a declaration at 100 with length 50, name at
   * 110 and body at 130 gives (110, 20) and (149, 1); with no body the first range becomes (110,
   * 50).
   */
  protected final IExceptionBlockSourceRangeProvider createBlockRangeProvider( IXMethodDeclaration node ) {
    int length = node.getLength();
    int startPosition = node.getName().getStartPosition();
    int startLength = length;
    IXBlock body = node.getBody();
    if( body != null ) {
      startLength = body.getStartPosition() - startPosition;
    }
    SourceLocationFactory sourceFactory = getSourceLocationFactory();
    return new ExceptionBlockSourceRangeProvider( sourceFactory.getSourceLocation( startPosition, startLength ),
                                                  sourceFactory.getSourceLocation( node.getStartPosition() +
                                                                                   length - 1, 1 ) );
  }

  /**
   * Subclasses supply the parameter names that createBuilder puts into the parameter scope.
   */
  protected abstract String[] getParametersNames();

}
