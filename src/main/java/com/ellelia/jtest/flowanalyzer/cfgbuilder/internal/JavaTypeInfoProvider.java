/*
 * Answers Java-specific type questions for flow analysis using two fixed sets of names. One
 * question is whether values of a type are immutable, and the other is whether the search for
 * overriding methods should be skipped for a type. Both checks are exact string lookups, so a type
 * not listed under its full name counts as mutable and searchable.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.ITypeInfoProvider;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UModelGeneralType;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

final public class JavaTypeInfoProvider implements ITypeInfoProvider {

  /**
   * Primitives are immutable without any lookup. Other types are first stripped of typedefs, so an
   * alias of a listed type is matched by the underlying type's name.
   */
  public boolean isImmutable( IModelGeneralType type ) {
    return type.isPrimitive()
           || _IMMUTABLE_TYPES.contains( UModelGeneralType.stripTypedefs( type ).getName() );
  }

  public boolean shouldSuppressOverridingMethodsSearch( IModelType type ) {
    return _SUPPRESS_OVERRIDING_METHODS_SEARCH_TYPES.contains( type.getFullyQualifiedName() );
  }

  /**
   * Always throws, so callers must use the IModelType overload to get an answer.
   */
  public boolean shouldSuppressOverridingMethodsSearch( long flags ) {
    throw new UnsupportedOperationException(
        "Checking if search for matching overrifing methods is allowed based only on flags not supported" );
  }

  /**
   * The this reference has the type itself, converted to its general form.
   */
  public IModelGeneralType getThisReferenceType( IModelType type ) throws LanguageModelException {
    return type.toGeneralType();
  }

  private final static Set<String> _IMMUTABLE_TYPES;
  static {
    // Lookups match names exactly, so a subclass or any unlisted type is not treated as immutable.
    _IMMUTABLE_TYPES = new LinkedHashSet<String>( Arrays.asList( new String[] {
      "java.io.FileDescriptor", "java.io.File", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
      "java.lang.Class", "java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long",
      "java.lang.Short", "java.lang.String", "java.lang.instrument.ClassDefinition", "java.lang.reflect.Constructor",
      "java.lang.reflect.Field", "java.lang.reflect.Method", "java.net.InetAddress", "java.net.NetworkInterface",
      "java.net.PasswordAuthentication", "java.net.URI", "java.net.URL", "java.rmi.MarshalledObject",
      "java.rmi.activation.ActivationDesc", "java.rmi.activation.ActivationGroupID",
      "java.rmi.activation.ActivationGroupDesc", "java.rmi.dgc.Lease", "java.rmi.dgc.VMID", "java.rmi.server.ObjID",
      "java.rmi.server.UID", "java.security.KeyPair", "java.security.SignedObject", "java.security.Timestamp",
      "java.text.CollationKey", "java.text.Bidi", "java.util.Currency", "java.util.Locale", "java.util.UUID",
      "java.util.regex.Pattern"
    } ) );
  }

  private final static Set<String> _SUPPRESS_OVERRIDING_METHODS_SEARCH_TYPES;
  static {
    // Only these exact fully qualified names suppress the search; their subtypes are not covered.
    _SUPPRESS_OVERRIDING_METHODS_SEARCH_TYPES = new LinkedHashSet<String>( Arrays.asList( new String[] {
      "java.lang.Object", "java.util.Iterator", "java.util.Enumeration"
    } ) );
  }
}
