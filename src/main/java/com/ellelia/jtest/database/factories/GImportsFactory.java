/*
 * Builds an imports entity from an identifier entity, a qualified name and the import string,
 * which is passed straight to setImport.
 */
package com.ellelia.jtest.database.factories;

import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GImports;

public class GImportsFactory {
    private GImportsFactory() {
    }
    public static GImports newInstance( GIdentifier id, String qualifiedName, String Import) {
        GImports gImport = new GImports();
        gImport.setIdentifierEntity(id);
        gImport.setQualifiedName(qualifiedName);
        gImport.setImport(Import);
        return gImport;
    }
}
