package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.util.LinkedHashMap;

import org.eclipse.jdt.core.util.IFieldInfo;

/**
 * Java model representation of a field, containing all data necessary to {@link IModelField}
 *
 */
public class JavaModelField extends JavaModelMember implements IModelField {

  private static final long serialVersionUID = -1293458217988708977L;

  private final IModelId<IModelType> _declaringTypeId;
  private final IModelId<IModelGeneralType> _generalTypeId;
  private final int _modifiers;
  private final IModelId<IModelAnnotation>[] _annotations;

  /**
   * Creates a Java model field from the given variable binding.
   *
   * @param binding a field binding to gather details
   * @param declaringType the declaring type {@link IModelType}
   * @param bindingsToResolve type bindings still to be resolved
   */
  JavaModelField(IXVariableBinding binding, IModelType declaringType, LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
    super(declaringType.getProject(), binding.getName());
    _declaringTypeId = ModelIdFactory.getModelIdentifier(declaringType);
    // bindingsToResolve is passed on so the field type can be resolved together with bindings
    // still pending.
    _generalTypeId = ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getGeneralType(binding.getType(), declaringType.getProject(), declaringType, bindingsToResolve));
    _modifiers = binding.getModifiers();
    _annotations = ModelIdFactory.getArrayOfModelIdentifiers(JavaModelFactory.INSTANCE.getModelAnnotations(binding.getAnnotations(), declaringType.getProject()));
  }

  /**
   * Creates a Java model field for a binary type from the given class file field info.
   *
   * @param fieldInfo a binary field info to gather details.
   * @param declaringType, a declaring type for this field {@link IModelType}.
   * @param project the project used to resolve the field type
   */
  JavaModelField(IFieldInfo fieldInfo, IModelType declaringType, IModelProject project) {
    super(declaringType.getProject(), String.valueOf(fieldInfo.getName()));
    _declaringTypeId = ModelIdFactory.getModelIdentifier(declaringType);
    // Binary fields take their type from the class file descriptor, read as a type signature.
    _generalTypeId = ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getGeneralTypeForSignature(project, String.valueOf(fieldInfo.getDescriptor())));
    // Access flags from the class file take the place of binding modifiers, so both constructors
    // fill the same field.
    _modifiers = fieldInfo.getAccessFlags();
    // If bindings aren't set, no attribute resolving can be made.
    // Leave binary fields empty.
    _annotations = ModelIdFactory.getArrayOfModelIdentifiers(IModelAnnotation.EMPTY);
  }

  @Override
  protected int getModifiers() {
    return _modifiers;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelField#getDeclaringType()
   */
  @Override
  public IModelType getDeclaringType() {
    return _declaringTypeId.getModel();

  }

  /**
   * @see com.ellelia.xtest.language.api.IModelField#getGeneralType()
   */
  public IModelGeneralType getGeneralType() {
    return _generalTypeId.getModel();

  }

  /**
   * @see com.ellelia.xtest.language.api.IModelField#getOffset()
   */
  public long getOffset() {
    return -1;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelField#isBinary()
   */
  public boolean isBinary() {
    return getDeclaringType().isBinary();
  }

  @Override
  protected String calculateIdentifier() {
    // The identifier is the declaring type's identifier followed by "." and the field name, so it
    // depends on that type resolving.
    return getDeclaringType().getIdentifier() + "." + getName();
  }

  @Override
  protected String calculateUniqueKey() {
    // The base key is extended with the declaring type, the field type and the modifiers, then
    // hashed again. Fields that differ only in type or modifiers get distinct keys.
    StringBuilder sb = new StringBuilder(super.calculateUniqueKey());
    sb.append(_declaringTypeId.getId());
    sb.append(_generalTypeId.getId());
    sb.append(LangKeyGenUtil.intToKey(_modifiers));
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

  public IModelAnnotation[] getAnnotations() {
    // Ids are turned back into models on every call, and the result array is sized from the stored
    // ids.
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_annotations).toArray(new IModelAnnotation[_annotations.length]);
  }

}
