/*
 * Declares the read-side queries over collected project data: whether types, methods, method
 * bindings, fields and enum constants are used, override relations, the widest access modifier a
 * declaration can get, field usages, type lookups by declaration or qualified name, an import map,
 * and where registered method names, parameter types and interface implementations occur. Queries
 * that may have no answer return Optional, and the usage queries declare
 * UnrecognizedQNameException for names that cannot be resolved.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IGlobalDataAPI {

	/**
	 * Each isUsed overload can throw UnrecognizedQNameException, so callers must handle it.
	 */
	boolean isUsed(IXAbstractTypeDeclaration xTypeDeclaration) throws UnrecognizedQNameException;

	boolean isUsed(IXMethodDeclaration xMethodDeclaration) throws UnrecognizedQNameException;

	boolean isUsed(IXMethodBinding xMethodBinding) throws UnrecognizedQNameException;

	boolean isUsed(IXVariableDeclarationFragment xVariableDeclaration) throws UnrecognizedQNameException;

	boolean isUsed(IXEnumConstantDeclaration xEnumConstantDeclaration) throws UnrecognizedQNameException;

	/**
	 * Override relations are asked separately in each direction: whether the declaration overrides
	 * a supertype method, and whether some subtype overrides it.
	 */
	boolean isOverriding(IXMethodDeclaration xMethodDeclaration);
	boolean isOverridden(IXMethodDeclaration xMethodDeclaration);

	Optional<AccessModifier> getMaxAccessibility(IXAbstractTypeDeclaration xTypeDeclaration);
	Optional<AccessModifier> getMaxAccessibility(IXMethodDeclaration xMethodDeclaration);
	Optional<AccessModifier> getMaxAccessibility(IXVariableDeclarationFragment xVariableDeclaration);
	Optional<AccessModifier> getMaxAccessibilityOfMethodBasedOnInheritance(IXMethodDeclaration xMethodDeclaration);

	List<SDFieldUsage> getFieldUsages(IXVariableDeclarationFragment xVariableDeclaration);

	Optional<SDType> getSDType(IXAbstractTypeDeclaration xTypeDeclaration);

	Optional<SDType> getSDType(String sTypeQualifiedName);

	Map<String, String[]> findAllImportRelatedToTypes();

	/**
	 * The three getOccurence overloads are keyed by the registered enum constants of IGlobalsAPI,
	 * one overload per kind of registration.
	 */
	Collection<PTMFId> getOccurence(IGlobalsAPI.EMethodName eMethodName);

	Collection<PTMFId> getOccurence(IGlobalsAPI.EParameter eParameter);

	Collection<PTMFId> getOccurence(IGlobalsAPI.EInterfaceImplementation eInterfaceImplementation);
}
