/*
 * Builds the control flow graph for an anonymous class's constructor. The anonymous class
 * declaration supplies the body declarations whose fields and initializers are analysed, and the
 * given model method serves as the constructor. Parameter names are made up from positions,
 * because an anonymous class constructor declares no parameter names in source. Everything else is
 * inherited from the constructor director.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;

import java.util.List;

public final class AnonymousConstructorCfgBuildingDirector extends ConstructorCfgBuildingDirector {

  /**
   * Anonymous class whose body declarations feed the default-value and initializer graphs built by
   * the superclass.
   */
  private final IXAnonymousClassDeclaration _node;
  private final IModelMethod                _anonymousCtor;

  public AnonymousConstructorCfgBuildingDirector( IXAnonymousClassDeclaration node, IModelMethod constructor,
                                                  SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener,
                                                  CfgBuildingContext enclosingContext ) {
    super( sourceFactory, buildingListener, enclosingContext );
    _node = node;
    _anonymousCtor = constructor;
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _node.bodyDeclarations();
  }

  @Override
  protected IModelMethod getMethod() {
    return _anonymousCtor;
  }

  @Override
  protected String[] getParametersNames() {
    // Names depend only on position, never on type: a constructor with two parameters gets "arg0"
    // and "arg1". With zero parameters the UString.EMPTY constant is returned instead of a new
    // array.
    IModelGeneralType[] types = getMethod().getParameterGeneralTypes();
    if( types.length != 0 ) {
      String[] result = new String[ types.length ];
      for( int i = 0; i < result.length; i++ ) {
        result[ i ] = "arg" + i;
      }
      return result;
    }
    return UString.EMPTY;
  }
}
