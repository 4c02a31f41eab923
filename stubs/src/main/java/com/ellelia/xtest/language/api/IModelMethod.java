/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A method, constructor or initializer.
 */
public interface IModelMethod extends IModelParameterizableMember {

  IModelMethod[] EMPTY = new IModelMethod[0];

  boolean exists();

  boolean isConstructor();

  IModelUnit getParentUnit();

  String[] getParameterNames();

  IModelGeneralType[] getParameterGeneralTypes();

  String[] getParameterGeneralTypeNames();

  IModelGeneralType getReturnGeneralType();

  IModelGeneralType[] getExceptionGeneralTypes();

  String getSignature();

  String toDisplay();

  IModelPackage getPackage();

  IModelAnnotation[] getParameterAnnotations( int index );
}
