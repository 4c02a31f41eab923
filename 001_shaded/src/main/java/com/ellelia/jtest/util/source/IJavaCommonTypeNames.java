/*
 * Holds the fully qualified names of primitive, wrapper and common library types, plus a few
 * unqualified wrapper names, as string constants for code that compares or emits type names as
 * text. Every name is taken from a class literal's getName(), so it follows the real class rather
 * than a typed string. The groups up to and including the NumberFormatException entry are
 * interned, so they can be compared by identity with other interned strings. The final group skips
 * intern().
 */
package com.ellelia.jtest.util.source;

/**
 * Built-in type definitions
 */
public interface IJavaCommonTypeNames {
  
  // primitive types
  public static final String PRIMITIVE_BYTE = byte.class.getName().intern();
  /**
   * For primitive class literals getName() returns the bare keyword, so this value is "short" with
   * no package.
   */
  public static final String PRIMITIVE_SHORT = short.class.getName().intern();
  public static final String PRIMITIVE_INT = int.class.getName().intern();
  public static final String PRIMITIVE_LONG = long.class.getName().intern();
  public static final String PRIMITIVE_FLOAT = float.class.getName().intern();
  public static final String PRIMITIVE_DOUBLE = double.class.getName().intern();
  public static final String PRIMITIVE_CHAR = char.class.getName().intern();
  public static final String PRIMITIVE_BOOLEAN = boolean.class.getName().intern();
  /**
   * The primitive void name is "void", which differs from JAVA_LANG_VOID below, the java.lang.Void
   * wrapper class, so the two never compare equal.
   */
  public static final String PRIMITIVE_VOID = void.class.getName().intern();
  
  // some built-in types
  public static final String JAVA_LANG_VOID = Void.class.getName().intern();
  /**
   * Wrapper and core class names are fully qualified, for example "java.lang.Object", unlike the
   * primitive keywords above.
   */
  public static final String JAVA_LANG_OBJECT = Object.class.getName().intern();
  public static final String JAVA_LANG_NUMBER = Number.class.getName().intern();
  public static final String JAVA_LANG_BYTE = Byte.class.getName().intern();
  public static final String JAVA_LANG_SHORT = Short.class.getName().intern();
  public static final String JAVA_LANG_INTEGER = Integer.class.getName().intern();
  public static final String JAVA_LANG_LONG = Long.class.getName().intern();
  public static final String JAVA_LANG_FLOAT = Float.class.getName().intern();
  public static final String JAVA_LANG_DOUBLE = Double.class.getName().intern();
  public static final String JAVA_LANG_CHARACTER = Character.class.getName().intern();
  public static final String JAVA_LANG_BOOLEAN = Boolean.class.getName().intern();
  public static final String JAVA_LANG_STRING = String.class.getName().intern();
  public static final String JAVA_LANG_STRINGBUFFER = StringBuffer.class.getName().intern();
  public static final String JAVA_LANG_CLASS = Class.class.getName().intern();
  public static final String JAVA_LANG_CLASSLOADER = ClassLoader.class.getName().intern();
  public static final String JAVA_LANG_THREAD = Thread.class.getName().intern();
  public static final String JAVA_LANG_THROWABLE = Throwable.class.getName().intern();
  public static final String JAVA_LANG_EXCEPTION = Exception.class.getName().intern();
  public static final String JAVA_LANG_ERROR = Error.class.getName().intern();
  public static final String JAVA_LANG_ASSERTION_ERROR = AssertionError.class.getName().intern();

  /**
   * Array and collection related names come from the same getName() call, so a moved or renamed
   * class would still yield its current binary name.
   */
  public static final String JAVA_IO_SERIALIZABLE = java.io.Serializable.class.getName().intern();
  
  public static final String JAVA_UTIL_LIST = java.util.List.class.getName().intern();
  public static final String JAVA_UTIL_VECTOR = java.util.Vector.class.getName().intern();
  public static final String JAVA_UTIL_ARRAYS = java.util.Arrays.class.getName().intern();
  public static final String JAVA_UTIL_COLLECTION = java.util.Collection.class.getName().intern();

  /**
   * These simple names are string literals, which the language interns automatically, so identity
   * comparison works for them just as for the interned names above.
   */
  public static final String UNQUALIFIED_BYTE = "Byte";
  public static final String UNQUALIFIED_SHORT = "Short";
  public static final String UNQUALIFIED_INTEGER = "Integer";
  public static final String UNQUALIFIED_LONG = "Long";
  public static final String UNQUALIFIED_FLOAT = "Float";
  public static final String UNQUALIFIED_DOUBLE = "Double";
  public static final String UNQUALIFIED_CHARACTER = "Character";
  public static final String UNQUALIFIED_BOOLEAN = "Boolean";
  public static final String UNQUALIFIED_STRING = "String";
  public static final String UNQUALIFIED_THROWABLE = "Throwable";
  public static final String UNQUALIFIED_OBJECT = "Object";
  
  // other built-in types
  public static final String JAVA_UTIL_MAP = java.util.Map.class.getName().intern();
  public static final String JAVA_IO_CLOSEABLE = java.io.Closeable.class.getName().intern();
  public static final String JAVA_LANG_ILLEGAL_ARGUMENT_EXCEPTION = IllegalArgumentException.class.getName().intern();
  public static final String JAVA_LANG_MATH = Math.class.getName().intern();
  public static final String JAVA_LANG_NUMBER_FORMAT_EXCEPTION = NumberFormatException.class.getName().intern();

  // other some built-in types
  public static final String JAVA_LANG_SYSTEM = System.class.getName();
  public static final String JAVA_NET_URL = java.net.URL.class.getName();
  public static final String JAVA_UTIL_HASHMAP = java.util.HashMap.class.getName();
  public static final String JAVA_UTIL_SET = java.util.Set.class.getName();
  public static final String JAVA_UTIL_HASHSET = java.util.HashSet.class.getName();
  public static final String JAVA_UTIL_HASHTABLE = java.util.Hashtable.class.getName();
  public static final String JAVA_UTIL_ITERATOR = java.util.Iterator.class.getName();
  /**
   * The value is the java.util class name, even though the constant's name leaves out the package
   * segment.
   */
  public static final String JAVA_STRINGTOKENIZER = java.util.StringTokenizer.class.getName();
  public static final String JAVA_IO_OBJECT_INPUT_STREAM = java.io.ObjectInputStream.class.getName();
  public static final String JAVA_IO_OBJECT_OUTPUT_STREAM = java.io.ObjectOutputStream.class.getName();
}
