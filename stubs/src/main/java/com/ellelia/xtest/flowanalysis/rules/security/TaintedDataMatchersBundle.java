/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.matchers.TypeRange;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The call matchers of the tainted-data rules: the methods that the rule's list parameters name
 * ("taintingMethods", "validatingMethods", "dangerousMethods") first, then those of the models.
 */
public class TaintedDataMatchersBundle {

  private final IMethodCallMatcher<ModelMethodDescriptor> _taintingMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _validationMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _dangerousMethodsMatcher;
  private final boolean _bLegacyMessages;
  private final ITypeMatcher<?> _taintedTypesMatcher;
  private final ITypeMatcher<?> _excludedTypesMatcher;

  public TaintedDataMatchersBundle( ParameterizableMap params, AbstractTaintedDataModelFactory factory, boolean bLegacyMessages ) {
    DefaultXmlModelElementFactory elements = new DefaultXmlModelElementFactory();
    _taintingMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.TAINTING_METHOD_MODEL, params.getListValue( "taintingMethods" ), factory instanceof LanguageTaintedDataModelFactory
            ? ( (LanguageTaintedDataModelFactory)factory ).createTaintingMethodMatcher( params, bLegacyMessages )
            : factory.createTaintingMethodsMatcher( params ), "", elements ) );
    _validationMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.VALIDATING_METHOD_MODEL, params.getListValue( "validatingMethods" ), factory.createValidatingMethodsMatcher( params ), "", elements ) );
    _dangerousMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.DANGEROUS_METHOD_MODEL, params.getListValue( "dangerousMethods" ), factory.createDangerousMethodsMatcher( params ), "", elements ) );
    _bLegacyMessages = bLegacyMessages;
    _taintedTypesMatcher = factory instanceof LanguageTaintedDataModelFactory
        ? ( (LanguageTaintedDataModelFactory)factory ).createTaintedTypesMatcher( params, bLegacyMessages ) : ITypeMatcher.FALSE_MATCHER;
    _excludedTypesMatcher = params.getBooleanValue( "isNumericalDataNotTainted" ) ? new TypeRange( _NUMERIC_TYPES, true ) : ITypeMatcher.FALSE_MATCHER;
  }

  /** The numeric types: their values are not tainted when the rule's "isNumericalDataNotTainted" is on. */
  private static final Map<String, String> _NUMERIC_TYPES = new LinkedHashMap<String, String>();
  static {
    for( String sType : new String[] { "byte", "short", "int", "long", "float", "double", "java.lang.Number" } ) {
      _NUMERIC_TYPES.put( sType, null );
    }
  }

  /**
   * The types whose values the factory's models take as tainted.
   */
  public ITypeMatcher<?> getTaintedTypesMatcher() {
    return _taintedTypesMatcher;
  }

  /**
   * The types whose values are never tainted.
   */
  public ITypeMatcher<?> getExcludedTypesMatcher() {
    return _excludedTypesMatcher;
  }

  /**
   * A bundle of given matchers: the tainting, validating and dangerous calls (none dangerous when
   * null), the tainted and the never tainted types. The matcher of the tainted parameters of the
   * analysed methods serves the engine's own taint logic alone, which is not rebuilt.
   */
  @SuppressWarnings( "unchecked" )
  public TaintedDataMatchersBundle( IMethodCallMatcher<ModelMethodDescriptor> taintingMethodsMatcher, ITypeMatcher<?> taintedTypesMatcher,
                                    IMethodCallMatcher<ModelMethodDescriptor> validationMethodsMatcher, ITypeMatcher<?> safeTypesMatcher,
                                    AbstractMethodMatcher<?> taintedParametersMatcher, IMethodCallMatcher<ModelMethodDescriptor> dangerousMethodsMatcher ) {
    _taintingMethodsMatcher = taintingMethodsMatcher;
    _validationMethodsMatcher = validationMethodsMatcher;
    _dangerousMethodsMatcher = dangerousMethodsMatcher != null ? dangerousMethodsMatcher : IMethodCallMatcher.FALSE_MATCHER;
    _bLegacyMessages = false;
    _taintedTypesMatcher = taintedTypesMatcher;
    _excludedTypesMatcher = safeTypesMatcher;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getTaintingMethodsMatcher() {
    return _taintingMethodsMatcher;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getValidationMethodsMatcher() {
    return _validationMethodsMatcher;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getDangerousMethodsMatcher() {
    return _dangerousMethodsMatcher;
  }

  public boolean usesLegacyMessages() {
    return _bLegacyMessages;
  }
}
