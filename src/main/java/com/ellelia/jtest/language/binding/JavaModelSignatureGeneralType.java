/*
 * Models a non-primitive Java type that is described only by a JDT type signature string. Array,
 * wildcard and type-variable checks and the display name come straight from the signature's
 * characters. Component and element types are built by trimming leading '[' characters and asking
 * JavaModelFactory for the general type of the shorter signature. The simple type is parsed out of
 * the signature and looked up in the project on the first getSimpleType call. The project is held
 * as a model id, and hash, equality and unique key are all derived from the project plus the
 * signature.
 */
package com.ellelia.jtest.language.binding;

import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.xtest.common.UArrays;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

import org.eclipse.jdt.core.Signature;

/**
 * Represents a proxy IModelGeneralType for Java, which is based on a type signature. The simple
 * type described by the signature is resolved on demand.
 */
public class JavaModelSignatureGeneralType implements IModelGeneralType, Serializable {

  private static final long serialVersionUID = -2254576648229728025L;
  private static final int[] _EMPTY_INT_ARRAY = new int[0];

  /**
   * Kept as an id rather than a reference, and every use calls getModel on it, so getProject,
   * equals and hashCode depend on what the id resolves to at call time.
   */
  private final IModelId<IModelProject> _projectId;
  private final String _signature;

  /**
   * Filled by the first getUniqueKey call and reused afterwards.
   */
  private String _sHashKey = null;

  /**
   * Id of the resolved simple type, set on the first getSimpleType call so the signature is parsed
   * and looked up only once.
   */
  private IModelId<IModelType> _simpleType = null;

  public JavaModelSignatureGeneralType(IModelProject project, String signature) {
    _projectId = ModelIdFactory.getModelIdentifier(project);
    _signature = signature;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public boolean isArray() {
    // Needs a leading '[' plus at least one more character, so "[I" counts as an array while a
    // lone "[" does not.
    return _signature.length() >= 2 && _signature.charAt(0) == Signature.C_ARRAY;
  }

  @Override
  public boolean isSimple() {
    // Every non-array signature counts as simple, including type variables and wildcards.
    return !this.isArray();
  }

  @Override
  public boolean isTypeParameter() {
    return _signature.charAt(0) == Signature.C_TYPE_VARIABLE;
  }

  @Override
  public boolean isWildcard() {
    // True for the unbounded "*" and for bounded wildcards that start with '+' (extends) or '-'
    // (super).
    return (_signature.length() == 1 && _signature.charAt(0) == Signature.C_STAR)
      || _signature.charAt(0) == Signature.C_EXTENDS
      || _signature.charAt(0) == Signature.C_SUPER;
  }

  public boolean isVoid() {
    return false;
  }

  @Override
  public IModelType getSimpleType() {
    // Arrays have no simple type; every other signature is resolved through resolveSimple.
    if (!this.isSimple()) {
      return null;
    }

    if (_simpleType == null) {
      _simpleType = ModelIdFactory.getModelIdentifier(resolveSimple());
    }

    return _simpleType.getModel();
  }

  /**
   * Looks up the type named at the start of the signature, skipping any type arguments.
   */
  private IModelType resolveSimple() {
    // Index 0 holds the signature kind, such as 'L', so the name starts at index 1, and the scan
    // starts at index 2, one character into the name.
    char[] signature = _signature.toCharArray();
    int nestlevel = 0;
    int name_begin = 1;
    int name_end = -1;

    for (int i = 2; i < signature.length; ++i) {
      switch (signature[i]) {
        case Signature.C_DOT:
          break;

        case Signature.C_GENERIC_END:
          --nestlevel;

          if (nestlevel == 0)
            name_begin = -1;
          break;

        // With no type arguments, the closing ';' ends the name: for "Ljava.lang.String;" the ';'
        // is at index 17, so the name is "java.lang.String", taken from indexes 1 to 17.
        case Signature.C_SEMICOLON:
          if (nestlevel == 0 && name_begin != -1)
            name_end = i;
          break;

        // The first top-level '<' ends the name, so "Ljava.util.List<Ljava.lang.String;>;" yields
        // "java.util.List" and the type arguments are never read.
        case Signature.C_GENERIC_START:
          if (nestlevel == 0)
            name_end = i;
          ++nestlevel;
          break;

        default:
          if (nestlevel == 0 && name_begin == -1)
            name_begin = i;
          break;
      }

      if (name_end != -1) {
        if (name_begin == 1) {
          String fullyQualifiedName = new String(signature, name_begin, name_end - name_begin);
          IModelType type = JavaModelFactory.INSTANCE.findType(fullyQualifiedName, this.getProject());
          return type;
        } else {
          name_begin = -1;
          name_end = -1;
        }
      }
    }

    // Reached when no top-level '<' or ';' follows the name, for example the wildcard "*", whose
    // single character skips the loop.
    return null;
  }

  public IModelTypeParameter getTypeParameter() {
    return null;
  }

  @Override
  public IModelGeneralType[] getTypeArguments() {
    if (!this.isSimple()) {
      return null;
    }

    // The signature's type arguments are not parsed, so a simple type reports an empty array even
    // when its signature is parameterized.
    return new IModelGeneralType[0];
  }

  public IModelGeneralType getElementType() {
    if (!this.isArray()) {
      return null;
    } else {
      String signature;
      // Strips every leading '[', so "[[I" becomes "I"; the length check stops the loop before it
      // can strip a lone final character.
      for (signature = _signature; signature.length() >= 2 && signature.charAt(0) == Signature.C_ARRAY; signature = signature.substring(1)) {
        // This purposely intentionally left blank
      }

      return JavaModelFactory.INSTANCE.getGeneralTypeForSignature((IModelProject)_projectId.getModel(), signature);
    }
  }

  @Override
  public IModelGeneralType getComponentType() {
    // Removes only one '[': "[[I" yields the general type for "[I".
    return this.isArray() ? JavaModelFactory.INSTANCE.getGeneralTypeForSignature(this.getProject(), _signature.substring(1)) : null;
  }

  @Override
  public IModelGeneralType getArrayType(int[] aDimensions) {
    // Adds exactly one array level by prefixing '[' to this signature, whatever dimensions are
    // passed.
    return JavaModelFactory.INSTANCE.getGeneralTypeForSignature(this.getProject(), "[" + this.getSignature());
  }

  public String getSignature() {
    return _signature;
  }

  public IModelGeneralType getPointerType() {
    return null;
  }

  public IModelGeneralType getByRefType() {
    return null;
  }

  public int[] getDimensions() {
    // An array of any depth reports the one-dimensional constant; deeper nesting shows only
    // through getComponentType.
    return this.isArray() ? IModelGeneralType.UNBOUNDED_ONE_DIMENSIONAL_ARRAY : _EMPTY_INT_ARRAY;
  }

  public ILanguageDialect getLanguageDialect() {
    return JavaLanguage.get();
  }

  @Override
  public IModelProject getProject() {
    return _projectId.getModel();
  }

  @Override
  public String getName() {
    // JDT renders the signature in source form, for example "[Ljava.lang.String;" as
    // "java.lang.String[]".
    return Signature.toString(_signature);
  }

  public boolean isByRef() {
    return false;
  }

  public boolean isPointer() {
    return false;
  }

  public boolean isReference() {
    return true;
  }

  public int getSize() {
    return -1;
  }

  public IModelGeneralType getConstType() {
    return null;
  }

  public IModelGeneralType getNonConstType() {
    return null;
  }

  public IModelGeneralType getVolatileType() {
    return null;
  }

  public IModelGeneralType getNonVolatileType() {
    return null;
  }

  public IModelGeneralType getAtomicType() {
    return null;
  }

  public IModelGeneralType getNonAtomicType() {
    return null;
  }

  public IModelGeneralType getTypedef(String sName) {
    throw new UnsupportedOperationException();
  }

  public IModelGeneralType getTypedefBaseType() {
    return null;
  }

  @Override
  public String toString() {
    return this.getName();
  }

  public String getIdentifier() {
    return _signature;
  }

  @Override
  public int hashCode() {
    // Combines the resolved project model and the raw signature.
    return UArrays.hashCode(new Object[]{_projectId.getModel(), _signature});
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (this.getClass() != obj.getClass()) {
      return false;
    } else {
      JavaModelSignatureGeneralType other = (JavaModelSignatureGeneralType)obj;
      // Projects are compared by resolved model, and two null models count as equal.
      if (_projectId.getModel() == null) {
        if (other._projectId.getModel() != null) {
          return false;
        }
      } else if (!_projectId.getModel().equals(other._projectId.getModel())) {
        return false;
      }

      if (_signature != null && other._signature != null) {
        return _signature.equals(other._signature);
      } else {
        // When either signature is null, the readable names are compared instead.
        return this.getName().equals(other.getName());
      }
    }
  }

  public boolean isIntersectionType() {
    return false;
  }

  public String getUniqueKey() {
    if (_sHashKey == null) {
      StringBuilder sb = new StringBuilder();

      sb.append(this.getClass().getName());
      sb.append(_signature);
      // The class name, signature and project id feed the hash; when the project id resolves to no
      // model, the text "null" takes its place.
      sb.append(_projectId.getModel() == null ? "null" : _projectId.getId());

      _sHashKey = LangKeyGenUtil.hashLanguageElement(sb.toString());
    }

    return _sHashKey;
  }

  public void processElement(ILanguageElementProcessor languageElementProcessor) {
    throw new UnsupportedOperationException();
  }
}
