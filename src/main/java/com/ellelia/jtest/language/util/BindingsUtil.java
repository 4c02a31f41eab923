/*
 * Finds a type's declared method by name and JDT method signature, and strips generic arguments
 * from type names. getMethod decodes the parameter signatures once, then areSameParameters
 * compares each decoded readable name, in order, with the binding's getQualifiedName2.
 */
package com.ellelia.jtest.language.util;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import org.eclipse.jdt.core.Signature;

/**
 * Utilities for accessing bindings information.
 */
public final class BindingsUtil {

  private BindingsUtil() {}

  private static boolean areSameParameters(String[] parameterSignatures,
                                           IXMethodBinding method) {
    IXTypeBinding[] methodParameterTypes = method.getParameterTypes();
    // A different parameter count fails before any names are compared.
    if (parameterSignatures.length != methodParameterTypes.length) {
      return false;
    }
    for(int i = 0; i < parameterSignatures.length; i++) {
      // Signature.toString gives the readable form, for example "I" becomes "int", so a match
      // needs exactly that spelling from getQualifiedName2.
      String parameterType = Signature.toString(parameterSignatures[i]);
      if (!parameterType.equals(methodParameterTypes[i].getQualifiedName2())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes generic type arguments (everything between '&lt;' and '&gt;') from the given name.
   */
  public static String cutGenerics(String sString) {
    if (sString.contains("<")) {
      char[] charArray = sString.toCharArray();
      char[] result = new char[charArray.length];
      // Depth counts open brackets, so nested arguments are dropped too: "Map<K,List<V>>" becomes
      // "Map". A stray '>' at depth zero is dropped and cannot make the depth negative.
      int genericDepth = 0;
      int resultIndex = 0;
      for (int i = 0; i < charArray.length; i++) {
        switch (charArray[i]) {
        case '<':
          genericDepth++;
          break;
        case '>':
          if (genericDepth > 0) {
            genericDepth--;
          }
          break;
        default:
          if (genericDepth == 0) {
            result[resultIndex] = charArray[i];
            resultIndex++;
          }
          break;
        }
      }
      return new String(result, 0, resultIndex);
    }
    return sString;
  }

  public static IXMethodBinding getMethod(IXTypeBinding typeBinding, String name,
                                          String methodSignature) {
    String[] parameterSignatures = Signature.getParameterTypes(methodSignature);
    IXMethodBinding[] methods = typeBinding.getDeclaredMethods();
    for (IXMethodBinding method : methods) {
      if (name.equals(method.getName()) && areSameParameters(parameterSignatures, method)) {
        return method;
      }
    }
    // Null means no declared method matched both name and parameters; the first match found wins.
    return null;
  }
}
