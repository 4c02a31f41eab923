/*
 * Reports whether an H2 batch failure was a primary-key violation by searching its message for the
 * text "PRIMARY KEY", matching case exactly.
 */
package com.ellelia.jtest.database.dao.jdbc;

import org.h2.jdbc.JdbcBatchUpdateException;

/**
 * Utility class for processing JDBC exceptions.
 */
public class JdbcExceptionUtil {
    
    private static final String PRIMARY_KEY = "PRIMARY KEY";

    public static boolean isPrimaryKey(JdbcBatchUpdateException e) {
        // A null message makes contains throw NullPointerException.
        if ((e.getMessage()).contains(PRIMARY_KEY)) {
            return true;
        }
        return false;
    }
}
