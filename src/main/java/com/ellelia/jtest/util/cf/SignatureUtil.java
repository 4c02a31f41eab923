/*
 * Splits JVM method descriptors into their return part and their per-parameter descriptors, and
 * builds or strips single type descriptors. processSig0 is the shared scanner:
 * toParametersSignatureArray and getParameterCount both cut the input at its first '(' and call it
 * repeatedly, one type per call, until it reports ')' or the text ends.
 */
package com.ellelia.jtest.util.cf;

import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

public final class SignatureUtil {

  private SignatureUtil() {
  }

  public static String returnSignature(String methodSignature) {
    // Everything after the last ')' is the return descriptor: (I[J)Ljava/lang/String; gives
    // Ljava/lang/String;.
    int endIndex = methodSignature.lastIndexOf(')');
    if (endIndex == -1) {
      throw new IllegalArgumentException("Invalid method signature: "+methodSignature);
    }
    return methodSignature.substring(endIndex + 1, methodSignature.length());
  }

  public static String[] toParametersSignatureArray(String sSignature) {
    // Text before '(' is dropped and the scan starts at index 1, just past '(' (without any '(' it
    // simply skips index 0). Example: (I[Ljava/lang/String;J)V gives I, [Ljava/lang/String; and J.
    int index_lp = sSignature.indexOf('(');
    if (index_lp!=-1) {
      sSignature = sSignature.substring(index_lp);
    }
    List<String> lstTypeSignature = new ArrayList<String>();

    int i = 1;
    StringBuilder sig = null;
    while (i < sSignature.length()) {
      sig = new StringBuilder();
      i = processSig0(i, sSignature, sig);
      if (i == -1) {
        break;
      }
      lstTypeSignature.add(sig.toString());
    }

    int size = lstTypeSignature.size();
    if (size == 0) {
      // No parameters returns UString.EMPTY instead of building an array from the list.
      return UString.EMPTY;
    }

    return lstTypeSignature.toArray(new String[size]);
  }

  public static int getParameterCount(String sig) {
    // A null signature counts as zero parameters instead of failing.
    if (sig == null) {
      return 0;
    }

    int index_lp = sig.indexOf('(');
    if (index_lp != -1) {
      sig = sig.substring(index_lp);
    }

    int num = 0;
    int i = 1;
    while (i < sig.length()) {
      i = processSig0(i, sig, null);
      if (i == -1) {
        break;
      }
      num++;
    }

    return num;
  }

  public static int processSig0(int i,
                                String str,
                                StringBuilder out) {
    switch(str.charAt(i)) {
      case ')':
        return(-1);

      case 'I':
      case 'J':
      case 'Z':
      case 'F':
      case 'D':
      case 'B':
      case 'S':
      case 'C':
      case 'V':
        if (out != null) {
          out.append(str.charAt(i));
        }
        i++;
        break;

      case 'Q':
      case 'L':
        int index = str.indexOf(';', i + 1);
        if (out != null) {
          // The slice keeps both the L or Q and the closing ';'.
          out.append( str.substring(i, index + 1) );
        }
        i = index + 1;
        break;

      case '[':
        StringBuilder component_sig = out != null
          ? new StringBuilder()
          : null;

        i = processSig0(i + 1, str, component_sig);

        if (out != null) {
          out.append("[").append(component_sig);
        }

        break;

      default:
        throw new IllegalArgumentException("Invalid signature: " + str);
    }

    return i;
  }

  /**
   * Dots become slashes and the result is wrapped as L...;, so java.util.Map$Entry gives
   * Ljava/util/Map$Entry;; a primitive or array name is wrapped the same way.
   */
  public static String classnameToSignature(final String className) {
    StringBuilder objectSignature = new StringBuilder();
    objectSignature.append('L');
    objectSignature.append(className.replace('.', '/'));
    objectSignature.append(';');
    return objectSignature.toString();
  }

  private static final char GENERIC_START = '<';
  private static final char GENERIC_END = '>';


  /**
   * Removes any parameterized type notations from the signature
   * @param parameterSignature A JVM signature
   * @return The Java type name of parameterSignature with any parameterized type notations removed.
   */
  public static String stripTypeParameters(String parameterSignature) {
    // Removes everything from the first '<' to the last '>' in one cut, so nested arguments go
    // together: Ljava/util/Map<Ljava/lang/String;Ljava/util/List<TT;>;>; becomes Ljava/util/Map;
    // before it is rendered as a simplified Java name.
    StringBuilder buffer = new StringBuilder(parameterSignature);
    int indexOfLessThan = parameterSignature.indexOf(GENERIC_START);
    int indexOfGreaterThan = parameterSignature.lastIndexOf(GENERIC_END);
    if (indexOfLessThan > -1 && indexOfGreaterThan > -1) {
      buffer.replace(indexOfLessThan, indexOfGreaterThan + 1, "");
    }
    return SignatureToJava.toJavaType(buffer.toString());
  }

  /**
   * Removes any parameterized type notations from the signatures
   * @param parameterSignatures an array of JVM signatures
   * @return An array of Java type names with any parameterized type notations removed.
   */
  public static String[] stripTypeParameters(String[] parameterSignatures) {
    String[] result = new String[parameterSignatures.length];
    for (int i = 0; i < parameterSignatures.length; i++) {
      result[i] = stripTypeParameters(parameterSignatures[i]);
    }
    return result;
  }

}
