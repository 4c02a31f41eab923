/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A class, interface, enum or record type.
 */
public interface IModelType extends IModelParameterizableMember {

  IModelType[] EMPTY = new IModelType[0];

  IModelMethod[] getMethods();

  IModelMethod getMethod( String sName, String sSignature );

  IModelField[] getFields();

  IModelType[] getSupertypes();

  IModelType[] getAllSupertypes();

  IModelPackage getPackage();

  String getTypeQualifiedName();

  String getFullyQualifiedName();

  boolean isAssignableFrom( IModelType type );

  IModelGeneralType toGeneralType();
}
