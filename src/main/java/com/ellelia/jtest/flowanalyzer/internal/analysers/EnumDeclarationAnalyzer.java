/*
 * Builds control flow graphs for an enum declaration. For each enum constant that has a class
 * body, it resolves the constant's constructor binding to a model method and hands the body to an
 * anonymous-class analyzer. Those results are collected first, and the results of the inherited
 * type-level analysis are appended after them. The enum's body declarations feed both the
 * default-constructor director, which receives the initializer bodies, and the method list, which
 * keeps only method declarations.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.DefaultConstructorCfgBuildingDirector;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Analyzer that builds control flow graph for the given enumeration definition.
 */
public final class EnumDeclarationAnalyzer extends AbstractTypeDeclarationAnalyzer {

  /**
   * The enum node, kept for reading its constants and body declarations; the superclass receives
   * the same node as a generic type declaration.
   */
  private final IXEnumDeclaration _enumDeclaration;

  public EnumDeclarationAnalyzer( IXEnumDeclaration enumDeclaration,
                                  SourceLocationFactory sourceLocationFactory,
                                  IModelProject project,
                                  ICfgBuildingListener buildingListener,
                                  CfgBuildingContext enclosingContext ) {
    super( enumDeclaration, sourceLocationFactory, project, buildingListener, enclosingContext );
    _enumDeclaration = enumDeclaration;
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers.AbstractDeclarationAnalyzer
   * #analyse()
   */
  @Override
  public Collection<IGraphCreationResult> analyse() throws GraphCreationException,
                                                   LanguageModelException {
    // ArrayList keeps insertion order, so graphs for constant bodies always come before the graphs
    // of the enum itself.
    Collection<IGraphCreationResult> graphResults = new ArrayList<IGraphCreationResult>();

    List<IXEnumConstantDeclaration> constants = _enumDeclaration.enumConstants();
    for( Iterator<IXEnumConstantDeclaration> iterator = constants.iterator(); iterator.hasNext(); ) {
      IXEnumConstantDeclaration enumConst = iterator.next();
      // A constant without a class body, such as RED or RED(1), has no anonymous class declaration
      // and contributes nothing in this loop.
      IXAnonymousClassDeclaration classDeclaration = enumConst.getAnonymousClassDeclaration();
      if( classDeclaration != null ) {
        // The constructor the constant invokes becomes the constructor method passed to the
        // anonymous class analyzer.
        IXMethodBinding binding = enumConst.resolveConstructorBinding();
        IModelMethod anonymousCtor = JavaModelFactory.INSTANCE.getMethod( binding, getProject() );
        AbstractDeclarationAnalyzer analyzer = new AnonymousClassDeclarationAnalyzer( classDeclaration,
                                                                                      anonymousCtor,
                                                                                      getSourceLocationFactory(),
                                                                                      getBuildingListener(),
                                                                                      getProject(),
                                                                                      getEnclosingContext() );
        // Each anonymous analyzer shares this analyzer's project, listener, source location
        // factory and enclosing context.
        graphResults.addAll( analyzer.analyse() );
      }
    }
    // Type-level analysis of the enum's own members runs only after every constant body has been
    // analysed.
    graphResults.addAll( super.analyse() );
    return graphResults;
  }

  @Override
  protected CfgBuildingDirector getDefaultConstructorBuilder( List<IXBodyDeclaration> initiazersBodies,
                                                              CfgBuildingContext enclosingContext )
    throws GraphCreationException {
    // The director receives the initializer bodies, the enum's model type and the enclosing
    // context given as a parameter.
    return new DefaultConstructorCfgBuildingDirector( initiazersBodies,
                                                      getModelType(),
                                                      getSourceLocationFactory(),
                                                      getBuildingListener(),
                                                      enclosingContext );
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _enumDeclaration.bodyDeclarations();
  }

  @Override
  protected IXMethodDeclaration[] getMethods() {
    List<IXBodyDeclaration> declarationsBodies = bodyDeclarations();
    // Capacity is sized to all body declarations, which bounds the number of methods that can be
    // kept.
    Collection<IXBodyDeclaration> result = new ArrayList<IXBodyDeclaration>( declarationsBodies.size() );
    for( Iterator<IXBodyDeclaration> iterator = declarationsBodies.iterator(); iterator.hasNext(); ) {
      IXBodyDeclaration body = iterator.next();
      // Fields, initializer blocks and nested types are skipped; for example, a body with one
      // field and two methods yields an array of length two.
      if( body instanceof IXMethodDeclaration ) {
        result.add( body );
      }
    }
    return result.toArray( new IXMethodDeclaration[result.size()] );
  }

}
