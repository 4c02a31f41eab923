/*
 * Builds a project entity whose string id comes straight from the caller rather than from an
 * identifier entity.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.entities.GProject;

public final class GProjectFactory {

	private GProjectFactory() {
	}

	public static GProject newInstance(String sId, String sProjectName) {
		GProject gProject = new GProject();
		gProject.setId(sId);
		gProject.setProjectName(sProjectName);
		return gProject;
	}
}
