/*
 * Builds a method entity from an identifier entity, its constructor and generic flags, signature,
 * name, parameters and modifiers.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GMethod;

public final class GMethodFactory {

	private GMethodFactory() {
	}

	/**
	 * The signature is kept apart from the name, and GType.getMethod matches on the signature, so
	 * it should carry what tells overloads apart.
	 */
	public static GMethod newInstance(GIdentifier id, boolean bIsConstructor, boolean bIsDefaultConstructor, boolean bIsGenericMethod,
			String sSignature, String sMethodName, String sParameters, Integer modifiers) {
		GMethod gMethod = new GMethod();
		gMethod.setIdentifierEntity(id);
		gMethod.setSignature(sSignature);
		gMethod.setConstructor(bIsConstructor);
		gMethod.setDefaultConstructor(bIsDefaultConstructor);
		gMethod.setGenericMethod(bIsGenericMethod);
		gMethod.setName(sMethodName);
		gMethod.setParameters(sParameters);
		gMethod.setModifiers(modifiers);
		return gMethod;
	}
}
