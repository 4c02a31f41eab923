/*
 * Builds the graph of a record's compact constructor by reusing the source constructor build and
 * replacing only how fields are initialised. Both default and explicit field initialisation come
 * from RecordInitializationUtil, driven by the record's component declarations and by the
 * constructor's declaring type.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * Creates CFG for Record compact constructor
 *
 */
@SuppressWarnings("nls")
public class RecordCompactConstructorCfgBuildingDirector extends SourceConstructorCfgBuildingDirector {
  /**
   * Component declarations of the enclosing record; they are what the two initialisation graphs
   * are built from.
   */
  private List<IXSingleVariableDeclaration> _recordComponents;
  private IModelType _modelType;

  public RecordCompactConstructorCfgBuildingDirector( IXRecordDeclaration recordDeclareation, SourceLocationFactory sourceFactory,
                                                      ICfgBuildingListener buildingListener, IXMethodDeclaration node,
                                                      IModelProject project, CfgBuildingContext enclosingContext ) {
    super( sourceFactory, buildingListener, node, project, enclosingContext );
    // getMethod is called only after super has run. When it returns null, the model type stays
    // null and is passed on as null to RecordInitializationUtil.
    IModelMethod method = getMethod();
    _recordComponents = recordDeclareation.getRecordComponents();
    _modelType = method != null ? method.getDeclaringType() : null;
  }

  /**
   * Uses the same utility as the canonical record constructor director, so both kinds of record
   * constructor initialise fields the same way.
   */
  @Override
  protected IRWCfg getDefaultFieldsInitGraph( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    return RecordInitializationUtil.getDefaultFieldsInitGraph( context, _recordComponents, _modelType );
  }

  @Override
  protected IRWCfg getFieldsInitGraph( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    return RecordInitializationUtil.getFieldsInitGraph( context, _recordComponents, _modelType );
  }

}
