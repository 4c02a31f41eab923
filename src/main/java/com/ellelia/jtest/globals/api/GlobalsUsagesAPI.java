package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.database.api.IDatabaseFacade;
import com.ellelia.jtest.database.api.entities.IGField;
import com.ellelia.jtest.database.api.entities.IGFieldUsage;
import com.ellelia.jtest.database.entities.GField;
import com.ellelia.jtest.database.entities.GFieldUsage;
import com.ellelia.jtest.database.entities.GMethodUsage;
import com.ellelia.jtest.database.entities.GTypeUsage;
import com.ellelia.jtest.database.exceptions.DAOException;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.globals.utils.UniqueIdBuilder;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * Provides API for analysis operations related with direct and indirect usages
 * of specific code elements.
 */
class GlobalsUsagesAPI extends DatabaseAPI {

    GlobalsUsagesAPI(IDatabaseFacade databaseFacade) {
        super(databaseFacade);
    }

    /**
     * Analyze given type in the context of usages.
     *
     * @param xOriginalType type which will be analyzed.
     * @return {@code true} if given type is used and {@code false} otherwise.
     * @throws UnrecognizedQNameException if the binding or the qualified name of the type cannot be resolved.
     */
    boolean isUsed(final IXAbstractTypeDeclaration xOriginalType) throws UnrecognizedQNameException {
        IXTypeBinding xOriginalBinding = xOriginalType.resolveBinding();
        String sQualifiedName = null;
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException(
                    "Cannot resolve binding for type " + xOriginalType.getName().getFullyQualifiedName());
        }
        // Local types are keyed by binary name and all others by qualified name. The field and
        // enum-constant checks build their keys the same way.
        if (xOriginalBinding.isLocal()) {
            sQualifiedName = xOriginalBinding.getBinaryName();
        } else {
            sQualifiedName = xOriginalBinding.getQualifiedName();
        }
        if (sQualifiedName == null || sQualifiedName.length() < 1) { // an empty qualified name cannot be looked up
            throw new UnrecognizedQNameException(
                    "Qualified name is empty for type " + xOriginalType.getName().getFullyQualifiedName());
        } else {
            try (Session session = getSession()) {
                List<GTypeUsage> typeUsages = _databaseFacade.findTypeUsages(session, sQualifiedName);
                // A single recorded usage is enough to count the type as used.
                if (typeUsages.size() >= 1) {
                    return true;
                }
            } catch (DAOException e) {
                // A database error is logged and treated the same as "not used".
                Logger.getLogger().error(e);
            }
            return false;
        }
    }

    /**
     * Analyze given method in the context of usages.
     *
     * @param xMethodDeclaration method which will be analyzed.
     * @return {@code true} if given method is used and {@code false} otherwise.
     * @throws UnrecognizedQNameException if the binding of the method cannot be resolved.
     */
    boolean isUsed(final IXMethodDeclaration xMethodDeclaration) throws UnrecognizedQNameException {
        IXMethodBinding xOriginalBinding = xMethodDeclaration.resolveBinding();
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException(
                    "Cannot resolve binding for method " + xMethodDeclaration.getName().getFullyQualifiedName());
        }
        // Method usages are looked up by the erased fully-qualified name of the binding.
        return isUsed(xOriginalBinding.getFullyQNErasure());
    }

    /**
     * The session is closed on every path. A database error reports the method as unused, not as
     * an exception.
     */
    boolean isUsed(final String sMethodQualifiedName) {
        List<GMethodUsage> gMethodUsages = null;
        try (Session session = getSession()) {
            gMethodUsages = _databaseFacade.findMethodUsagesWithExcluded(session,
                    sMethodQualifiedName);
            return (gMethodUsages.size() > 0);
        } catch (DAOException e) {
            Logger.getLogger().error(e);
            return false;
        }
    }

    /**
     * Analyze given field in the context of usages.
     *
     * @param xVariableDeclarationFragment field which will be analyzed.
     * @return {@code true} if given field is used and {@code false} otherwise.
     * @throws UnrecognizedQNameException if the binding of the field cannot be resolved.
     */
    boolean isUsed(final IXVariableDeclarationFragment xVariableDeclarationFragment) throws UnrecognizedQNameException {
        IXVariableBinding xOriginalBinding = xVariableDeclarationFragment.resolveBinding();
        if (xOriginalBinding == null) {
            throw new UnrecognizedQNameException(
                    "Cannot resolve binding for type " + xVariableDeclarationFragment.getName()); 
        }
        final String sQualifiedName;
        // The declaring class is dereferenced without a null check.
        IXTypeBinding xDeclaringClass = xOriginalBinding.getDeclaringClass();

        if (xDeclaringClass.isLocal()) {
            sQualifiedName = xDeclaringClass.getBinaryName();
        } else {
            sQualifiedName = xDeclaringClass.getQualifiedName();
        }

        // The field key pairs the declaring type's name (binary name if the type is local) with
        // the field name.
        String	sFieldQId = UniqueIdBuilder.createId(sQualifiedName, xOriginalBinding.getName());
        List<GFieldUsage> fieldUsages = null;
        try (Session session = getSession()) {
            fieldUsages = _databaseFacade.findFieldUsages(session, sFieldQId);
            if(fieldUsages.size() > 0) {
                return true;
            }
        } catch (DAOException e) {
            Logger.getLogger().error(e);
            return false;
        }
        return false;
    }

	/**
	 * Enum constants are looked up as field usages, keyed by the enclosing enum's name plus the
	 * constant's name.
	 *
	 * @throws UnrecognizedQNameException if the binding of the enclosing enum cannot be resolved.
	 */
	boolean isUsed(IXEnumConstantDeclaration xEnumConstant) throws UnrecognizedQNameException {
		IXAbstractTypeDeclaration xEnumType = xEnumConstant.getEnclosingType2();
		IXTypeBinding xEnumBinding = xEnumType.resolveBinding();
		if (xEnumBinding == null) {
			throw new UnrecognizedQNameException(
					"Cannot resolve binding for type " + xEnumType.getName().getFullyQualifiedName());
		}

		final String sQualifiedName;
		if (xEnumBinding.isLocal()) {
			sQualifiedName = xEnumBinding.getBinaryName();
		} else {
			sQualifiedName = xEnumBinding.getQualifiedName();
		}

		String sEnumQId = UniqueIdBuilder.createId(sQualifiedName, xEnumConstant.getName().getFullyQualifiedName());
		List<GFieldUsage> fieldUsages = null;
		try (Session session = getSession()) {
			fieldUsages = _databaseFacade.findFieldUsages(session, sEnumQId);
			if (fieldUsages.size() > 0) {
				return true;
			}
		} catch (DAOException e) {
			Logger.getLogger().error(e);
			return false;
		}
		return false;
	}

    /**
     * The session stays open only when usages are returned, because each container holds it.
     * Otherwise, and on a database error, it closes here and an empty list is returned.
     */
    List<GExternalContainer<GTypeUsage>> getTypeUsage(String sQualifiedName) {
        Session session = getSession();
        List<GExternalContainer<GTypeUsage>> result = new ArrayList<>();
        List<GTypeUsage> typeUsages = null;
        try {
            typeUsages = _databaseFacade.findTypeUsages(session,
                    sQualifiedName);
            for (GTypeUsage typeUsage : typeUsages) {
                result.add(new GExternalContainer<GTypeUsage>(session, typeUsage));
            }
            return result;
        } catch (DAOException e) {
            Logger.getLogger().error(e);
            return result;
        } finally {
            if (typeUsages == null || typeUsages.size() < 1) {
                session.close();
            }
        }
    }

    /**
     * Returns an empty list when the field is not stored, has no usages or a database error
     * occurs.
     */
    List<GExternalContainer<IGFieldUsage>> getGFieldUsages(IXVariableDeclarationFragment xVariableDeclarationFragment) {
        Session session = getSession();

        List<GExternalContainer<IGFieldUsage>> gExternalFieldUsages = new ArrayList<>();
        try {
            String gFieldId = UniqueIdBuilder.getFieldId(xVariableDeclarationFragment);
            GField field = _databaseFacade.getField(session, gFieldId);
            // A field missing from the database is not an error; the caller just sees no usages.
            if (field == null) {
                return gExternalFieldUsages;
            }
            // The usage key is built from the stored field's type name and field name, not from
            // the parser binding.
            String sFieldQId = UniqueIdBuilder.createId(((IGField) field).getType().getQualifiedName(),
                    ((IGField) field).getName());
            List<GFieldUsage> gFieldUsages = _databaseFacade.findFieldUsages(session, sFieldQId);
            if (gFieldUsages.size() < 1) {
                return gExternalFieldUsages;
            }
            for (GFieldUsage gFieldUsage : gFieldUsages) {
                gExternalFieldUsages.add(new GExternalContainer<IGFieldUsage>(session, gFieldUsage));
            }
            return gExternalFieldUsages;
        } catch (DAOException e) {
            Logger.getLogger().error(e);
        } finally {
            // the session stays open while returned containers still reference it
            if (gExternalFieldUsages.isEmpty()) {
                session.close();
            }
        }
        return gExternalFieldUsages;
    }
}
