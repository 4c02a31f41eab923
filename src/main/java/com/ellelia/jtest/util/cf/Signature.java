/*
 * Converts between Java source type names, JVM type descriptors and loaded Class objects.
 * Descriptor splitting is delegated to SignatureUtil and descriptor-to-name rendering to
 * SignatureToJava, while the opposite direction, from names to descriptors, is built here from the
 * static primitive table that name lookups consult. The nested Parser walks a method descriptor
 * one type at a time with a forward-only cursor and turns each type into a Class through toClass,
 * which calls Class.forName with a caller-given loader. Every public method is static, and the
 * only shared state is that table, filled once in the static initializer and only read afterwards.
 */
package com.ellelia.jtest.util.cf;

import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.util.source.JavaSourceUtil;
import com.ellelia.jtest.xtest.common.text.StringUtil;
import com.ellelia.xtest.common.UArrays;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IJavaCommonTypeNames so that its constants, such as PRIMITIVE_INT and
 * JAVA_LANG_INTEGER, are used unqualified.
 */
public final class Signature implements IJavaCommonTypeNames {

  public static final String CLASS_SUFFIX = ".class";
  public static final String TYPE_SUFFIX = ".TYPE";

  /**
   * Written in place of a null entry by parameterTypesToMethodSignature, so the other parameters
   * still appear in their positions.
   */
  private static final String UNKNOWN_PARAM_TYPE = "/??Unknown Type??/";
  private static final String NO_PARAMETERS_METHOD_SIGNATURE = "()";

  private Signature() {
  }

  /**
   * Maps each Java primitive name, void included, to its one-letter descriptor code; its keys also
   * decide what counts as primitive in isJavaPrimitive, javaToSig0 and javaToDefaultValue. It is a
   * raw map, so lookups cast the value to String.
   */
  private final static Map _S_JAVA_PRIMITIVES_TO_SIGNATURE = new HashMap();
  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(Signature.class);

  static {
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_BOOLEAN, "Z");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_BYTE, "B");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_CHAR, "C");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_SHORT, "S");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_INT, "I");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_LONG, "J");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_FLOAT, "F");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_DOUBLE, "D");
    _S_JAVA_PRIMITIVES_TO_SIGNATURE.put(PRIMITIVE_VOID, "V");
  }

  /**
   * Returns a method signature in the JNI format.
   */
  public static String toJNISignature(Method aMethod) {
    StringBuffer result = new StringBuffer();
    // For String f(int[], Object) this yields ([ILjava/lang/Object;)Ljava/lang/String;, because
    // javaToSig(Class) keeps Class.getName's descriptor form for arrays, wraps other classes as
    // L...; and turns dots into slashes.
    Class[] param_types = aMethod.getParameterTypes();
    int num_params = param_types.length;
    result.append('(');
    for (int i = 0; i < num_params; ++i) {
      result.append(javaToSig(param_types[i]));
    }
    result.append(')');
    result.append(javaToSig(aMethod.getReturnType()));
    return result.toString();
  }

  /**
   * Returns the JNI signature of a wrapper method. For non-static methods the first
   * parameter is skipped; if caller info is added, the last parameter is skipped too.
   */
  public static String wrapperMethodToJNISignature(Method aMethod,
                                                   boolean isStatic,
                                                   boolean addCallerInfo) {
    StringBuffer result = new StringBuffer();
    Class[] param_types = aMethod.getParameterTypes();
    int num_params = param_types.length;
    result.append('(');

    // Lowering the count by one drops the trailing caller-info parameter; with no parameters the
    // count becomes -1, the loop does not run and the result starts with "()".
    if (addCallerInfo) {
      num_params--;
    }

    // A non-static wrapper holds the receiver at index 0, so the loop starts at 1. Example:
    // non-static (Object, int[], Object) with caller info gives num_params 2, so only int[] is
    // written, as ([I) followed by the return code.
    for (int i = isStatic ? 0 : 1; i < num_params; ++i) {
      result.append(javaToSig(param_types[i]));
    }
    result.append(')');
    result.append(javaToSig(aMethod.getReturnType()));
    return result.toString();
  }

  public static String[] signatureToParamTypeArray(String sMtdSignature) {
    // Splits on commas, so it suits the readable list form such as parameterTypesToMethodSignature
    // produces, not a JVM descriptor; the parentheses are removed before splitting.
    String sParamterTypes = StringUtil.removePrefixAndSuffix(sMtdSignature, "(", ")");
    return UArrays.stringWithCommasToArray(sParamterTypes);
  }

  public static String sigToReturnJava(String sig) {
    // Not simplified, but '$' becomes '.', so (I)Ljava/util/Map$Entry; gives java.util.Map.Entry.
    return javaType(returnSig(sig), false);
  }

  public static String[] sigToArgsJava(String sig) {
    return sigToArgsJava(sig, true);
  }

  public static String[] sigToArgsJava(String sig, boolean replaceDollar) {
    String[] ret = javaParametersArray(sig);
    // Overwrites the array from javaParametersArray in place; with no parameters the loop never
    // touches it.
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = javaType(ret[i], false, replaceDollar);
    }
    return ret;
  }

  public static String sigToJavaReturn(String sig) {
    // Unlike sigToReturnJava, the name is shortened through simplifyClassName.
    return javaType(returnSig(sig));
  }

  public static String[] sigToJavaArgsForEclipse(String sig) {
    String[] ret = javaParametersArray(sig);
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = javaToSimpleSig(javaType(ret[i]));
    }
    return ret;
  }

  public static String[] sigToJavaArgs(String sig) {
    return sigToJavaArgs(sig, true);
  }

  public static String[] sigToJavaArgs(String signature, boolean simplify) {
    String[] retValue = javaParametersArray(signature);
    int numberOfParameters = retValue.length;
    for (int index = 0; index < numberOfParameters; index++) {
      // The one-argument overload passes simplify true; '$' is always replaced by '.' on this
      // path.
      String parameterType = javaType(retValue[index], simplify);
      retValue[index] = parameterType;
    }
    return retValue;
  }

  public static boolean returnsArray(String method_sig) {
    return isArray(returnSig(method_sig));
  }

  public static boolean returnsVoid(String method_sig) {
    return "V".equals(returnSig(method_sig));
  }

  public static boolean returnsPrimitive(String method_sig) {
    // isPrimitive only checks for a one-character descriptor, so a V return also counts as
    // primitive here.
    return isPrimitive(returnSig(method_sig));
  }

  public static String returnSig(String sig) {
    // Takes everything after the last ')'; a string with no ')' throws IllegalArgumentException.
    return SignatureUtil.returnSignature(sig);
  }

  public static String javaToClassTypeName(String javaType) {
    String result;
    // Builds a class-literal expression: a primitive's letter code is turned into its wrapper's
    // simplified name plus .TYPE, while any other name gets .class appended unchanged.
    // removePrimitiveTypeSuffix maps the simple .TYPE spellings back to primitive names.
    if (isJavaPrimitive(javaType)) {
      String sig = javaToSig(javaType);
      String clzz = className(sig, true);
      String simpleClassName = simplifyClassName(clzz);
      result = simpleClassName + TYPE_SUFFIX;
    }
    else {
      result = javaType + CLASS_SUFFIX;
    }
    return result;
  }

  public static String javaToDefaultValue(String javaType) {
    String result;
    // Void is a key of the table, so it too yields "0"; only boolean gives "false".
    if (isJavaPrimitive(javaType)) {
      if (PRIMITIVE_BOOLEAN.equals(javaType)) {
        result = "false";
      }
      else {
        result = "0";
      }
    }
    else {
      result = "null";
    }
    return result;
  }

  public static boolean isJavaPrimitive(String javaType) {
    // True for the eight primitives and for void, since all nine are keys of the table.
    if (_S_JAVA_PRIMITIVES_TO_SIGNATURE.get(javaType) != null) {
      return true;
    }
    return false;
  }

  public static String javaToSig(String java_type) {
    return javaToSig0(java_type, 'L');
  }

  public static String javaToSig(Class type) {
    // Array classes already report a descriptor from getName, e.g. [Ljava.lang.String;, which
    // javaToSig0 does not parse because it only counts a '[' found after index 0; other names go
    // through the table. Either way, dots are then turned into slashes.
    String ret = type.isArray()
      ? type.getName()
      : javaToSig(type.getName());

    return ret.replace('.','/');
  }

  public static String javaToSimpleSig(String java_type) {
    return javaToSig0(java_type, 'Q');
  }

  /**
   * Encodes a source-style name such as int[] or String [] []: the base type ends at the first
   * space or '[' after index 0, one '[' is emitted for each bracket after index 0, then comes the
   * table letter or class_prefix, the name and ';'. Example: "String[][]" with 'L' gives
   * [[LString;. No dot-to-slash conversion happens here.
   */
  private static String javaToSig0(String java_type, char class_prefix) {
    StringBuffer result = new StringBuffer();
    int index_of_space   = java_type.indexOf(' ');
    int index_of_bracket = java_type.indexOf('[');
    int index = -1;
    if (index_of_space > 0 && index_of_bracket == -1) {
      index = index_of_space;
    }
    else {
      if (index_of_bracket > 0 && index_of_space == -1) {
        index = index_of_bracket;
      }
      else {
        if (index_of_space > 0 && index_of_bracket > 0) {
          index = Math.min(index_of_space, index_of_bracket) ;
        }
      }
    }
    String base_type;
    if (index > 0) {
      base_type = java_type.substring(0, index);
    }
    else {
      base_type = java_type;
    }
    for (; index_of_bracket > 0; index_of_bracket = java_type.indexOf('[', index_of_bracket + 1)) {
      // figure out how many '[' we have to add.
      result.append('[');
    }
    String base_sig = (String) _S_JAVA_PRIMITIVES_TO_SIGNATURE.get(base_type);
    if (base_sig != null) {
      result.append(base_sig);
    }
    else {
      result.append(class_prefix);
      result.append(base_type);
      result.append(';');
    }
    return result.toString();
  }

  /**
   * Renders a descriptor's parameters as a readable list joined by ", ", e.g.
   * (I[Ljava/lang/String;) gives the int name and String[] in parentheses, with class names
   * simplified.
   */
  public static String javaParameters(String sig) {
    final String[] args_sigs = javaParametersArray(sig);

    StringBuffer code = new StringBuffer("(");

    for (int i = 0; i < args_sigs.length; i++) {
      if (i > 0) {
        code.append(", ");
      }
      code.append(javaType(args_sigs[i]));
    }
    code.append(')');
    return code.toString();
  }

  public static String[] javaParametersArray(String sig) {
    return SignatureUtil.toParametersSignatureArray(sig);
  }

  /**
   * Returns the number of parameters in the given method signature
   * Does not support generics
   */
   public static int getParameterCount(String sig) {
     return javaParametersArray(sig).length;
   }

  public static String character(String type_str) {
    // Any name missing from the table, arrays included, falls back to "L"; the code is returned as
    // a String, not a char.
    if (PRIMITIVE_VOID.equals(type_str)) { return "V"; }
    String character = (String) _S_JAVA_PRIMITIVES_TO_SIGNATURE.get(type_str);
    if (character != null) {
      return character;
    }
    else {
      return "L";
    }
  }

  private static String javaType(String sig) {
    return javaType(sig, true);
  }

  public static String javaType(String sig, boolean simplify) {
    return javaType(sig, simplify, true);
  }

  private static String javaType(String sig, boolean simplify, boolean replaceDollar) {
    return SignatureToJava.toJavaType(sig,simplify, replaceDollar);
  }

  public static String defaultValue(String sig) {
    String result;
    switch (sig.charAt(0)) {
      case 'B':
        result = "(byte) 0";
        break;
      case 'C':
        result = "(char) 0";
        break;
      case 'D':
        result = "0.0d";
        break;
      case 'F':
        result = "0.0f";
        break;
      case 'I':
        result = "0";
        break;
      case 'J':
        result = "0L";
        break;
      case 'L':
      case '[':
        result = "null";
        break;
      case 'S':
        result = "(short) 0";
        break;
      case 'V':
        result = "";
        break;
      case 'Z':
        result = "false";
        break;
      default:
        LOGGER.debug(sig);
        result = new StringBuilder("NYI (").append(sig).append(')').toString();
    }
    return result;
  }

  public static String primitiveToClassName(String sig) {
    return primitiveToClassName(sig, true);
  }

  public static String primitiveToClassName(String sig, boolean simplify) {
    // The argument is a Java primitive name, not a descriptor: the table turns it into its letter
    // and className turns that into the wrapper name. A name missing from the table gives null,
    // which className rejects with IllegalArgumentException.
    String clzz = (String) _S_JAVA_PRIMITIVES_TO_SIGNATURE.get(sig);
    return className(clzz, simplify);
  }

  public static String className(String sig, boolean simplify) {
    if (sig == null) {
      throw new IllegalArgumentException("sig: null");
    }
    if (sig.length() < 1) {
      throw new IllegalArgumentException("sig is empty");
    }
    String result;
    switch (sig.charAt(0)) {
      case 'B':
        result = JAVA_LANG_BYTE;
        break;
      case 'C':
        result = JAVA_LANG_CHARACTER;
        break;
      case 'D':
        result = JAVA_LANG_DOUBLE;
        break;
      case 'F':
        result = JAVA_LANG_FLOAT;
        break;
      case 'I':
        result = JAVA_LANG_INTEGER;
        break;
      case 'J':
        result = JAVA_LANG_LONG;
        break;
      case 'L':
      case '[':
      case 'Q':
        return javaType(sig, simplify);
      case 'S':
        result = JAVA_LANG_SHORT;
        break;
      case 'Z':
        result = JAVA_LANG_BOOLEAN;
        break;
      default:
        LOGGER.debug("NYI");
        return "NYI";
    }
    if (simplify) {
      result = simplifyClassName(result);
    }
    return result;
  }

  /**
   * Produces names in the form Class.forName accepts: L types keep '$' and are never simplified
   * (java.util.Map$Entry), and arrays keep descriptor form with dots, so [Ljava/lang/String;
   * becomes [Ljava.lang.String;. Primitive letters yield wrapper names, so toClass on "I" looks up
   * java.lang.Integer, not int.
   */
  private static String className0(String sig, boolean simplify) {
    if (sig == null || sig.length() < 1) {
      throw new IllegalArgumentException(new StringBuilder("sig: ").append(sig).toString());
    }
    String result;
    switch (sig.charAt(0)) {
      case 'B':
        result = JAVA_LANG_BYTE;
        break;
      case 'C':
        result = JAVA_LANG_CHARACTER;
        break;
      case 'D':
        result = JAVA_LANG_DOUBLE;
        break;
      case 'F':
        result = JAVA_LANG_FLOAT;
        break;
      case 'I':
        result = JAVA_LANG_INTEGER;
        break;
      case 'J':
        result = JAVA_LANG_LONG;
        break;
      case 'L':
        return javaType(sig, simplify, false);
      case 'S':
        result = JAVA_LANG_SHORT;
        break;
      case 'Z':
        result = JAVA_LANG_BOOLEAN;
        break;
      case '[':
        result = sig.replace('/','.');
        break;
      default:
        LOGGER.debug("NYI");
        return "NYI";
    }
    return result;
  }

  public static Class toClass(String sig, ClassLoader loader) {
    return toClass(sig, false, loader);
  }

  public static Class toClass(String sig, boolean init, ClassLoader loader) {
    // With init false, Class.forName does not run static initializers. A ClassNotFoundException is
    // logged and turned into null, and a null loader makes Class.forName use the bootstrap loader.
    String name = className0(sig, false);
    try {
      return Class.forName(name, init, loader);
    }
    catch (ClassNotFoundException exc) {
      LOGGER.debug(exc);
      return null;
    }
  }

  public static Class returnType(String sig) {
    // With a null loader, only classes visible to the bootstrap loader resolve; other class types
    // come back null.
    return returnType(sig, null);
  }

  public static Class returnType(String sig, ClassLoader loader) {
    // Each call makes a fresh Parser, because its cursor only moves forward.
    Parser parser = new Parser(sig, loader);
    return parser.returnType();
  }

  public static Class[] parameterTypes(String sig) {
    return parameterTypes(sig, null);
  }

  public static Class[] parameterTypes(String sig, ClassLoader loader) {
    return parameterTypes(sig, loader, false);
  }

  /**
   * With includeReturnType the return type is appended as the last element. A class the loader
   * cannot find is null in its place.
   */
  public static Class[] parameterTypes(String sig, ClassLoader loader, boolean includeReturnType) {
    Parser parser = new Parser(sig, loader);
    return parser.parameterTypes(includeReturnType);
  }

  public static String parameterTypesToMethodSignature(String[] parameterTypesSimpleNames) {
    // Joins readable type expressions into a parenthesised list; null or empty input gives "()".
    // Example: {"Integer.TYPE", "String.class"} gives the int primitive name and String, joined by
    // ", ".
    if (parameterTypesSimpleNames == null || parameterTypesSimpleNames.length == 0)
      return(NO_PARAMETERS_METHOD_SIGNATURE);

    StringBuffer signature = new StringBuffer("(");

    for(int i = 0; i < parameterTypesSimpleNames.length; i++) {
      String type_str = parameterTypesSimpleNames[i];

      if (type_str != null)
        signature.append(removeTypeSuffix(type_str));
      else
        signature.append(UNKNOWN_PARAM_TYPE); // continue and hope for the best

      if (i < parameterTypesSimpleNames.length-1)
        signature.append(", ");
    }

    signature.append(')');

    return(signature.toString());
  }

  private static String removeTypeSuffix(String type_str) {
    // Strips .class first, then maps the eight exact wrapper .TYPE spellings to primitive names;
    // qualified forms such as java.lang.Integer.TYPE, and Void.TYPE, pass through unchanged.
    String ret = removeDotClassSuffix(type_str);

    return(removePrimitiveTypeSuffix(ret));
  }

  private static String removePrimitiveTypeSuffix(String type_str) {
    if (type_str == null)
      return(null);

    if ("Boolean.TYPE".equals(type_str))
      return(PRIMITIVE_BOOLEAN);

    if ("Byte.TYPE".equals(type_str))
      return(PRIMITIVE_BYTE);

    if ("Character.TYPE".equals(type_str))
      return(PRIMITIVE_CHAR);

    if ("Short.TYPE".equals(type_str))
      return(PRIMITIVE_SHORT);

    if ("Integer.TYPE".equals(type_str))
      return(PRIMITIVE_INT);

    if ("Long.TYPE".equals(type_str))
      return(PRIMITIVE_LONG);

    if ("Float.TYPE".equals(type_str))
      return(PRIMITIVE_FLOAT);

    if ("Double.TYPE".equals(type_str))
      return(PRIMITIVE_DOUBLE);

    return(type_str);
  }

  private static String removeDotClassSuffix(String type_str) {
    return StringUtil.removeSuffix(type_str, CLASS_SUFFIX);
  }

  public static String simplifyClassName(String clzz) {
    return JavaSourceUtil.simplifyClassName(clzz);
  }

  public static String arrayElementType(String sig) {
    // Handles two forms: a source name containing ']' yields the trimmed text before the first '['
    // ("int [][]" gives int), while a descriptor yields everything after the last '['
    // ([[Ljava/lang/String; gives Ljava/lang/String;). A string with no brackets is returned
    // whole, because lastIndexOf gives -1.
    if (sig.indexOf(']') >= 0) {
      return sig.substring(0,sig.indexOf('[')).trim();
    }

    return sig.substring(sig.lastIndexOf('[')+1);
  }

  private static boolean isPrimitive(String sig) {
    if (sig.length() == 1) return true;
    return false;
  }

  public static boolean isArray(String sig) {
    // Searches the whole string, so it works on source names like int[] and on descriptors like
    // [I.
    if (sig.indexOf('[')>=0) return true;
    return false;
  }

  public static boolean isJavaVoid(String javaType) {
    return PRIMITIVE_VOID.equals(javaType);
  }

  public static boolean isVoid(String sig) {
    return "V".equals(sig);
  }

  public static int countArrayDimensions(String sig) {
    int result = 0;
    int index = sig.indexOf('[');
    while (index >= 0) {
      result++;
      index = sig.indexOf('[', index + 1);
    }
    return result;
  }

  /**
   * Walks a method descriptor from left to right. _i starts at 1 to skip the leading '('.
   * The parameter loops stop at ')' itself, not at a null from nextClass, which also stands for a
   * class the loader cannot find; the call after ')' reads the return type.
   */
  private static class Parser {

    /**
     * sig must be a full method descriptor whose index 0 is '(' and which contains ')'; without
     * ')' the walk runs off the end with StringIndexOutOfBoundsException.
     */
    Parser(String sig, ClassLoader loader) {
      _sig = sig;
      _loader = loader;
      _i = 1;
    }

    private Class returnType() {
      // skip the parameter types up to the closing ')'
      while (_sig.charAt(_i) != ')') {
        nextClass();
      }
      _i++;
      // _i is now just past ')', so this call reads the return type.
      return nextClass();
    }

    private Class[] parameterTypes(boolean includeReturnType) {
      List types = new ArrayList();
      while (_sig.charAt(_i) != ')') {
        types.add(nextClass());
      }
      // Steps past ')' so that the optional next read is the return type.
      _i++;
      if (includeReturnType) {
        types.add(nextClass());
      }
      int num_classes = types.size();
      Class[] types_nc = new Class[num_classes];
      for (int i = 0; i < num_classes; ++i) {
        types_nc[i] = (Class) types.get(i);
      }
      return types_nc;
    }

    private Class nextClass() {
      // Reads one type at _i and advances past it. Primitive letters map straight to primitive
      // Class objects, unlike toClass, which gives wrapper classes for them; L and [ types go
      // through toClass and can therefore be null.
      switch (_sig.charAt(_i++)) {
        case '(':
          LOGGER.debug("NYI");
          return null;
        case ')':
          return null;
        case 'B':
          return byte.class;
        case 'C':
          return char.class;
        case 'D':
          return double.class;
        case 'F':
          return float.class;
        case 'I':
          return int.class;
        case 'J':
          return long.class;
        case 'L': {
          String cn = skipClassName();
          return toClass(cn, false, _loader);
        }
        case 'S':
          return short.class;
        case 'V':
          return void.class;
        case 'Z':
          return boolean.class;
        case '[': {
          String an = skipArrayName();
          return toClass(an, false, _loader);
        }
        default:
          LOGGER.debug("NYI");
          return null;
      }
    }

    private String skipClassName() {
      int index = _sig.indexOf(';', _i);
      // Starts one character back, at the L already consumed, and runs through ';', so
      // Ljava/lang/String; is returned whole and _i lands on the next type.
      String cn = _sig.substring(_i - 1, index + 1);
      _i = index + 1;
      return cn;
    }

    private String skipArrayName() {
      char n = _sig.charAt(_i);
      _i++;
      if (n == 'L') {
        return new StringBuilder().append('[').append(skipClassName()).toString();
      }
      else if (n == '[') {
        return new StringBuilder().append('[').append(skipArrayName()).toString();
      }
      else {
        return new StringBuilder().append('[').append(n).toString();
      }
    }

    private final ClassLoader _loader;
    private final String _sig;
    /**
     * Read cursor into _sig; it only moves forward.
     */
    private int _i;

  }
}
