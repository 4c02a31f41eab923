/*
 * Looks up, for a model method, the tainted-data descriptor that applies when it acts as a
 * tainting source, a dangerous sink or a validator, and maps tainted-data categories to their
 * messages. Each instance builds its three method matchers once in the constructor and only reads
 * them afterwards. The message map is class-wide state, filled lazily on the first getMessage call
 * from the builtin messages and then from XML models read through three rule-group filters.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import com.ellelia.jtest.flowanalyzer.models.JavaLanguageModelProvider;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.common.matchers.InverseMatcher;
import com.ellelia.xtest.common.matchers.StartsWithMatcher;
import com.ellelia.xtest.common.matchers.TrueMatcher;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ElementInfo;
import com.ellelia.xtest.language.api.models.IncompleteModelException;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategoryInterpreter;
import com.ellelia.xtest.language.api.models.security.TaintedDataMethodDescriptor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Engine providing tainted data information.
 */
public final class TaintedDataEngine {


  private final static String _SENSITIVE_DATA_PREFIX = "BD.SECURITY.SENS";

  static {
    // Runs once when the class loads, so every later UModels call made here, including the lazy
    // message collection, sees the Java model provider.
    UModels.registerModelProvider( new JavaLanguageModelProvider() );
  }

  private final AbstractMethodMatcher _taintingMethodsMatcher;
  private final AbstractMethodMatcher _dangerousMethodsMatcher;
  private final AbstractMethodMatcher _validatingMethodsMatcher;


  public TaintedDataEngine() {
    // Tainting sources come from every rule group whose name does not start with the sensitive
    // prefix, while the factory itself is limited to groups starting with "BD.SECURITY.TD".
    this( new InverseMatcher( _SENSITIVE_DATA_GROUPS_MATCHER ), createFactory() );
  }

  private static JavaTaintedDataModelFactory createFactory() {
    return new JavaTaintedDataModelFactory( new StartsWithMatcher( "BD.SECURITY.TD" ) );
  }

  private TaintedDataEngine( final ISimpleMatcher taintingMethodsGroupsMatcher,
                             final LanguageTaintedDataModelFactory factory ) {
    _taintingMethodsMatcher = factory.createTaintingMethodsMatcher( taintingMethodsGroupsMatcher );
    {
      final ParameterizableMap params = new ParameterizableMap();
      // One wildcard method description feeds both the dangerous and the validating matcher: any
      // method whose name starts with "validate", with any parameters, on any type, with the
      // "this" property set to "true".
      final ElementInfo validateMethod = new ElementInfo( true, false );
      validateMethod.setProperty( "name", "validate*" );
      validateMethod.setProperty( "paramsn", "*" );
      validateMethod.setProperty( "this", "true" );
      validateMethod.setProperty( "type", "*" );
      params.setListValue( "validatingMethods", Arrays.asList( validateMethod ) );

      _dangerousMethodsMatcher = factory.createDangerousMethodsMatcher( params );
      _validatingMethodsMatcher = factory.createValidationMethodsMatcher( params, new DefaultXmlModelElementFactory() );
    }
  }

  public TaintedDataMethodDescriptor getTaintingMethodDescriptor( final IModelMethod method ) {
    // Returns whatever the matcher associates with the method, cast to a descriptor; the cast
    // throws ClassCastException if the matcher associates some other type. The two getters below
    // work the same way.
    return (TaintedDataMethodDescriptor)_taintingMethodsMatcher.getAssociatedObject( method );
  }

  public TaintedDataMethodDescriptor getDangerousMethodDescriptor( final IModelMethod method ) {
    return (TaintedDataMethodDescriptor)_dangerousMethodsMatcher.getAssociatedObject( method );
  }

  public TaintedDataMethodDescriptor getValidatingMethodDescriptor( final IModelMethod method ) {
    return (TaintedDataMethodDescriptor)_validatingMethodsMatcher.getAssociatedObject( method );
  }
  
  /**
   * This method and ensureMessagesInitialized both lock the class monitor, so the map is filled at
   * most once and callers never see it half filled. A category with no entry yields null.
   */
  public static synchronized String getMessage( final TaintedDataCategory category ) {
    ensureMessagesInitialized();
    return _MESSAGES.get( category );
  }
  
  private static synchronized void ensureMessagesInitialized() {
    if( _MESSAGES == null ) {
      _MESSAGES = new LinkedHashMap<TaintedDataCategory,String>();
      // Builtin messages go in first, so a message found in the XML models for the same category
      // replaces them. The passes below also overwrite one another in order: all groups, then
      // sensitive groups, then groups starting with the TDRESP prefix.
      _MESSAGES.putAll( LanguageTaintedDataModelFactory.getBuiltinCategoriesMessageMap() );
      
      IModelInterpreter messageCollector = new TaintedDataCategoryInterpreter() {
        // Called for each category met while a model is interpreted; resolves the id among the
        // tainted-data category enums and stores the message under that category.
        protected void resolveCategory( final String sMessage, final String sId ) throws IncompleteModelException {
          _MESSAGES.put( findCategoryById( sId, UModels.getTaintedDataCategoryEnums() ), sMessage );
        }
      };
      
      LanguageTaintedDataModelFactory factory = new JavaTaintedDataModelFactory( TrueMatcher.INSTANCE );
      collectMessages( factory, messageCollector );

      factory = new JavaTaintedDataModelFactory( _SENSITIVE_DATA_GROUPS_MATCHER );
      collectMessages( factory, messageCollector );

      factory = new JavaTaintedDataModelFactory( new StartsWithMatcher( "BD.SECURITY.TDRESP" ) );
      collectMessages( factory, messageCollector );
    }
  }
  
  private static void collectMessages( final LanguageTaintedDataModelFactory factory, 
                                       final IModelInterpreter messageCollector ) {
    // Builds one model over the tainting-method, tainted-parameter, dangerous-method and
    // validating-method aspects, restricted to the rule groups the factory's matcher accepts, so
    // the collector only receives messages from those groups.
    UModels.buildModel( 
      UModels.getXmlModels( new ModelAspectId[]{ 
        ModelAspectId.TAINTING_METHOD_MODEL, 
        ModelAspectId.TAINTED_PARAMETER, 
        ModelAspectId.DANGEROUS_METHOD_MODEL,
        ModelAspectId.VALIDATING_METHOD_MODEL
      }), messageCollector, factory.createRuleGroupsMatcher() );
  }
  
  private static final StartsWithMatcher _SENSITIVE_DATA_GROUPS_MATCHER = new StartsWithMatcher( _SENSITIVE_DATA_PREFIX );
  private static Map<TaintedDataCategory,String> _MESSAGES = null;
}
