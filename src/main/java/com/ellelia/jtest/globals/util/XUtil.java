package com.ellelia.jtest.globals.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.collector.ETypeKind;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Optional;

/**
 * Java Parser API util.
 *
 */
public class XUtil implements IJtestLogger {

  public final static String ENTRY_SEPARATOR = "|";
  private final static String ENTRY_SEPARATOR_REGEX = "\\" + ENTRY_SEPARATOR; // regex needs escaping

  /**
   * Gets project name
   *
   * @param binding
   * @return project name, or empty if unknown.
   */
  public static Optional<String> getProjectName(IXBinding binding) {
    if (binding == null) {
      return Optional.empty();
    }
    if (binding.getFile() == null) {
      return Optional.empty();
    }
    // Optional.of requires the file to report a non-null project name.
    return Optional.of(binding.getFile().getProjectName());
  }

  /**
   * @param xTypeBinding
   * @return Qualified name of the given type in the format used internally by
   *         Jtest, e.g. for subclass of inner class of class type the qualified
   *         name in Jtest for type declared as: org.test.TypeA.InnerTypeA {
   * 
   *         class InnerInnerType {
   * 
   *         } }
   * 
   *         is org.test.TypeA.InnerTypeA.InnerInnerType
   * 
   *         (Instead of org.test.TypeA$InnerTypeA in XUtil.getTypeQualifiedName2()
   * 
   * 
   *         Null-safe.
   */
  public static String getTypeQualifiedName(IXTypeBinding xTypeBinding) {
    if (xTypeBinding == null) {
      return null;
    } else {
      // local types are identified by their binary name
      return (xTypeBinding.isLocal() ? xTypeBinding.getBinaryName() : xTypeBinding.getQualifiedName());
    }

  }

  /**
   * @param xTypeBinding
   * @return Qualified name of the given type with binary signature using $ syntax,
   *         e.g. for subclass of inner class of class type the qualified name 2 for type declared
   *         as: org.test.TypeA.InnerTypeA {
   * 
   *         class InnerInnerType {
   * 
   *         } }
   * 
   *         is org.test.TypeA$InnerTypeA$InnerInnerType
   * 
   * 
   *         Null-safe.
   */
  public static String getTypeQualifiedName2(IXTypeBinding xTypeBinding) {
    if (xTypeBinding == null) {
      return null;
    } else {
      // Local types follow the same rule as in getTypeQualifiedName, so both methods return the
      // same name for them.
      return (xTypeBinding.isLocal() ? xTypeBinding.getBinaryName() : xTypeBinding.getQualifiedName2());
    }

  }

  /**
   * Parameters signature including rightmost bracket or empty parentheses "()" if
   * there are no parameters, without spaces between parentheses
   * 
   * Null safe.
   *
   * @param xMethodBinding
   * @return parameters signature
   */
  public static Optional<String> getParamsSignature(IXMethodBinding xMethodBinding) {
    if (xMethodBinding == null) {
      return Optional.empty();
    }

    // Whitespace is stripped so the signature compares equal to ids built from trimmed signatures.
    final String sParamSignature = PTMFId.trimMethodSignature(xMethodBinding.getParameterListSignatureErasure(true));
    return Optional.of(sParamSignature);
  }

  /**
   * @return Returns the method name with its parameters signature, or empty for null input.
   *
   * @see #getParamsSignature(IXMethodBinding)
   */
  public static Optional<String> getNameWithParamsSignature(IXMethodBinding xMethodBinding) {

    if (xMethodBinding == null) {
      return Optional.empty();
    }

    // name followed by the parameters signature, without whitespace
    final String sMethodSignature = PTMFId.trimMethodSignature(xMethodBinding.getName()
        + xMethodBinding.getParameterListSignatureErasure(true));
    return Optional.of(sMethodSignature);
  }

  /**
   * @return Returns the method name with its parameters signature, or empty for null input.
   *
   * @see #getParamsSignature(IXMethodBinding)
   */
  public static Optional<String> getNameWithParamsSignature(IXMethodDeclaration xMethodDeclaration) {

    if (xMethodDeclaration == null) {
      return Optional.empty();
    }
    // A null result from resolveBinding becomes empty through the binding overload.
    return getNameWithParamsSignature(xMethodDeclaration.resolveBinding());
  }

  /**
   * Returns an id string with only the type and field set. The field entry is the bare name, for
   * example "-|org.test.PDemo|-|a". Empty when the fragment or its binding is null.
   */
  public static Optional<String> getTypeAndFieldId(IXVariableDeclarationFragment xVariableDeclarationFragment) {
    if (xVariableDeclarationFragment == null || xVariableDeclarationFragment.resolveBinding() == null) {
      return Optional.empty();
    }
    final String sTypeQualifiedName = getTypeQualifiedName(xVariableDeclarationFragment.resolveBinding().getDeclaringClass());
    return Optional.of(PTMFId.builder().type(sTypeQualifiedName)
        .field(xVariableDeclarationFragment.resolveBinding().getName())
        .build().sId);
  }

  /**
   * Builds an id with only the type and method set, for example "-|org.test.A|run(int)|-". Empty
   * for a null binding or a binding with no declaring class.
   */
  public static Optional<PTMFId> getTypeAndMethodSignaturePTMFId(IXMethodBinding xMethodBinding) {
    if (xMethodBinding == null) {
      return Optional.empty();
    }

    final IXTypeBinding xType = xMethodBinding.getDeclaringClass();
    if (xType == null) {
      return Optional.empty();
    }

    final String sType = XUtil.getTypeQualifiedName(xType);

    Optional<String> opMethodSignature = XUtil.getNameWithParamsSignature(xMethodBinding);
    if (!opMethodSignature.isPresent()) {
      return Optional.empty();
    }
    // The signature is already whitespace-free, so method() inserts no dashes.
    return Optional.of(PTMFId.builder().type(sType).method(getNameWithParamsSignature(xMethodBinding).orElse(null)).build());
  }

  /**
   * Gets type id and method id (signature)
   *
   * @param xMethodBinding
   * @return type id and method signature
   */
  public static Optional<String> getTypeAndMethodSignatureId(IXMethodBinding xMethodBinding) {
    Optional<PTMFId> opPTMFId = getTypeAndMethodSignaturePTMFId(xMethodBinding);
    if (!opPTMFId.isPresent()) {
      return Optional.empty();
    }
    return Optional.of(opPTMFId.get().sId);
  }

  /**
   * @return Qualified type name of the outer type relative to the input method declaration.
   *
   * @see #resolveEnclosingType(IXAbstractTypeDeclaration)
   */
  public static Optional<String> getEnclosingType(IXMethodDeclaration xMethodDeclaration) {
    // Returns the outermost type, not the immediately enclosing one.
    return resolveEnclosingType(xMethodDeclaration.getEnclosingType2());
  }

  /**
   * @return Qualified type name of the outer type relative to the input type declaration.
   *
   * @see #resolveEnclosingType(IXAbstractTypeDeclaration)
   */
  public static Optional<String> getEnclosingType(IXAbstractTypeDeclaration xAbstractTypeDeclaration) {
    return resolveEnclosingType(xAbstractTypeDeclaration.getEnclosingType2());
  }

  /**
   * @return Resolve the qualified type name of the enclosing type of the variable declaration.
   *
   * @see #resolveEnclosingType(IXAbstractTypeDeclaration)
   */
  public static Optional<String> getEnclosingType(IXVariableDeclarationFragment xVariableDeclarationFragment) {
    return resolveEnclosingType(xVariableDeclarationFragment.getEnclosingType2());
  }

  /**
   * Resolve the qualified type name of the enclosing type of the xabstract type declaration
   *
   * @param xEnclosingType
   * @return qualified name of the outermost type, or empty if the given type is null
   */
  public static Optional<String> resolveEnclosingType(IXAbstractTypeDeclaration xEnclosingType) {
    // Climbs getEnclosingType2 until a type has no enclosing type. Starting from C in A.B.C, this
    // returns A.
    if (xEnclosingType != null) {
      while (true) {
        // get enclosing type of inner type
        IXAbstractTypeDeclaration xProposalEnclosingType = xEnclosingType.getEnclosingType2();
        if (xProposalEnclosingType == null) {
          // if type has no enclosing type then it's already an outer type
          break;
        }
        xEnclosingType = xProposalEnclosingType;
      }
    }
    return (xEnclosingType == null ? Optional.empty() : Optional.ofNullable(getTypeQualifiedName(xEnclosingType.resolveBinding())));
  }

  /**
   * @return type kind, or UNKNOWN if the binding is null or of another kind
   */
  public static ETypeKind getType(IXTypeBinding xTypeBinding) {
    // Checks run in the order class, interface, enum, annotation, and the first true check decides
    // the kind.
    if (xTypeBinding == null) {
      return ETypeKind.UNKNOWN;
    } else {
      if (xTypeBinding.isClass()) {
        return ETypeKind.CLASS;
      } else {
        if (xTypeBinding.isInterface()) {
          return ETypeKind.INTERFACE;
        } else {
          if (xTypeBinding.isEnum()) {
            return ETypeKind.ENUM;
          } else {
            if (xTypeBinding.isAnnotation()) {
              return ETypeKind.ANNOTATION;
            } else {
              return ETypeKind.UNKNOWN;
            }
          }
        }
      }
    }
  }
}
