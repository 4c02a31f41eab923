/*
 * Builds the graph for a type's implicit no-argument constructor. The constructor is found on the
 * type by its name and the signature "()V", and the body declarations come from the caller because
 * the constructor has no source of its own. It has no parameters, so the inherited super call
 * forwards no arguments.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

import java.util.List;

import org.eclipse.jdt.core.Signature;

public final class DefaultConstructorCfgBuildingDirector extends ConstructorCfgBuildingDirector {

  private final IModelMethod                        _defaultCtor;
  private final List<IXBodyDeclaration> _bodyDeclarations;

  public DefaultConstructorCfgBuildingDirector( List<IXBodyDeclaration> bodyDeclarations,
                                                IModelType type, SourceLocationFactory sourceFactory,
                                                ICfgBuildingListener buildingListener,
                                                CfgBuildingContext enclosingContext ) {
    super( sourceFactory, buildingListener, enclosingContext );
    // Null if the type has no such method. createBuilder then throws "Method is null", and
    // buildGraph turns that into an exception result.
    _defaultCtor = type.getMethod( type.getName(),
                                   Signature.createMethodSignature( UString.NO_LINES, "V" ) );
    _bodyDeclarations = bodyDeclarations;
  }

  @Override
  protected IModelMethod getMethod() {
    return _defaultCtor;
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _bodyDeclarations;
  }

  @Override
  protected String[] getParametersNames() {
    // No parameters, so there are no names.
    return UString.EMPTY;
  }

}
