/*
 * Reshapes the Java tainted-data factory for sensitive data. Both ParameterizableMap overloads
 * ignore their arguments and build from a groups matcher that accepts the system source's category
 * name or any group that createRuleGroupsMatcher accepts. Tainting methods are whatever
 * createMethodMatcher yields for that aspect, plus the inherited native-method matcher and
 * toString on types outside an exclusion list. Tainted types are fixed to reflection types and
 * java.lang.Throwable.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_SENSITIVE_TOSTRING;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_SYSTEM;

import com.ellelia.xtest.common.collections.UMap;
import com.ellelia.xtest.common.matchers.CompositeOrSimpleMatcher;
import com.ellelia.xtest.common.matchers.ExactMatcher;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.matchers.TypeRange;
import com.ellelia.xtest.language.api.matchers.UMethodMatcher;
import com.ellelia.xtest.language.api.models.MatchedMethodPattern;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.XmlModelType;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SensitiveDataModelFactory extends JavaTaintedDataModelFactory {
  private static final String TAINTED_TYPE_THROWABLE = "java.lang.Throwable"; //$NON-NLS-1$



  public SensitiveDataModelFactory( ISimpleMatcher matcher ) {
    super( matcher );
  }

  /**
   * Neither parameter overload here touches the parent's remote or Spring fields. The result comes
   * only from createMethodMatcher for the TAINTED_PARAMETER aspect.
   */
  @Override
  public AbstractMethodMatcher createTaintedParametersMatcher( ParameterizableMap params ) {
    return createTaintedParametersMatcher( createTaintedDataGroupsMatcher() );
  }

  @Override
  public AbstractMethodMatcher createTaintedParametersMatcher( ISimpleMatcher groupsMatcher ) {
    return createMethodMatcher( ModelAspectId.TAINTED_PARAMETER, groupsMatcher );
  }

  /**
   * params and bLegacyMessage are unused. The parent's version, which can replace
   * NATIVE_AND_NOT_JAVA_METHOD_MATCHER, is bypassed, so a false native-source parameter does not
   * switch that matcher off here.
   */
  @Override
  public AbstractMethodMatcher createTaintingMethodMatcher( ParameterizableMap params,
                                                            boolean bLegacyMessage ) {
    return createTaintingMethodsMatcher( createTaintedDataGroupsMatcher() );
  }

  @Override
  public AbstractMethodMatcher createTaintingMethodsMatcher( ISimpleMatcher groupsMatcher ) {
    // Built anew on each call. It matches toString declared on java.lang.Object, leaves out the
    // excluded types below, and tags matches with the sensitive toString category.
    final AbstractMethodMatcher toStringMethodMatcher = UMethodMatcher
        .createMethodMatcher( TAINTING_METHODS_TOSTRING_METHODS,
                              TAINTING_METHODS_TOSTRING_EXCLUDED_TYPES,
                              createDescriptor( ModelAspectId.TAINTING_METHOD_MODEL, false, true, false,
                                                TAINTED_DATA_SOURCE_SENSITIVE_TOSTRING,
                                                Messages.SENSITIVE_TOSTRING_MESSAGE,
                                                com.ellelia.xtest.language.api.models.security.Messages.SensitiveData_DATA_RECVD_FROM_TOSTRING ) );
    // Unlike the parent, there is no "DEFAULT#" check and no Struts or remote-exception matcher.
    // groupsMatcher affects only the first of the three ORed matchers.
    return CompositeOrMethodMatcher.create( createMethodMatcher( ModelAspectId.TAINTING_METHOD_MODEL, groupsMatcher ),
                                            NATIVE_AND_NOT_JAVA_METHOD_MATCHER, toStringMethodMatcher );
  }

  @Override
  public AbstractMethodMatcher createDangerousMethodsMatcher( ParameterizableMap params ) {
    // Adds custom dangerous methods from params on top of the parent's dangerous-method matcher.
    return CompositeOrMethodMatcher.create( super.createDangerousMethodsMatcher( params ),
                                            createCustomDangerousMethodMatcher( params ) );
  }

  @Override
  public ITypeMatcher createTaintedTypesMatcher( ParameterizableMap params,
                                                 boolean bLegacyMessage ) {
    // LinkedHashMap keeps insertion order: the five reflection types, all sharing one message,
    // then Throwable. params is not read, and because Throwable is always added the map is never
    // empty, so unlike the parent this never returns FALSE_MATCHER.
    final Map<String, String> typeDescriptionMap = new LinkedHashMap<>();
    UMap.mapKeysToValue(typeDescriptionMap, Arrays.asList(TAINTED_TYPES_REFLECT),
        (bLegacyMessage ? Messages.JavaTaintedDataRule_REFLECTION_DATA : Messages.TAINTED_REFLECTION_MESSAGE));
    typeDescriptionMap.put(TAINTED_TYPE_THROWABLE,
        (bLegacyMessage ? com.ellelia.xtest.language.api.models.security.Messages.SensitiveData_DATA_RECVD_FROM_THROWABLE : Messages.SENSITIVE_THROWABLE_MESSAGE));
    return new TypeRange( typeDescriptionMap, true );
  }

  private ISimpleMatcher createTaintedDataGroupsMatcher() {
    // Accepts either the exact system-source category name, resolved against
    // UModels.getTaintedDataCategoryEnums(), or any group that the rule's own matcher accepts.
    return new CompositeOrSimpleMatcher( new ExactMatcher( TaintedDataCategory.getName( TAINTED_DATA_SOURCE_SYSTEM,
                                                                                       UModels.getTaintedDataCategoryEnums() ) ),
                                         createRuleGroupsMatcher() );
  }

  /**
   * A single model type, java.lang.Object, carrying the toString pattern built below. It is
   * created during class initialization by a static method that reads no other field.
   */
  public static final IModelType[] TAINTING_METHODS_TOSTRING_METHODS = new IModelType[] { createToStringMethod() };

  private static IModelType createToStringMethod() {
    XmlModelType type = UModels.createModelType( "java.lang.Object" );
    type.addMethod( new MatchedMethodPattern( "toString", 0, true ) );
    return type;
  }

  /**
   * Nine types whose toString methods the matcher in createTaintingMethodsMatcher leaves out.
   */
  public static final String[] TAINTING_METHODS_TOSTRING_EXCLUDED_TYPES = new String[] {
      "java.lang.StringBuffer", //$NON-NLS-1$
      "java.lang.StringBuilder", //$NON-NLS-1$
      "java.io.StringWriter", //$NON-NLS-1$
      "net.sf.json.JSONObject", //$NON-NLS-1$
      "java.util.Date", //$NON-NLS-1$
      "java.lang.Number", //$NON-NLS-1$
      "java.util.Locale", //$NON-NLS-1$
      "java.lang.Boolean", //$NON-NLS-1$
      "java.lang.String", //$NON-NLS-1$
  };

  private static final String[] TAINTED_TYPES_REFLECT = new String[] {
      "java.lang.Class", //$NON-NLS-1$
      "java.lang.reflect.AccessibleObject", //$NON-NLS-1$
      "java.lang.reflect.Field", //$NON-NLS-1$
      "java.lang.reflect.Method", //$NON-NLS-1$
      "java.lang.reflect.Constructor", //$NON-NLS-1$
  };

}
