/*
 * Builds the graph for a record's accessor method, whose body only returns the named component
 * field read through this. The constructor looks up the public no-argument method with the
 * component's name and throws InternalGraphCreationException when none exists. internalBuild later
 * resolves the field of the same name, also failing if it is absent, and appends one return of
 * that field inside a scope block.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.UModelField;

/**
 * Creates CFG for Record auto generated accessor
 *
 */
public class RecordAccessorCfgBuildingDirector extends CfgBuildingDirector {
  /**
   * Accessor found at construction; getMethod hands it to the base class.
   */
  private final IModelMethod _modelMethod;
  private final IModelType _recordType;
  /**
   * Component name, used both as the accessor's name and as the field's name.
   */
  private final String _sFieldName;
  
  public RecordAccessorCfgBuildingDirector( String sFieldName, IModelType recordType, SourceLocationFactory sourceFactory, 
                                            ICfgBuildingListener buildingListener, CfgBuildingContext enclosingContext ) 
    throws GraphCreationException { 
    super( sourceFactory, buildingListener, enclosingContext );
    _recordType = recordType;
    _sFieldName = sFieldName;
    _modelMethod = findModelMethod( sFieldName, recordType );
  }

  @Override
  protected IModelMethod getMethod() {
    return _modelMethod;
  }

  /**
   * The field is looked up on each build instead of being stored, and the return reads it through
   * the builder's this reference, so for record Point(int x) the accessor x() becomes return
   * this.x.
   */
  @Override
  protected IMethodCfg internalBuild( CfgBuildingContext context ) throws GraphCreationException, LanguageModelException {
    CfgBuilder builder = context.getBuilder();
    IRWCfg result = new RWCfg( builder );
    result.enterScopeBlock( getScopeSourceRangeProvider() );
    IModelField field = UModelField.findField( _sFieldName, _recordType );
    if( field == null ) {
      throw new InternalGraphCreationException( "Not found field: " + _sFieldName + " in type: " + _recordType );
    }
    FieldAccess fieldAccess = FieldAccess.getInstanceFieldAccess( field, builder.getThisReference() );
    result.append( builder.createReturnStatement( null, fieldAccess ) );
    result.leaveScopeBlock();
    return builder.getResult( "Java", 0, result );
  }

  /**
   * Accessors take no parameters, which matches the zero-parameter condition in findModelMethod.
   */
  @Override
  protected String[] getParametersNames() {
    return UString.EMPTY;
  }
  
  /**
   * Takes the first public method in the type's method list that has the component's name and no
   * parameters; non-public methods and overloads with parameters are skipped.
   */
  private IModelMethod findModelMethod( String sFieldName, IModelType recordType ) throws GraphCreationException {
    for( IModelMethod modelMethod : recordType.getMethods() ) {
      if( UFlags.isPublic( modelMethod.getFlags() ) && 
          modelMethod.getName().equals( sFieldName ) && modelMethod.getParameterGeneralTypes().length == 0 ) 
      {
        return modelMethod;
      }
    }
    throw new InternalGraphCreationException( "Cannot find public method: " + sFieldName + " in record type: " + recordType );
  }

}
