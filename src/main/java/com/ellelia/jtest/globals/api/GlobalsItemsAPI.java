/*
 * Looks up stored database entities (methods, imports, types and compilations) that match parser
 * declarations, names or type usages, and wraps each one in a GExternalContainer together with the
 * Hibernate session it was loaded in. The list lookups open their own session and close it only
 * when nothing was found. When at least one container holds the session, it is left open so the
 * returned entities stay attached. The Optional lookups first turn a declaration's binding or
 * resource into an id with UniqueIdBuilder, then delegate to getOptionalGItem.
 */
package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.database.api.IDatabaseFacade;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.database.entities.GImports;
import com.ellelia.jtest.database.entities.GMethod;
import com.ellelia.jtest.database.entities.GType;
import com.ellelia.jtest.database.entities.GTypeUsage;
import com.ellelia.jtest.database.exceptions.DAOException;
import com.ellelia.jtest.globals.utils.UniqueIdBuilder;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

import org.hibernate.Session;

class GlobalsItemsAPI extends DatabaseAPI {

	GlobalsItemsAPI(IDatabaseFacade databaseFacade) {
		super(databaseFacade);
	}

	/**
	 * Returns an empty list when no method has that name, and whatever was collected so far if the
	 * facade throws a DAOException.
	 */
	List<GExternalContainer<IGMethod>> getMethodsByName(String sMethodName) {
		Session session = getSession();
		List<GExternalContainer<IGMethod>> result = new ArrayList<>();
		List<GMethod> methodByName = null;
		try {
			methodByName = _databaseFacade.getMethodByName(session, sMethodName);
			for (GMethod gMethod : methodByName) {
				result.add(new GExternalContainer<IGMethod>(session, gMethod));
			}
			return result;
		} catch (DAOException e) {
			Logger.getLogger().error(e);
			return result;
		} finally {
			// Closing happens only when no container was created. A non-empty result keeps the
			// session open, because each container refers to it.
			if (methodByName == null || methodByName.size() < 1) {
				session.close();
			}
		}
	}

	/**
	 * Gives an empty Optional when the type binding cannot be resolved; otherwise the binding's
	 * type id selects the row.
	 */
	Optional<GExternalContainer<IGType>> getGType(@Nonnull IXAbstractTypeDeclaration xTypeDeclaration) {
		return Optional.ofNullable(xTypeDeclaration.resolveBinding()).map(UniqueIdBuilder::getTypeId)
				.flatMap(typeId -> getOptionalGItem(_databaseFacade::getType, typeId));
	}

	/**
	 * All names are passed to the facade in one query. This returns null on a DAOException, but an
	 * empty list when nothing matches.
	 */
	List<GExternalContainer<GImports>> findImportCycleByName(@Nonnull String... sQualifiedNames) {
		Session session = getSession();
		List<GImports> gImports = null;
		List<GExternalContainer<GImports>> result = new ArrayList<>();
		try {
			gImports = _databaseFacade.findImportsByQName(session, sQualifiedNames);
			for (GImports gimport : gImports) {
				result.add(new GExternalContainer<GImports>(session, gimport));
			}	
			return result;
		} catch (DAOException e) {
			Logger.getLogger().error(e);
		} finally {
			if (gImports == null || gImports.size() < 1) {
				session.close();
			}
		}
		return null;
	}

	/**
	 * Plain strings need no live session, so try-with-resources closes it in every case. Duplicate
	 * names collapse in the HashSet, and a DAOException yields null.
	 */
	Set<String> findAllImportQualifiedNames() {
		try (Session session = getSession()) {
			List<String> allInRange = _databaseFacade.findAllImportsQualifiedNames(session);

			return new HashSet<>(allInRange);
		} catch (DAOException e) {
			Logger.getLogger().error(e);
		}
		return null;
	}

	/**
	 * Like findImportCycleByName, this returns null on failure and an empty list when no type has
	 * that qualified name.
	 */
	List<GExternalContainer<IGType>> findTypeByQualifiedName(@Nonnull String sQualifiedName) {
		Session session = getSession();
		List<GType> gTypes = null;
		List<GExternalContainer<IGType>> result = new ArrayList<>();
		try {
			gTypes = _databaseFacade.findTypeByQualifiedName(session, sQualifiedName);
			for (GType gType : gTypes) {
				result.add(new GExternalContainer<IGType>(session, gType));
			}	
			return result;
		} catch (DAOException e) {
			Logger.getLogger().error(e);
		} finally {
			if (gTypes == null || gTypes.size() < 1) {
				session.close();
			}
		}
		return null;
	}

	/**
	 * The unit's resource is cast to IJavaFile to build the compilation id; a null resource gives
	 * an empty Optional.
	 */
	Optional<GExternalContainer<IGCompilation>> getGCompilation(@Nonnull IXCompilationUnit xCompilationUnit) {
		return Optional.ofNullable((IJavaFile) xCompilationUnit.getResource()).map(UniqueIdBuilder::getCompilationId)
				.flatMap(compilationId -> getOptionalGItem(_databaseFacade::getCompilation, compilationId));
	}

	/**
	 * Unlike findTypeByQualifiedName, a DAOException here still returns the (empty) result list
	 * rather than null.
	 */
	List<GExternalContainer<IGType>> getTypeByUsage(List<GTypeUsage> typeUsages) {
		Session session = getSession();
		List<GExternalContainer<IGType>> result = new ArrayList<>();
		List<GType> gTypes = null;
		try {
			gTypes = _databaseFacade.findTypes(session, typeUsages);
			for (GType typeUsage : gTypes) {
				result.add(new GExternalContainer<IGType>(session, typeUsage));
			}
			return result;
		} catch (DAOException e) {
			Logger.getLogger().error(e);
		} finally {
			if (gTypes == null || gTypes.size() < 1) {
				session.close();
			}
		}
		return result;
	}

	/**
	 * flatMap is used because getMethodId itself yields an Optional. The result is empty when the
	 * binding is unresolved or no id can be built.
	 */
	Optional<GExternalContainer<IGMethod>> getGMethod(IXMethodDeclaration xMethodDeclaration) {
		return Optional.ofNullable(xMethodDeclaration.resolveBinding()).flatMap(UniqueIdBuilder::getMethodId)
				.flatMap(methodId -> getOptionalGItem(this._databaseFacade::getMethod, methodId));
	}

}
