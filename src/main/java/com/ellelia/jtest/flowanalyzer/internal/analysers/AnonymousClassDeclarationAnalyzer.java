/*
 * Builds graphs for the body of an anonymous class. The model type is taken from the given
 * constructor's declaring type rather than from a binding. The constructor graph is always built
 * by the anonymous constructor director, since the language lets an anonymous class declare no
 * constructor of its own.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.AnonymousConstructorCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;

import java.util.Collection;
import java.util.List;

public final class AnonymousClassDeclarationAnalyzer extends AbstractDeclarationAnalyzer {

  private final IXAnonymousClassDeclaration _node;

  /**
   * Supplies both the declaring type for getModelType and the constructor that the anonymous
   * constructor director builds a graph for.
   */
  private final IModelMethod _constructor;

  /**
   * @param node
   * @param constructor
   * @param context
   */
  public AnonymousClassDeclarationAnalyzer(IXAnonymousClassDeclaration node, IModelMethod constructor,
      CfgBuildingContext context) {
    super(context);
    this._node = node;
    this._constructor = constructor;
  }

  public AnonymousClassDeclarationAnalyzer(IXAnonymousClassDeclaration node, IModelMethod constructor,
      SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener, IModelProject project,
      CfgBuildingContext enclosingContext) {
    super(sourceFactory, project, buildingListener, enclosingContext);
    _node = node;
    _constructor = constructor;
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _node.bodyDeclarations();
  }

  @Override
  protected Collection<IGraphCreationResult> createGraphForConstructor(List<IXBodyDeclaration> initiazersBodies,
      CfgBuildingContext enclosingContext) throws GraphCreationException {
    // Uses the enclosingContext parameter; when called from analyse, this is the same as the
    // _enclosingContext field.
    AnonymousConstructorCfgBuildingDirector director =
      new AnonymousConstructorCfgBuildingDirector(_node, _constructor, getSourceLocationFactory(),
        getBuildingListener(), enclosingContext);
    return director.buildGraphs();
  }

  @Override
  protected IModelType getModelType() throws GraphCreationException {
    // Takes no lock and resolves no binding, unlike the named type analyzer.
    return _constructor.getDeclaringType();
  }

}
