/*
 * Serves the rules' globals queries by forwarding every call to the GlobalDataHandler singleton.
 * The singleton is looked up through getInstance on each call, so this class holds no state and
 * every answer reflects what that handler holds at call time. Usage, override, accessibility,
 * field-usage, type, import and occurrence queries all share this one pass-through path.
 */
package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.collector.GlobalDataHandler;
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

/**
 * The globals API of the rules: answers from the data the globals pre-analysis (GlobalsAnalyzer)
 * collected, held by the GlobalDataHandler.
 */
public class GlobalsAPI implements IGlobalsAPI, IJtestLogger {

	/**
	 * UnrecognizedQNameException from the handler propagates unchanged here and in the method,
	 * variable and enum-constant overloads, so callers must handle a declaration whose qualified
	 * name cannot be resolved.
	 */
	@Override
	public boolean isUsed(IXAbstractTypeDeclaration xTypeDeclaration) throws UnrecognizedQNameException {
		return GlobalDataHandler.getInstance().isUsed(xTypeDeclaration);
	}

	@Override
	public boolean isUsed(IXMethodDeclaration xMethodDeclaration) throws UnrecognizedQNameException {
		return GlobalDataHandler.getInstance().isUsed(xMethodDeclaration);
	}

	@Override
	public boolean isUsed(IXMethodBinding xMethodBinding) {
		// The checked exception must be caught here because the IGlobalsAPI override of this
		// method declares none. The failure is logged at debug level through IJtestLogger, and the
		// binding is reported as unused.
		try {
			return GlobalDataHandler.getInstance().isUsed(xMethodBinding);
		} catch (UnrecognizedQNameException e) {
			debug(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean isUsed(IXVariableDeclarationFragment xVariableDeclaration) throws UnrecognizedQNameException {
		return GlobalDataHandler.getInstance().isUsed(xVariableDeclaration);
	}

	@Override
	public boolean isUsed(IXEnumConstantDeclaration xEnumConstantDeclaration) throws UnrecognizedQNameException {
		return GlobalDataHandler.getInstance().isUsed(xEnumConstantDeclaration);
	}

	@Override
	public boolean isOverriding(IXMethodDeclaration xMethodDeclaration) {
		return GlobalDataHandler.getInstance().isOverriding(xMethodDeclaration);
	}

	@Override
	public boolean isOverridden(IXMethodDeclaration xMethodDeclaration) {
		return GlobalDataHandler.getInstance().isOverridden(xMethodDeclaration);
	}

	@Override
	public Optional<AccessModifier> getMaxAccessibility(IXAbstractTypeDeclaration xTypeDeclaration) {
		return GlobalDataHandler.getInstance().getMaxAccessibility(xTypeDeclaration);
	}

	@Override
	public Optional<AccessModifier> getMaxAccessibility(IXMethodDeclaration xMethodDeclaration) {
		return GlobalDataHandler.getInstance().getMaxAccessibility(xMethodDeclaration);
	}

	@Override
	public Optional<AccessModifier> getMaxAccessibility(IXVariableDeclarationFragment xVariableDeclaration) {
		return GlobalDataHandler.getInstance().getMaxAccessibility(xVariableDeclaration);
	}

	@Override
	public Optional<AccessModifier> getMaxAccessibilityOfMethodBasedOnInheritance(IXMethodDeclaration xMethodDeclaration) {
		return GlobalDataHandler.getInstance().getMaxAccessibilityOfMethodBasedOnInheritance(xMethodDeclaration);
	}

	@Override
	public List<SDFieldUsage> getFieldUsages(IXVariableDeclarationFragment xVariableDeclaration) {
		return GlobalDataHandler.getInstance().getFieldUsages(xVariableDeclaration);
	}

	@Override
	public Optional<SDType> getSDType(IXAbstractTypeDeclaration xTypeDeclaration) {
		return GlobalDataHandler.getInstance().getSDType(xTypeDeclaration);
	}

	/**
	 * Keyed by a qualified type name string rather than a declaration node, for callers that hold
	 * only the name.
	 */
	@Override
	public Optional<SDType> getSDType(String sTypeQualifiedName) {
		return GlobalDataHandler.getInstance().getSDType(sTypeQualifiedName);
	}

	@Override
	public Map<String, String[]> findAllImportRelatedToTypes() {
		return GlobalDataHandler.getInstance().findAllImportRelatedToTypes();
	}

	/**
	 * Each getOccurence overload takes one IGlobalsAPI enum constant as its key and returns the
	 * PTMFId collection the handler keeps for it. For example, EMethodName.MAIN relates to
	 * signatures such as main(String...), which its filter accepts through the varargs
	 * alternative.
	 */
	@Override
	public Collection<PTMFId> getOccurence(IGlobalsAPI.EMethodName eMethodName) {
		return GlobalDataHandler.getInstance().getOccurence(eMethodName);
	}

	@Override
	public Collection<PTMFId> getOccurence(IGlobalsAPI.EParameter eParameter) {
		return GlobalDataHandler.getInstance().getOccurence(eParameter);
	}

	@Override
	public Collection<PTMFId> getOccurence(IGlobalsAPI.EInterfaceImplementation eInterfaceImplementation) {
		return GlobalDataHandler.getInstance().getOccurence(eInterfaceImplementation);
	}
}
