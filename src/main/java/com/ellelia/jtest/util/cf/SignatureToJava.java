/*
 * Renders JVM type descriptors as Java source type names, optionally turning '$' into '.' and
 * shortening names through JavaSourceUtil.simplifyClassName. The method-level helpers split a
 * descriptor with SignatureUtil and pass each piece to toJavaType, which does all of the
 * conversion.
 */
package com.ellelia.jtest.util.cf;

import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.util.source.JavaSourceUtil;

public final class SignatureToJava implements IJavaCommonTypeNames {

  private SignatureToJava() {
  }

  public static  String toJavaReturnType(String methodSignature) {
    return toJavaReturnType(methodSignature, true);
  }

  public static  String toJavaReturnType(String methodSignature, boolean simplify) {
    String sReturnSignature = SignatureUtil.returnSignature(methodSignature);
    return toJavaType(sReturnSignature, simplify);
  }

  public static  String[] toJavaParameterTypes(String methodSignature) {
    return toJavaParameterTypes(methodSignature, true);
  }

  public static  String[] toJavaParameterTypes(String methodSignature, boolean simplify) {
    String[] parameterTypeSignatures = SignatureUtil.toParametersSignatureArray(methodSignature);
    // Aliases the parsed array rather than copying it, so each entry is overwritten in place and
    // the same array is returned.
    String[] returnValue = parameterTypeSignatures;
    for (int i = 0; i < returnValue.length; i++) {
      returnValue[i] = toJavaType(parameterTypeSignatures[i], simplify);
    }
    return returnValue;
  }

  public static  String toJavaType(String sig) {
    return toJavaType(sig, true);
  }

  public static  String toJavaType(String sig, boolean simplify) {
    return toJavaType(sig, simplify, true);
  }

  /**
   * Dispatches on the first character; any letter not listed, '(' included, ends in
   * IllegalArgumentException.
   */
  public static  String toJavaType(String sig, boolean simplify, boolean replaceDollar) {
    if (sig == null) {
      throw new IllegalArgumentException("sig: null");
    }
    if (sig.length() < 1) {
      throw new IllegalArgumentException("sig is empty");
    }
    switch (sig.charAt(0)) {
      case 'B':
        return PRIMITIVE_BYTE;
      case 'C':
        return PRIMITIVE_CHAR;
      case 'D':
        return PRIMITIVE_DOUBLE;
      case 'F':
        return PRIMITIVE_FLOAT;
      case 'I':
        return PRIMITIVE_INT;
      case 'J':
        return PRIMITIVE_LONG;
      case 'L':
      case 'Q': {
        if (sig.length() < 3) {
          throw new IllegalArgumentException(new StringBuilder("sig: ").append(sig).toString());
        }
        // Drops the leading L or Q and the last character, taken to be ';'; the length check
        // rejects "L;" and shorter. Example: Ljava/util/Map$Entry; gives java.util.Map.Entry, or
        // java.util.Map$Entry when replaceDollar is false.
        String type = sig.substring(1, sig.length() - 1);
        type = type.replace('/', '.');
        if (replaceDollar) {
          type = type.replace('$', '.');
        }
        if (simplify) {
          type = JavaSourceUtil.simplifyClassName(type);
        }
        return type;
      }
      case 'S':
        return PRIMITIVE_SHORT;
      case 'V':
        return PRIMITIVE_VOID;
      case 'Z':
        return PRIMITIVE_BOOLEAN;
      case '[':
        return new StringBuilder().append(toJavaType(sig.substring(1, sig.length()), simplify, replaceDollar)).append( "[]").toString();
    }
    throw new IllegalArgumentException("sig: "+sig);
  }
}
