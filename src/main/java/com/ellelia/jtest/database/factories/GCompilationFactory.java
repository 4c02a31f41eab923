/*
 * Builds a compilation entity from an identifier entity, file name, package name, timestamp and
 * class hash, plus the types it contains.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.database.entities.GCompilation;
import com.ellelia.jtest.database.entities.GCompilationIdentifier;

import java.util.Arrays;
import java.util.HashSet;

public final class GCompilationFactory {

	private GCompilationFactory() {
	}

	public static GCompilation newInstance(GCompilationIdentifier id, String sFileName, long lTimeStamp, long classHashCode, String sPackageName,
			IGType... types) {
		GCompilation gCompilation = new GCompilation();
		gCompilation.setIdentifierEntity(id);
		gCompilation.setFileName(sFileName);
		gCompilation.setPackageName(sPackageName);
		gCompilation.setTimeStamp(lTimeStamp);
		gCompilation.setClassHash(classHashCode);
		// The varargs are copied into a new HashSet, so duplicate types collapse into one entry
		// and passing no types gives an empty set.
		gCompilation.setTypes(new HashSet<>(Arrays.asList(types)));

		return gCompilation;
	}
}
