/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.common.matchers.StartsWithMatcher;
import com.ellelia.xtest.common.matchers.TrueMatcher;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.IXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tainted-data models of a language, read from the model files that the registered language
 * model provider gives for the tainting, validating and dangerous aspects (tags "tainting",
 * "validating", "dangerous"). Without a provider the tables are empty.
 */
public class LanguageTaintedDataModelFactory extends AbstractTaintedDataModelFactory {

  private final ISimpleMatcher<?> _groupMatcher;
  private ModelMethodTable _tainting;
  private ModelMethodTable _validating;
  private ModelMethodTable _dangerous;
  private ModelMethodTable _taintedParameters;

  public LanguageTaintedDataModelFactory( ISimpleMatcher<?> groupMatcher ) {
    _groupMatcher = groupMatcher;
  }

  /**
   * The models of the rule's group: the entries whose category starts with the rule id and '#'.
   */
  public LanguageTaintedDataModelFactory( String sRuleId ) {
    this( new StartsWithMatcher( sRuleId + '#' ) );
  }

  /**
   * The matcher of the rule groups whose model entries this factory takes.
   */
  public ISimpleMatcher<?> createRuleGroupsMatcher() {
    return _groupMatcher;
  }

  /**
   * The model entries of the aspect whose category the groups matcher matches (an entry without
   * category is always taken). Aspects other than tainting, validating, dangerous and tainted
   * parameters have no entries here.
   */
  public AbstractMethodMatcher<ModelMethodDescriptor> createMethodMatcher( ModelAspectId aspect, final ISimpleMatcher<?> groupsMatcher ) {
    load();
    final ModelMethodTable table = aspect == ModelAspectId.TAINTING_METHOD_MODEL ? _tainting
        : aspect == ModelAspectId.VALIDATING_METHOD_MODEL ? _validating
        : aspect == ModelAspectId.DANGEROUS_METHOD_MODEL ? _dangerous
        : aspect == ModelAspectId.TAINTED_PARAMETER ? _taintedParameters : new ModelMethodTable();
    return new AbstractMethodMatcher<ModelMethodDescriptor>() {
      @Override
      public ModelMethodDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType type ) {
        ModelMethodDescriptor descriptor = table.getMaskedAssociatedObject( method, type );
        return descriptor == null || descriptor.getCategory() == null || matchesCategory( groupsMatcher, descriptor.getCategory() ) ? descriptor : null;
      }
    };
  }

  /**
   * Whether the groups matcher takes a model entry's category: by its id, or by the name of the
   * constant that holds the category of that id (as "TAINTED_DATA_SOURCE_SYSTEM" for "SYSTEM").
   */
  private static boolean matchesCategory( ISimpleMatcher<?> groupsMatcher, String sCategory ) {
    if( groupsMatcher.matches( sCategory ) ) {
      return true;
    }
    Class<?>[] classes = UModels.getTaintedDataCategoryEnums();
    for( TaintedDataCategory category : TaintedDataCategory.findAllCategories( TrueMatcher.INSTANCE, classes ) ) {
      if( sCategory.equals( category.getId() ) ) {
        return groupsMatcher.matches( TaintedDataCategory.getName( category, classes ) );
      }
    }
    return false;
  }

  @SuppressWarnings( "rawtypes" )
  public AbstractMethodMatcher createTaintingMethodsMatcher( ISimpleMatcher groupsMatcher ) {
    return createMethodMatcher( ModelAspectId.TAINTING_METHOD_MODEL, groupsMatcher );
  }

  @SuppressWarnings( "rawtypes" )
  public AbstractMethodMatcher createTaintedParametersMatcher( ISimpleMatcher groupsMatcher ) {
    return createMethodMatcher( ModelAspectId.TAINTED_PARAMETER, groupsMatcher );
  }

  /**
   * The tainted parameters of the models, of the categories that the parameters switch on.
   */
  @SuppressWarnings( "rawtypes" )
  public AbstractMethodMatcher createTaintedParametersMatcher( final ParameterizableMap params ) {
    final AbstractMethodMatcher<ModelMethodDescriptor> matcher = createMethodMatcher( ModelAspectId.TAINTED_PARAMETER, _groupMatcher );
    return new AbstractMethodMatcher<ModelMethodDescriptor>() {
      @Override
      public ModelMethodDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType type ) {
        ModelMethodDescriptor descriptor = matcher.getMaskedAssociatedObject( method, type );
        return descriptor == null || isEnabled( params, descriptor.getCategory() ) ? descriptor : null;
      }
    };
  }

  /**
   * The tainting methods of the models, of the categories that the parameters switch on.
   */
  @SuppressWarnings( "rawtypes" )
  public AbstractMethodMatcher createTaintingMethodMatcher( ParameterizableMap params, boolean bLegacyMessage ) {
    return createTaintingMethodsMatcher( params );
  }

  /**
   * The dangerous methods that the rule's "dangerousMethods" parameter lists.
   */
  public AbstractMethodMatcher<ModelMethodDescriptor> createCustomDangerousMethodMatcher( ParameterizableMap params ) {
    return UElementInfo.composeMethodMatcher( ModelAspectId.DANGEROUS_METHOD_MODEL, params.getListValue( "dangerousMethods" ), null, "",
                                              new DefaultXmlModelElementFactory() );
  }

  /**
   * The types whose values are tainted; none in the common models.
   */
  @SuppressWarnings( "rawtypes" )
  public ITypeMatcher createTaintedTypesMatcher( ParameterizableMap params, boolean bLegacyMessage ) {
    return ITypeMatcher.FALSE_MATCHER;
  }

  /**
   * The types whose values are tainted, of the categories that the parameters switch on.
   */
  @SuppressWarnings( "rawtypes" )
  public ITypeMatcher createTaintedTypesMatcher( ParameterizableMap params ) {
    return createTaintedTypesMatcher( params, false );
  }

  /**
   * The validating methods that the rule's "validatingMethods" parameter lists, then those of the
   * models.
   */
  public AbstractMethodMatcher<ModelMethodDescriptor> createValidationMethodsMatcher( ParameterizableMap params, IXmlModelElementFactory elementFactory ) {
    return UElementInfo.composeMethodMatcher( ModelAspectId.VALIDATING_METHOD_MODEL, params.getListValue( "validatingMethods" ),
                                              createValidatingMethodsMatcher( params ), "", elementFactory );
  }

  /**
   * The texts of the categories that the language API itself describes.
   */
  public static Map<TaintedDataCategory, String> getBuiltinCategoriesMessageMap() {
    Map<TaintedDataCategory, String> messages = new LinkedHashMap<TaintedDataCategory, String>();
    messages.put( TaintedDataCategory.TAINTED_DATA_SOURCE_FILES, Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_FILES );
    messages.put( TaintedDataCategory.TAINTED_DATA_SOURCE_PIPES, Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_PIPES );
    messages.put( TaintedDataCategory.TAINTED_DATA_SOURCE_STREAMS, Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_STREAMS );
    messages.put( TaintedDataCategory.TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS, Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_SPRING_HTTP_REQUEST );
    return messages;
  }

  protected TaintedDataMethodDescriptor createDescriptor( ModelAspectId aspect, boolean bParameters, boolean bReturn, boolean bThis,
                                                          TaintedDataCategory category, String sMessage, String sLegacyMessage ) {
    return new TaintedDataMethodDescriptor( aspect, bParameters, bReturn, bThis, category, sMessage, sLegacyMessage );
  }

  /**
   * Maps each of the types to the message when the parameters switch the category on (a category
   * that the parameters do not name is on).
   */
  protected void addTypesIfEnabled( Map<String, String> types, ParameterizableMap params, TaintedDataCategory category, String[] aTypes,
                                    String sMessage ) {
    if( isEnabled( params, category.getId() ) ) {
      for( String sType : aTypes ) {
        types.put( sType, sMessage );
      }
    }
  }

  private static boolean isEnabled( ParameterizableMap params, String sCategory ) {
    return sCategory == null || !params.containsKey( sCategory ) || params.getBooleanValue( sCategory );
  }

  public ISimpleMatcher<?> getGroupMatcher() {
    return _groupMatcher;
  }

  private synchronized void load() {
    if( _tainting != null ) {
      return;
    }
    InputStream[] streams = UModels.getXmlModels( new ModelAspectId[] { ModelAspectId.TAINTING_METHOD_MODEL,
        ModelAspectId.VALIDATING_METHOD_MODEL, ModelAspectId.DANGEROUS_METHOD_MODEL, ModelAspectId.TAINTED_PARAMETER } );
    _tainting = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.TAINTING_METHOD_MODEL, "tainting" ) );
    _validating = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.VALIDATING_METHOD_MODEL, "validating" ) );
    _taintedParameters = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.TAINTED_PARAMETER, "tainted_parameter" ) );
    _dangerous = UModels.readTable( streams, new SimpleModelAspectInterpreter( ModelAspectId.DANGEROUS_METHOD_MODEL, "dangerous" ) );
  }

  @Override
  protected ModelMethodTable getTaintingMethods() {
    load();
    return _tainting;
  }

  @Override
  protected ModelMethodTable getValidatingMethods() {
    load();
    return _validating;
  }

  @Override
  protected ModelMethodTable getDangerousMethods() {
    load();
    return _dangerous;
  }
}
