/*
 * Class or interface declaration node, exposing keyword tokens for extends, implements and
 * permits, superclass and super-interface types, type parameters, nested types, sealed flags and
 * method lookup by name and argument strings.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;
import java.util.Optional;

/**
 *            <td>'class' SimpleName TypeParameters_opt ExtendsType_opt ImplementsInterfaces_opt TypeDeclarationBody</td>
 */
public interface IXTypeDeclaration extends IXAbstractTypeDeclaration {
	IXSyntaxKeyword getTypeKeyword();

	IXSyntaxKeyword getOptionalExtendsKeyword();

	IXSyntaxKeyword getOptionalImplementsKeyword();

	List getCommasInOptionalSuperInterfaceList();

	boolean isInterface();

	/**
	 * Returns the superclass name.
	 *
	 * @deprecated use {@link #getSuperclassType()} instead.
	 */
	@Deprecated
	IXName getSuperclass();

	/**
	 * Deprecated untyped list; superInterfaceTypes returns the typed IXType list.
	 */
	@Deprecated
	List superInterfaces();

	IXTypeDeclaration[] getTypes();

	IXMethodDeclaration findMethod(String name, String[] args);

	/**
	 * Overload taking a flag to ignore visibility; the other overload takes only name and argument
	 * strings.
	 */
	IXMethodDeclaration findMethod(String name, boolean ignoreVisibility, String[] args);

	/**
	 * Deprecated; getTypes returns the same array type.
	 */
	@Deprecated
	IXTypeDeclaration[] getInnerTypes();

	IXType getSuperclassType();

	List<IXType> superInterfaceTypes();

	List typeParameters();

	IXAngleBracketBlock getOptionalAngleBracketBlock();

	IXDefaultConstructor getDefaultContructor();

	List<IXComma> getCommasInOptionalPermittedTypesList();

	List<IXType> permittedTypes();

	Optional<IXSyntaxKeyword> getOptionalPermitsKeyword();

	boolean isSealed();

	boolean isNonSealed();
}
