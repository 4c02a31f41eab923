/*
 * Builds the control flow graph of a declared Java method from its AST node. The constructor
 * resolves the declaration's binding into a model method of the given project. internalBuild then
 * rejects a missing body, builds the body graph and hands it to the context's builder for the
 * final result. Synchronized methods go through a dedicated analyser, and all others are analysed
 * as a plain block statement. Scope ranges and parameter names both come from the same declaration
 * node.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.internal.analysers.StatementAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.SynchronizedMethodAnalyzer;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationProblemException;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;

import org.eclipse.jdt.core.Flags;

public class MethodCfgBuildingDirector extends CfgBuildingDirector {

  public MethodCfgBuildingDirector( IXMethodDeclaration methodNode,
                                    SourceLocationFactory sourceFactory,
                                    ICfgBuildingListener buildingListener,
                                    CfgBuildingContext enclosingContext,
                                    IModelProject project ) {
    super( sourceFactory, buildingListener, enclosingContext );

    // Resolved once at construction, so getMethod and error messages reuse the same model method
    // without repeating the lookup.
    IXMethodBinding binding = methodNode.resolveBinding();
    _method = JavaModelFactory.INSTANCE.getMethod( binding, project );
    _methodNode = methodNode;
  }

  @Override
  protected IMethodCfg internalBuild( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException {
    IXBlock body = _methodNode.getBody();

    // A declaration without a body cannot be graphed, so this fails with a problem exception
    // naming the method instead of returning a result.
    if( body == null ) {
      throw new GraphCreationProblemException( getMethod(), "Null body of the method " + getMethod() );
    }
    return context.getBuilder().getResult( "Java", 0, buildMethodBodyGraph( context ) );
  }

  @Override
  protected IExceptionBlockSourceRangeProvider getScopeSourceRangeProvider() {
    // The scope range covers the whole method declaration node, not only its body.
    return createBlockRangeProvider( _methodNode );
  }

  private IRWCfg buildMethodBodyGraph( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    // Read again here; on the internalBuild path it has already been checked to be non-null.
    IXBlock body = _methodNode.getBody();

    IRWCfg bodyGraph;
    // The modifiers are tested with JDT flag constants. A synchronized method is handed to its own
    // analyser with the whole declaration, while other methods pass only the body to the statement
    // analyser.
    if( Flags.isSynchronized( _methodNode.getModifiers() ) ) {
      SynchronizedMethodAnalyzer analyser = new SynchronizedMethodAnalyzer( _methodNode, null, context );
      bodyGraph = analyser.analyse();
    }
    else { 
      bodyGraph = StatementAnalyser.analyseStatement( body, null, context );
    }
    return bodyGraph;
  }
    
  /**
   * Final, so subclasses always see the method resolved in the constructor.
   */
  final protected IModelMethod getMethod() {
    return _method;
  }

  // Overridden methods & Template pattern implementation methods  
  @Override
  protected String[] getParametersNames() {
    // Names are taken from the declaration node itself rather than from the resolved model method.
    return UAstNode.getParametersNames( _methodNode );
  }

  // Private data
  private IXMethodDeclaration _methodNode = null;
  private IModelMethod _method = null;
}
