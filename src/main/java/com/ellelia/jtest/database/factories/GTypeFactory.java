/*
 * Builds a type entity from an identifier entity, kind, package, name, flags, modifiers and
 * methods, leaving the compilation and the outside flag at their defaults.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GType;

import java.util.Arrays;
import java.util.HashSet;

public final class GTypeFactory {

	private GTypeFactory() {
	}

	public static GType newInstance(GIdentifier id, String sKind, String sPackageName, String sTypeName, boolean bIsLocal, boolean bIsInterface,
			boolean bIsInner, Integer modifiers, IGMethod... methods) {
		GType gType = new GType();
		gType.setIdentifierEntity(id);
		gType.setPackageName(sPackageName);
		// The type name argument is stored as the qualified name.
		gType.setQualifiedName(sTypeName);
		gType.setKind(sKind);
		gType.setLocal(bIsLocal);
		gType.setInterface(bIsInterface);
		// The varargs are copied into a new HashSet, so the entity owns its own set and calling
		// with no methods gives an empty one.
		gType.setMethods(new HashSet<>(Arrays.asList(methods)));
		gType.setNested(bIsInner);
		gType.setModifiers(modifiers);

		return gType;
	}
}
