/*
 * Models one annotation use by its name and the id of its annotation type, built from a parser
 * annotation binding. Its identifier is "@" followed by the type's name, and the inherited equals
 * and hashCode compare that identifier.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;

public class JavaModelAnnotation extends JavaModelElement implements IModelAnnotation {

  private static final long serialVersionUID = -5760376982315126887L;

  /** Id of the annotation type. */
  private IModelId<IModelGeneralType> _generalTypeId;

  /**
   * Creates an annotation model from the given annotation binding.
   */
  public JavaModelAnnotation(IXAnnotationBinding annotationBinding, IModelProject project) {
    super(project, annotationBinding.getName());
    // The annotation type is turned into a general type with no context type, and only its id is
    // kept, so getType fetches the type through that id on each call.
    _generalTypeId = ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getGeneralType(annotationBinding.getAnnotationType(), project, null));
  }

  /**
   * @return IModelGeneralType the annotation type.
   */
  public IModelGeneralType getType() {
    return _generalTypeId.getModel();
  }

  @Override
  public String toString() {
    return this.getIdentifier();
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelElement#getParent()
   */
  @Override
  public IModelElement getParent() {
    return null;
  }

  @Override
  protected String calculateIdentifier() {
    StringBuilder sb = new StringBuilder();
    // For a type named X, the identifier is "@X".
    sb.append("@").append(this.getType().getName());
    return sb.toString();
  }
}
