/*
 * Builds an annotation marker entity that takes its identifier entity and qualified name from the
 * caller and sets nothing else.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.entities.GAnnotationMarker;
import com.ellelia.jtest.database.entities.GIdentifier;

public final class GAnnotationMarkerFactory {

	private GAnnotationMarkerFactory() {
	}

	public static GAnnotationMarker newInstance(GIdentifier id, String sQualifiedName) {
		GAnnotationMarker gAnnotationMarker = new GAnnotationMarker();
		gAnnotationMarker.setIdentifierEntity(id);
		gAnnotationMarker.setQualifiedName(sQualifiedName);
		return gAnnotationMarker;
	}
}
