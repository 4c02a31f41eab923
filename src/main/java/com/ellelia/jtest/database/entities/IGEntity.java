/*
 * Common contract for entities: each one exposes an id of a Serializable type and a tag from
 * GEntityType naming its kind.
 */
package com.ellelia.jtest.database.entities;

import java.io.Serializable;

/**
 * Generic entity.
 */
public interface IGEntity<ID extends Serializable> {

	public enum GEntityType {
		GCompilation, GField, GFieldUsage, GMethod, GMethodUsage, GProject, GType, GTypeUsage, GInheritance, GSpringBean, GAnnotationMarker, GClasspath, GImports
	}

	ID getId();

	GEntityType getGEntityType();
}
