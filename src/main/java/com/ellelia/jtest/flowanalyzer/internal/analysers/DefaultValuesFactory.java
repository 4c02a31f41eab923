package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.UConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The factory class for getting zero default values for primitive types or
 * <code>null</code> for complex versions of primitive types and others.
 */
public final class DefaultValuesFactory implements IDefaultValuesFactory {

  /**
   * The main constructor.
   */
  private DefaultValuesFactory() {
  }

  /**
   * @see IDefaultValuesFactory#getDefaultValue(IModelGeneralType)
   */
  public Value getDefaultValue( IModelGeneralType type ) {
    if( type.isPrimitive() ) {
      return getDefaultValueForPrimitiveType( type );
    }

    // all non primitive types should be initialized with null
    // for primitive complex versions we also assign null
    // because we do not use constant annotations and there is no
    // procedures to init 'autoboxed' wrappers with a value
    return NullReference.INSTANCE;
  }

  /**
   * Returns a constant default value for the given input type.
   * 
   * @param type the input type.
   * @return a constant default value for the give input type.
   */
  private static synchronized Constant getDefaultValueForPrimitiveType( IModelGeneralType type ) {
    Constant value = _TYPE_ZERO_VALUES_MAP.get( type );
    if( value != null ) {
      return value;
    }
    
    String sTypeName = type.getName();
    Constant constant;
    if( "boolean".equals( sTypeName ) ) { //$NON-NLS-1$
      constant = UConstant.get( false, type.getLanguageDialect() );
    }
    else if( "char".equals( sTypeName ) ) { //$NON-NLS-1$
      constant = ConstantUtil.createCharacterConstant( '\u0000', //
                                                       type, //
                                                       null );
    }
    else {
      constant = ConstantUtil.createNumericConstant( Double.valueOf( "0" ), //$NON-NLS-1$
                                                     type );
    }
    _TYPE_ZERO_VALUES_MAP.put( type, //
                               constant );
    return constant;
  }

  public static DefaultValuesFactory getInstance() {
    return _INSTANCE;
  }

  /**
   * Field added to have singleton pattern.
   */
  private static final DefaultValuesFactory _INSTANCE = new DefaultValuesFactory();

  private static final Map<IModelGeneralType, Constant> _TYPE_ZERO_VALUES_MAP = new LinkedHashMap<IModelGeneralType, Constant>();
}
