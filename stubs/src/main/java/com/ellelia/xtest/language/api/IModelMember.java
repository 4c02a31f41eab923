/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A member of a type (a type, method or field): flags, declaring type and annotations.
 */
public interface IModelMember extends IModelElement {

  long getFlags();

  IModelType getDeclaringType();

  boolean isBinary();

  IModelAnnotation[] getAnnotations();

  /**
   * The element that encloses this member; by default its declaring type.
   */
  @Override
  default IModelElement getParent() {
    return getDeclaringType();
  }

  /**
   * The enclosing elements of the given kind, nearest first, found by walking up the parents.
   */
  default IModelElement[] getAncestors( ModelElementType kind ) {
    java.util.List<IModelElement> result = new java.util.ArrayList<IModelElement>();
    IModelElement parent = getParent();
    while( parent != null ) {
      if( kind.isKindOf( parent ) ) {
        result.add( parent );
      }
      parent = parent.getParent();
    }
    return result.toArray( new IModelElement[result.size()] );
  }
}
