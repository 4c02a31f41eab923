/*
 * Builds the graph of a record's canonical constructor for ConstructorCfgBuildingDirector. The
 * constructor finds the model constructor whose parameter types match the record components in
 * order and throws InternalGraphCreationException if none matches. The overridden hooks then
 * supply field initialisation from RecordInitializationUtil, a super constructor call, the
 * record's body declarations and parameter names taken from the components.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * Creates CFG for Record constructor
 *
 */
public class RecordConstructorCfgBuildingDirector extends ConstructorCfgBuildingDirector {
  private final List<IXSingleVariableDeclaration> _recordComponents;
  private final IModelType _modelType;
  /**
   * Model constructor matched to the component types; getMethod returns it, so its declaring type
   * is the one whose super constructor is called.
   */
  private final IModelMethod _defaultCtor;
  private final List<IXBodyDeclaration> _bodyDeclarations;

  @SuppressWarnings( "cast" )
  public RecordConstructorCfgBuildingDirector( IXRecordDeclaration recordDeclareation, IModelType modelType, SourceLocationFactory sourceFactory, 
                                               ICfgBuildingListener buildingListener, CfgBuildingContext enclosingContext ) 
    throws GraphCreationException { 
    super( sourceFactory, buildingListener, enclosingContext );
    // The lookup runs before any other field is set, so a record without a matching constructor
    // fails at construction.
    _defaultCtor = findDefaultCtor( modelType, recordDeclareation.getRecordComponents() );
    if( _defaultCtor == null ) {
      throw new InternalGraphCreationException( "Cannot find default ctor in record type: " + modelType.getTypeQualifiedName() );
    }
    _modelType = modelType;
    _recordComponents = recordDeclareation.getRecordComponents();
    _bodyDeclarations = recordDeclareation.bodyDeclarations();
  }

  @Override
  protected IRWCfg getDefaultFieldsInitGraph( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    return RecordInitializationUtil.getDefaultFieldsInitGraph( context, _recordComponents, _modelType );
  }

  @Override
  protected IRWCfg getFieldsInitGraph( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    return RecordInitializationUtil.getFieldsInitGraph( context, _recordComponents, _modelType );
  }

  /**
   * Passes USimpleExpression.EMPTY as the arguments to the supertype constructor of the matched
   * constructor's declaring type.
   */
  @Override
  protected IRWCfg createSuperCallGraph( CfgBuildingContext context ) throws LanguageModelException, GraphCreationException {
    return ConstructorCfgBuildingDirector.getSuperCtorCall( getMethod().getDeclaringType(), USimpleExpression.EMPTY, context );
  }

  @Override
  protected List<IXBodyDeclaration> bodyDeclarations() {
    return _bodyDeclarations;
  }

  @Override
  protected IModelMethod getMethod() {
    return _defaultCtor;
  }

  @Override
  protected String[] getParametersNames() {
    // Names come from the component declarations, which keeps them in the same order as the
    // matched constructor's component-typed parameters.
    return UAstNode.getParametersNames( _recordComponents );
  }

  /**
   * Returns the first constructor whose parameter types match, or null; the caller turns null into
   * an exception.
   */
  private IModelMethod findDefaultCtor( IModelType modelType, List<IXSingleVariableDeclaration> recordComponents ) {
    String[] paramQualifiedNames = UAstNode.getParameterTypeQualifiedNames( recordComponents );
    for( IModelMethod method : modelType.getMethods() ) {
      if( method.isConstructor() && match( method, paramQualifiedNames ) ) {
        return method;
      }
    }
    return null;
  }

  /**
   * A match needs the same number of parameters and equal type names at each position. '$' in a
   * parameter type name is replaced by '.', so Outer$Inner matches a component whose qualified
   * name is Outer.Inner; any difference in count or order rejects the method.
   */
  private boolean match( IModelMethod method, String[] paramQualifiedNames ) {
    IModelGeneralType[] aParamGenTypes = method.getParameterGeneralTypes();
    if( aParamGenTypes.length != paramQualifiedNames.length ) {
      return false;
    }
    for( int i = 0; i < aParamGenTypes.length; i++ ) {
      String methodParamName = aParamGenTypes[i].getName().replace( "$", "." );
      if( !methodParamName.equals( paramQualifiedNames[i] ) ) {
        return false;
      }
    }
    return true;
  }
  
}
