package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import org.eclipse.jdt.core.Signature;

/**
 * Signature utility.
 */
public final class SignatureUtil {

  private SignatureUtil(){
  }

  /**
   * Creates a type parameter signature.
   */
  public static String createTypeParameterSignature(IXTypeBinding type, String sCandidate) {
    // The result is the candidate name, a colon, then the type signature built from the type's
    // qualified name.
    return Signature.toString(sCandidate) + ':' + Signature.createTypeSignature(type.getQualifiedName2(), true);
  }

  /**
   * Checks whether the specified type is a type parameter.
   */
  public static boolean isTypeParameter(String[] asTypeParametersSignatures, String sSuspectType) {
    // Exact string match. An empty array always gives false, and a null suspect throws only when
    // the array is non-empty.
    for (int i = 0; i < asTypeParametersSignatures.length; i++) {
      if (sSuspectType.equals(asTypeParametersSignatures[i])) {
        return true;
      }
    }
    return false;
  }
}
