/*
 * Models a Java type variable. The constructor converts the binding's bounds into general types
 * through the factory, using the declaring member as their context, and keeps both the bounds and
 * the declaring member as model ids. The getters turn those ids back into models on every call.
 * The identifier and the unique key are both built from the declaring member, so that member must
 * be set before either is computed.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.util.LinkedHashMap;

/**
 * Model element that represent type parameter. In java type variables are declared in method or
 * type
 */
public class JavaModelTypeParameter extends JavaModelElement implements IModelTypeParameter {

  /** Version number for serialization */
  private static final long serialVersionUID = -7320430468605207875L;

  /** Bounds of type variable */
  private IModelId<IModelGeneralType>[] _typeBoundsIds =
                                                    ModelIdFactory.getArrayOfModelIdentifiers(IModelGeneralType.EMPTY);

  /**
   * Held as an id rather than a model; getParent, calculateIdentifier and calculateUniqueKey all
   * resolve it through getModel().
   */
  private final IModelId<IModelParameterizableMember> _declaringMemberId;

  /**
   * Constructs model
   * @param typeParamBinding
   * @param project
   * @param bindingsToResolve
   * @param declaringMember
   */
  JavaModelTypeParameter(IXTypeBinding typeParamBinding,
                         IModelProject project,
                         LinkedHashMap<String, IXTypeBinding> bindingsToResolve,
                         IModelParameterizableMember declaringMember) {
    // Only the simple variable name, such as T, is stored here; calculateIdentifier prefixes it
    // with the declaring member to tell it apart from same-named variables elsewhere.
    super(project, typeParamBinding.getName());

    // The declaring member is passed as the context for building the bound types, and
    // bindingsToResolve is handed through to the factory unchanged.
    _typeBoundsIds =
        ModelIdFactory.getArrayOfModelIdentifiers(JavaModelFactory.INSTANCE.getGeneralTypes(typeParamBinding.getTypeBounds(),
                                                                                            project,
                                                                                            declaringMember,
                                                                                            bindingsToResolve));
    _declaringMemberId = ModelIdFactory.getModelIdentifier(declaringMember);
  }

  /**
   * Returns bounds of this type parameter.
   */
  public IModelGeneralType[] getBounds() {
    // A new array is built on each call, in the order of the stored bound ids.
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_typeBoundsIds)
                             .toArray(new IModelGeneralType[_typeBoundsIds.length]);
  }

  /**
   * Returns the member declaring this type parameter.
   */
  public IModelParameterizableMember getDeclaringMember() {
    return _declaringMemberId.getModel();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelElement getParent() {
    return getDeclaringMember();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String calculateIdentifier() {
    // For example, a type variable T declared by a member whose identifier is a.B gets the
    // identifier a.B.T.
    return getDeclaringMember().getIdentifier() + "." + getName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String calculateUniqueKey() {
    StringBuilder sb = new StringBuilder(super.calculateUniqueKey());
    // The key combines the inherited key, the declaring member's identifier and each bound's name,
    // then hashes the whole string.
    sb.append(_declaringMemberId.getModel().getIdentifier());
    IModelGeneralType[] aTypeBounds = getBounds();
    // Bound names are appended in order with no separator, so the same bounds listed in a
    // different order give a different key.
    for (IModelGeneralType typeBound : aTypeBounds) {
      sb.append(typeBound.getName());
    }
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

}
