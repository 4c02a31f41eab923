/*
 * Supplies the type-specific hooks that the base type-declaration analysis calls. It decides
 * whether a default constructor graph is needed and, if so, supplies the director that builds that
 * graph. The declaration is kept in a field solely to answer that question, because interfaces get
 * no default constructor. Every other hook used for the constructor comes from the inherited
 * getters, and the enclosing context is handed in by the caller.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.DefaultConstructorCfgBuildingDirector;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.language.api.IModelProject;

import java.util.List;

public class TypeDeclarationAnalyzer extends AbstractTypeDeclarationAnalyzer {

  private final IXTypeDeclaration _typeDeclaration;

  /**
   * Used when a complete building context already exists. The base class receives the same
   * declaration, so the local field and the base always refer to one object.
   */
  public TypeDeclarationAnalyzer(IXTypeDeclaration typeDeclaration, CfgBuildingContext context) {
    super(typeDeclaration, context);
    _typeDeclaration = typeDeclaration;
  }

  public TypeDeclarationAnalyzer(IXTypeDeclaration typeDeclaration, SourceLocationFactory sourceLocationFactory,
      ICfgBuildingListener buildingListener, IModelProject project, CfgBuildingContext enclosingContext) {
    // The base constructor takes the project before the listener, which is the reverse of this
    // constructor's parameter order, so the two are swapped when passed on.
    super(typeDeclaration, sourceLocationFactory, project, buildingListener, enclosingContext);
    _typeDeclaration = typeDeclaration;
  }

  /**
   * The director gets the collected initializer bodies along with the resolved model type, the
   * source-location factory and the listener, so the default constructor's graph can run those
   * initializers.
   */
  @Override
  protected CfgBuildingDirector getDefaultConstructorBuilder(List<IXBodyDeclaration> initiazersBodies,
      CfgBuildingContext enclosingContext) throws GraphCreationException {
    return new DefaultConstructorCfgBuildingDirector(initiazersBodies, getModelType(), getSourceLocationFactory(),
        getBuildingListener(), enclosingContext);
  }

  /**
   * Only an interface declaration returns false here; every other kind of type declaration asks
   * for a default constructor.
   */
  @Override
  protected boolean shouldBuildDefaultConstructor() {
    return !_typeDeclaration.isInterface();
  }

}
