/*
 * Type declaration variant whose only addition is its declaring keyword node.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXAnnotationTypeDeclaration extends IXAbstractTypeDeclaration {

  IXSyntaxKeyword getAnnotationInterfaceKeyword();

}
