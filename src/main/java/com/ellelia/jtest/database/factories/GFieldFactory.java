/*
 * Builds a field entity from an identifier entity, name, qualified name and kind, leaving every
 * other property unset.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.entities.GField;
import com.ellelia.jtest.database.entities.GIdentifier;

public final class GFieldFactory {

	private GFieldFactory() {
	}

	public static GField newInstance(GIdentifier id, String sFieldName, String sQualifiedName, String sKind) {
		GField gField = new GField();
		gField.setIdentifierEntity(id);
		gField.setName(sFieldName);
		gField.setQualifiedName(sQualifiedName);
		gField.setKind(sKind);

		return gField;
	}
}
