/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Predicates over the flag bits of model members (the bits that the language models set).
 */
public final class UFlags {

  private static final long _PUBLIC = 0x1L;
  private static final long _PRIVATE = 0x2L;
  private static final long _STATIC = 0x8L;
  private static final long _FINAL = 0x10L;
  private static final long _INTERFACE = 0x20L;
  private static final long _ABSTRACT = 0x40L;
  private static final long _ENUM = 0x80L;
  private static final long _NATIVE = 0x1000L;
  private static final long _VARARGS = 0x40000L;
  private static final long _ANONYMOUS = 0x80000L;
  private static final long _VIRTUAL = 0x400000L;
  private static final long _CONSTRUCTOR = 0x800000L;
  private static final long _SYNTHETIC = 0x1000000L;
  private static final long _LAMBDA_TYPE = 0x80000000L;

  private UFlags() {
  }

  public static boolean isPublic( long flags ) {
    return (flags & _PUBLIC) != 0;
  }

  public static boolean isPrivate( long flags ) {
    return (flags & _PRIVATE) != 0;
  }

  public static boolean isStatic( long flags ) {
    return (flags & _STATIC) != 0;
  }

  public static boolean isFinal( long flags ) {
    return (flags & _FINAL) != 0;
  }

  public static boolean isInterface( long flags ) {
    return (flags & _INTERFACE) != 0;
  }

  public static boolean isAbstract( long flags ) {
    return (flags & _ABSTRACT) != 0;
  }

  public static boolean isEnum( long flags ) {
    return (flags & _ENUM) != 0;
  }

  public static boolean isNative( long flags ) {
    return (flags & _NATIVE) != 0;
  }

  public static boolean isVarargs( long flags ) {
    return (flags & _VARARGS) != 0;
  }

  public static boolean isAnonymous( long flags ) {
    return (flags & _ANONYMOUS) != 0;
  }

  public static boolean isVirtual( long flags ) {
    return (flags & _VIRTUAL) != 0;
  }

  public static boolean isSynthetic( long flags ) {
    return (flags & _SYNTHETIC) != 0;
  }

  public static boolean isLambdaExpression( long flags ) {
    return (flags & _LAMBDA_TYPE) != 0;
  }

  public static boolean isConstructor( long flags ) {
    return ( flags & _CONSTRUCTOR ) != 0;
  }
}
