/*
 * Extends the language-level tainted-data model factory with Java sources: methods that throw
 * java.rmi.RemoteException, getters on Struts ActionForm subclasses, native methods outside the
 * java.* packages, a Spring parameter matcher, and file, pipe and stream types. The source
 * matchers live in mutable instance fields. The ParameterizableMap overloads overwrite a field
 * with FalseMethodMatcher.INSTANCE when its category parameter is present and false, then delegate
 * to the parent. The ISimpleMatcher overloads read those fields and OR them with the parent's
 * result, so a replacement stays in effect for every matcher this instance builds afterwards.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_FILES;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_NATIVE;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_PIPES;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_REMOTE;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_REMOTE_PARAMETER;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_STREAMS;
import static com.ellelia.xtest.language.api.models.security.TaintedDataCategory.TAINTED_DATA_SOURCE_STRUTS_FORMS;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrMethodMatcher;
import com.ellelia.xtest.language.api.matchers.FalseMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.matchers.SingleAssociatedObjectMethodMatcherFake;
import com.ellelia.xtest.language.api.matchers.ThrownTypeMethodMatcher;
import com.ellelia.xtest.language.api.matchers.TypeEnumeration;
import com.ellelia.xtest.language.api.matchers.TypeRange;
import com.ellelia.xtest.language.api.matchers.UMethodMatcher;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;
import com.ellelia.xtest.language.api.models.security.TaintedDataMethodDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class JavaTaintedDataModelFactory extends LanguageTaintedDataModelFactory {

  public JavaTaintedDataModelFactory( String sRuleId ) {
    super( sRuleId );
  }

  public JavaTaintedDataModelFactory( ISimpleMatcher ruleGroupsMatcher ) {
    super( ruleGroupsMatcher );
  }

  /**
   * ORs the parent's group-based parameter matcher with the remote-method and Spring fields as
   * they stand at call time. If the map overload has disabled either one, that slot holds
   * FalseMethodMatcher.INSTANCE.
   */
  @Override
  public AbstractMethodMatcher createTaintedParametersMatcher( ISimpleMatcher groupsMatcher ) {
    return CompositeOrMethodMatcher.create(
        super.createTaintedParametersMatcher( groupsMatcher ),
        TAINTED_PARAMETERS_MATCHER, SPRING_PARAMS_MATCHER );
  }

  @Override
  public AbstractMethodMatcher createTaintedParametersMatcher( ParameterizableMap params ) {
    // A missing key leaves the matcher in place; only an explicit false replaces it. Example: a
    // map holding only the remote-parameter id set to false swaps TAINTED_PARAMETERS_MATCHER and
    // leaves SPRING_PARAMS_MATCHER as it was. Nothing resets these fields, so the change lasts for
    // the life of this factory.
    if( params.containsKey( TAINTED_DATA_SOURCE_REMOTE_PARAMETER.getId() ) &&
             !params.getBooleanValue( TAINTED_DATA_SOURCE_REMOTE_PARAMETER.getId() ) ) {
      TAINTED_PARAMETERS_MATCHER = FalseMethodMatcher.INSTANCE;
    }

    if( params.containsKey( TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS.getId() ) &&
             !params.getBooleanValue( TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS.getId() ) ) {
      SPRING_PARAMS_MATCHER = FalseMethodMatcher.INSTANCE;
    }

    // The fields are overwritten before this call, so anything built from them afterwards sees the
    // replacement. This includes the parent, if it reaches the group-based overload above.
    return super.createTaintedParametersMatcher( params );
  }

  @Override
  public AbstractMethodMatcher createTaintingMethodsMatcher( ISimpleMatcher groupsMatcher ) {
    final Collection<AbstractMethodMatcher> matchers = new ArrayList<AbstractMethodMatcher>();
    matchers.add( super.createTaintingMethodsMatcher( groupsMatcher ) );

    // The Java-only sources are added only when the groups matcher accepts "DEFAULT#". Otherwise
    // the result is just the parent's matcher.
    if( groupsMatcher.matches( "DEFAULT#" ) ) { //$NON-NLS-1$
      // Resolves the remote source's category name with this class as the lookup class. The
      // remote-exception matcher is added only when that name is also among the accepted groups.
      final String sRemoteCategoryName = TaintedDataCategory
            .getName( TAINTED_DATA_SOURCE_REMOTE, new Class<?>[] { JavaTaintedDataCategory.class } );
      if( groupsMatcher.matches( sRemoteCategoryName ) ) {
        // Matches methods by thrown type against a range built from java.rmi.RemoteException and
        // tags them with the remote category's descriptor.
        ITypeMatcher typeMatcher = new TypeRange( TAINTING_METHODS_REMOTE_EXCEPTION );
        matchers.add( new SingleAssociatedObjectMethodMatcherFake( new ThrownTypeMethodMatcher( typeMatcher ),
            createDescriptor( ModelAspectId.TAINTING_METHOD_MODEL, true, true, false, TAINTED_DATA_SOURCE_REMOTE,
                Messages.JavaTaintedDataRule_DATA_REMOTE_METHODS, null ) ) );
      }
      // Adds the current field values, which the map overload below may already have replaced with
      // FalseMethodMatcher.INSTANCE.
      matchers.add( STRUCT_JAVA_FORMS_METHOD_MATCHER );
      matchers.add( NATIVE_AND_NOT_JAVA_METHOD_MATCHER );
    }

    return CompositeOrMethodMatcher.create( matchers.toArray( new AbstractMethodMatcher[ matchers.size() ] ) );
  }

  @Override
  public AbstractMethodMatcher createTaintingMethodMatcher( ParameterizableMap params, boolean bLegacyMessage ) {
    // Same rule as the parameter overload: only a native or Struts-forms parameter that is present
    // and false replaces its field, and this instance never undoes the replacement.
    if( params.containsKey( TAINTED_DATA_SOURCE_NATIVE.getId() ) &&
        !params.getBooleanValue( TAINTED_DATA_SOURCE_NATIVE.getId() ) ) {
      NATIVE_AND_NOT_JAVA_METHOD_MATCHER = FalseMethodMatcher.INSTANCE;
    }
    if( params.containsKey( TAINTED_DATA_SOURCE_STRUTS_FORMS.getId() ) &&
        !params.getBooleanValue( TAINTED_DATA_SOURCE_STRUTS_FORMS.getId() ) ) {
      STRUCT_JAVA_FORMS_METHOD_MATCHER = FalseMethodMatcher.INSTANCE;
    }
    return super.createTaintingMethodMatcher( params, bLegacyMessage );
  }

  /**
   * Builds a map from type name to message out of the file, pipe and stream lists, passing each
   * list to addTypesIfEnabled with its category and the params, then wraps the map in a TypeRange.
   * When bLegacyMessage is true, the message text comes from the shared library's
   * TaintedDataCategory_* strings; when false, it comes from this package's TAINTED_*_MESSAGE
   * strings.
   */
  public ITypeMatcher createTaintedTypesMatcher( ParameterizableMap params,
                                                 boolean bLegacyMessage ) {
    Map<String, String> taintedTypes = new HashMap<>();
    addTypesIfEnabled( taintedTypes, params, TAINTED_DATA_SOURCE_FILES, _TAINTED_FILES_TYPES,
        bLegacyMessage
            ? com.ellelia.xtest.language.api.models.security.Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_FILES
            : Messages.TAINTED_FILE_MESSAGE );
    addTypesIfEnabled( taintedTypes, params, TAINTED_DATA_SOURCE_PIPES, _TAINTED_PIPES_TYPES,
        bLegacyMessage
            ? com.ellelia.xtest.language.api.models.security.Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_PIPES
            : Messages.TAINTED_PIPE_MESSAGE );
    addTypesIfEnabled( taintedTypes, params, TAINTED_DATA_SOURCE_STREAMS, _TAINTED_STREAM_TYPES,
        bLegacyMessage
            ? com.ellelia.xtest.language.api.models.security.Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_STREAMS
            : Messages.TAINTED_STREAM_MESSAGE );

    // When none of the three groups contributed a type, the empty map is not wrapped and
    // ITypeMatcher.FALSE_MATCHER is returned instead.
    if( taintedTypes.size() != 0 ) {
      return new TypeRange( taintedTypes, true );
    }
    else {
      return ITypeMatcher.FALSE_MATCHER;
    }
  }

  /**
   * Returns the shared static field itself, so every caller gets the same object.
   */
  public final TypeEnumeration getNumericalTypesEnumeration() {
    return _NUMERICAL_DATA_ENUMERATION;
  }

  private static final String[] _TAINTED_FILES_TYPES = new String[] {
      "java.io.FileInputStream",               //$NON-NLS-1$
      "java.io.FileReader",                    //$NON-NLS-1$
      "java.nio.channels.FileChannel",         //$NON-NLS-1$
      "java.io.RandomAccessFile"               //$NON-NLS-1$
  };

  private static final String[] _TAINTED_PIPES_TYPES = new String[] {
      "java.io.PipedInputStream",              //$NON-NLS-1$
      "java.nio.channels.Pipe.SourceChannel",  //$NON-NLS-1$
      "java.io.PipedReader",                   //$NON-NLS-1$
  };

  /**
   * Lists general input abstractions such as java.io.InputStream, java.io.Reader and
   * java.io.DataInput, alongside the more specific file and pipe lists above.
   */
  private static final String[] _TAINTED_STREAM_TYPES = new String[] {
      "java.io.InputStream",                   //$NON-NLS-1$
      "java.io.DataInput",                     //$NON-NLS-1$
      "java.nio.channels.ReadableByteChannel", //$NON-NLS-1$
      "java.nio.channels.ScatteringByteChannel",//$NON-NLS-1$
      "java.io.Reader",                        //$NON-NLS-1$
  };

  /**
   * Rule tainted data from RemoteExceptions
   */
  private static final String TAINTING_METHODS_REMOTE_EXCEPTION = "java.rmi.RemoteException"; //$NON-NLS-1$

  /**
   * Rule tainted data from struts form
   */
  private static final IModelType[] TAINTING_METHODS_APACHE_STRUTS_METHODS = new IModelType[] {
      UModels.createModelType( "org.apache.struts.action.ActionForm", new String[] { "regex:get.*" }, UString.NO_LINES ) }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

  private static final String[] TAINTING_METHODS_APACHE_STRUTS_EXCLUDED_TYPES = new String[] {
      "org.apache.struts.validator.DynaValidatorForm", //$NON-NLS-1$
      "org.apache.struts.validator.ValidatorForm", //$NON-NLS-1$
  };

  /**
   * Matches methods of org.apache.struts.action.ActionForm whose names fit the regex get.*,
   * excluding the two validator form types above. It is an instance field rather than a constant
   * because createTaintingMethodMatcher may replace it. Like the other instance fields, it is
   * assigned only after the superclass constructor returns.
   */
  private AbstractMethodMatcher STRUCT_JAVA_FORMS_METHOD_MATCHER =
      UMethodMatcher.createMethodMatcher( TAINTING_METHODS_APACHE_STRUTS_METHODS,
                                     TAINTING_METHODS_APACHE_STRUTS_EXCLUDED_TYPES,
                                     createDescriptor( null, false, true, false, TAINTED_DATA_SOURCE_STRUTS_FORMS,
                                         Messages.TAINTED_APACHE_STRUTS_MESSAGE,
                                         Messages.JavaTaintedDataRule_DATA_APACHE_STRUTS_FORMS ) );

  /** Tainted remote method parameter matcher - matches on all remote method parameters. */
  private AbstractMethodMatcher TAINTED_PARAMETERS_MATCHER =
      new SingleAssociatedObjectMethodMatcherFake( new ThrownTypeMethodMatcher( new TypeRange( "java.rmi.RemoteException" ) ),
          createDescriptor( ModelAspectId.TAINTED_PARAMETER, true, false, false, TAINTED_DATA_SOURCE_REMOTE_PARAMETER,
              Messages.TAINTED_REMOTE_METHODS_PARAM_MESSAGE,
              com.ellelia.xtest.language.api.models.security.Messages.JavaTaintedDataRule_DATA_REMOTE_METHODS_PARAMETER ) );

  /**
   * Replaced by FalseMethodMatcher.INSTANCE when the Spring HTTP requests parameter is present and
   * false; otherwise it is ORed into the parameter matcher unchanged.
   */
  private AbstractMethodMatcher<TaintedDataMethodDescriptor> SPRING_PARAMS_MATCHER = new SpringParamMethodMatcher();

  /**
   * Matches native methods declared outside of the java.* packages.
   */
  protected AbstractMethodMatcher NATIVE_AND_NOT_JAVA_METHOD_MATCHER =
      new SingleAssociatedObjectMethodMatcherFake( new AbstractMethodMatcher() {
        // Methods that do not exist are rejected before their flags or declaring type are read.
        // The prefix test includes the dot, so a native method declared in javax.foo.Bar still
        // matches, because "javax." differs at the fifth character, while a native method in
        // java.lang.Object does not.
        @Override
        public boolean match( IModelMethod method, IModelType type ) {
          if( !method.exists() ) {
            return false;
          }

          return UFlags.isNative( method.getFlags() )
              && !method.getDeclaringType().getFullyQualifiedName().startsWith( "java." ); //$NON-NLS-1$
        }
      }, new TaintedDataMethodDescriptor( ModelAspectId.TAINTING_METHOD_MODEL, true, true, true,
          TAINTED_DATA_SOURCE_NATIVE, Messages.TAINTED_NATIVE_DATA_MESSAGE, Messages.JavaTaintedDataRule_NATIVE_DATA ) );

  /**
   * Fourteen names: every primitive type except char, plus the wrapper class of each.
   */
  private static final TypeEnumeration _NUMERICAL_DATA_ENUMERATION = new TypeEnumeration( new String[] {
      "boolean", "byte", "double", "float", "int", "long", "short", "java.lang.Boolean", "java.lang.Byte", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
      "java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Short" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
  } );

}
