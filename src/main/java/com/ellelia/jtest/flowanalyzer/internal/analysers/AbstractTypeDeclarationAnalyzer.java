/*
 * Specializes the declaration analysis for a named type declaration node. The node supplies the
 * body declarations and the method array. The model type is resolved from the node's binding only
 * once, when first needed. A default constructor graph is made only when the subclass allows it
 * and the node declares no constructor. Subclasses provide the director that builds that default
 * constructor.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingDirector;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractTypeDeclarationAnalyzer extends AbstractDeclarationAnalyzer {

  private IXAbstractTypeDeclaration _node;

  /**
   * Volatile, so the double-checked locking in getModelType publishes the resolved type to other
   * threads without a data race.
   */
  private volatile IModelType _type = null;

  public AbstractTypeDeclarationAnalyzer(IXAbstractTypeDeclaration node, CfgBuildingContext context) {
    super(context);
    _node = node;
  }

  /**
   * @param node
   * @param factory
   * @param project
   * @param listener
   * @param enclosingContext
   */
  public AbstractTypeDeclarationAnalyzer(IXAbstractTypeDeclaration node, SourceLocationFactory factory,
      IModelProject project, ICfgBuildingListener listener, CfgBuildingContext enclosingContext) {
    super(factory, project, listener, enclosingContext);
    this._node = node;
  }

  protected abstract CfgBuildingDirector getDefaultConstructorBuilder(List<IXBodyDeclaration> initiazersBodies,
      CfgBuildingContext enclosingContext) throws GraphCreationException;

  protected IXMethodDeclaration[] getMethods() {
    return _node.getMethods();
  }

  /**
   * Subclasses can return false to suppress the synthesized default constructor.
   */
  protected boolean shouldBuildDefaultConstructor() {
    return true;
  }

  @Override
  protected Collection<IGraphCreationResult> createGraphForConstructor(List<IXBodyDeclaration> initiazersBodies,
      CfgBuildingContext enclosingContext) throws GraphCreationException {
    final Collection<IGraphCreationResult> basicConstAndFieldInitializersCfgs;
    // For a class that has only fields, with no constructor, the default constructor director runs
    // with the field and initializer list. For a class with any constructor, the result is empty,
    // since analyse already built those constructors through processMethodNode.
    if (shouldBuildDefaultConstructor() && !existConstructor(getMethods())) {
      CfgBuildingDirector constructorBuilder = getDefaultConstructorBuilder(initiazersBodies, enclosingContext);
      basicConstAndFieldInitializersCfgs = constructorBuilder.buildGraphs();
    } else {
      // A fresh empty list rather than null, so the caller's addAll needs no null check.
      basicConstAndFieldInitializersCfgs = new ArrayList<IGraphCreationResult>();
    }
    return basicConstAndFieldInitializersCfgs;

  }

  @Override
  protected IModelType getModelType() throws GraphCreationException {
    // The binding is resolved and the type looked up at most once per analyzer. The lock is taken
    // only while _type is still null.
    if (_type == null) {
      synchronized (this) {
        if (_type == null) {//Double-Check Locking
          IXTypeBinding binding = _node.resolveBinding();
          _type = JavaModelFactory.INSTANCE.getType(binding, getProject());
        }
      }
    }
    return _type;
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _node.bodyDeclarations();
  }

  /**
   * Scans all methods; an empty array gives false, and the first constructor found ends the scan.
   */
  protected boolean existConstructor(IXMethodDeclaration[] methods) {
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].isConstructor()) {
        return true;
      }
    }
    return false;
  }
}
