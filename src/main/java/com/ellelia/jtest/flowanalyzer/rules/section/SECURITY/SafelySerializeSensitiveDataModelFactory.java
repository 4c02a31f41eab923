/*
 * Builds the tainting-method and tainted-type matchers for a sensitive-data serialization rule
 * from its parameters. Sources are an OR of the inherited native, non-Java method matcher and
 * three matchers from parameters: toString methods, system-category model methods and user-listed
 * methods. Each of the two flag-controlled matchers becomes a matcher that never matches when its
 * flag is off. Tainted types are the types named in the typesSensitive list.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.models.security.JavaTaintedDataModelFactory;
import com.ellelia.jtest.flowanalyzer.models.security.Messages;
import com.ellelia.jtest.flowanalyzer.models.security.SensitiveDataModelFactory;
import com.ellelia.xtest.common.matchers.ExactMatcher;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrMethodMatcher;
import com.ellelia.xtest.language.api.matchers.FalseMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.matchers.TypeRange;
import com.ellelia.xtest.language.api.matchers.UMethodMatcher;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;
import com.ellelia.xtest.language.api.models.security.TaintedDataMethodDescriptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SafelySerializeSensitiveDataModelFactory extends JavaTaintedDataModelFactory {

  public SafelySerializeSensitiveDataModelFactory( ISimpleMatcher<?> ruleGroupsMatcher ) {
    super( ruleGroupsMatcher );
  }

  @Override
  public AbstractMethodMatcher<?> createTaintingMethodMatcher( ParameterizableMap params, boolean bLegacyMessage ) {
    boolean toStringMethodSensitive = params.getBooleanValue( "toStringMethodSensitive" );
    // When the flag is false, FalseMethodMatcher adds nothing to the OR below.
    AbstractMethodMatcher<?> toStringMethodMatcher = toStringMethodSensitive ? UMethodMatcher.createMethodMatcher(
        SensitiveDataModelFactory.TAINTING_METHODS_TOSTRING_METHODS,
        SensitiveDataModelFactory.TAINTING_METHODS_TOSTRING_EXCLUDED_TYPES,
        new TaintedDataMethodDescriptor( ModelAspectId.TAINTING_METHOD_MODEL, false, true, false,
            TaintedDataCategory.TAINTED_DATA_SOURCE_SENSITIVE_TOSTRING, Messages.SENSITIVE_TOSTRING_MESSAGE,
            com.ellelia.xtest.language.api.models.security.Messages.SensitiveData_DATA_RECVD_FROM_TOSTRING ) )
        : FalseMethodMatcher.INSTANCE;

    boolean envSystemSensitive = params.getBooleanValue( "environmentVariablesAndSystemPropertiesSensitive" );
    // Selects model methods whose category name exactly equals that of the system data source
    // category.
    AbstractMethodMatcher<?> envSystemMethodMatcher = envSystemSensitive
        ? createMethodMatcher( ModelAspectId.TAINTING_METHOD_MODEL,
            new ExactMatcher(
                TaintedDataCategory.getName( TaintedDataCategory.TAINTED_DATA_SOURCE_SYSTEM,
                    UModels.getTaintedDataCategoryEnums() ) ) )
        : FalseMethodMatcher.INSTANCE;

    List<IElementInfo> userMethods = params.getListValue( "userMethodsSensitive" );
    // Methods listed by the user are composed under the USER_METHODS aspect.
    AbstractMethodMatcher<?> userMethodsMatcher = UElementInfo.composeMethodMatcher( ModelAspectId.USER_METHODS,
        userMethods, null, "", FAExtensions.getXmlModelElementFactory() );

    return CompositeOrMethodMatcher.create( new AbstractMethodMatcher[] { NATIVE_AND_NOT_JAVA_METHOD_MATCHER,
        toStringMethodMatcher, envSystemMethodMatcher, userMethodsMatcher } );
  }

  @Override
  public ITypeMatcher<?> createTaintedTypesMatcher( ParameterizableMap params, boolean bLegacyMessages ) {
    // LinkedHashMap keeps the parameter order; every type maps to a null description, and a
    // duplicate type name collapses into one key.
    Map<String, String> typeDescriptionMap = new LinkedHashMap<String, String>();
    List<IElementInfo> userTypes = params.getListValue( "typesSensitive" );
    for( IElementInfo element : userTypes ) {
      typeDescriptionMap.put( element.getProperty( "type" ).getValue(), null );
    }

    return new TypeRange( typeDescriptionMap, true );
  }

}
