/*
 * Builds a type usage entity whose id is left null for the provider to generate when it is
 * persisted.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.entities.GTypeUsage;

public final class GTypeUsageFactory {

	private GTypeUsageFactory() {
	}

	/**
	 * sTypeId becomes the qualified name that the named query filters on, and lUsedInType should
	 * be the id of the Types row where the usage occurs.
	 */
	public static GTypeUsage newInstance(String sTypeId, IGCompilation enclosingCompilation, Long lUsedInType) {
		GTypeUsage gTypeUsage = new GTypeUsage();
		gTypeUsage.setQualifiedName(sTypeId);
		gTypeUsage.setUsedInType(lUsedInType);
		gTypeUsage.setEnclosingCompilation(enclosingCompilation);
		return gTypeUsage;
	}
}
