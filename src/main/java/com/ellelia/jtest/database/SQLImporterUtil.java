package com.ellelia.jtest.database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbutils.DbUtils;

/**
 * Creates the tables of a new database from the schema script on the class path.
 */
public final class SQLImporterUtil {

  private static final String _SCHEMA_PATH = "/META-INF/jtest.sql"; //$NON-NLS-1$

  private SQLImporterUtil() {
  }

  /**
   * Runs each statement of the schema script on the given connection. Lines starting with "--"
   * are comments, and a statement ends with a semicolon at the end of a line.
   * 
   * @param connection connection to the new database; the caller commits and closes it
   * @throws SQLException when the script is missing or a statement fails
   */
  public static void importSQL(Connection connection) throws SQLException {
    String sScript = readSchema();
    Statement statement = connection.createStatement();
    try {
      StringBuilder sbStatement = new StringBuilder();
      for (String sLine : sScript.split("\\R")) { //$NON-NLS-1$
        String sTrimmed = sLine.trim();
        if (sTrimmed.isEmpty() || sTrimmed.startsWith("--")) { //$NON-NLS-1$
          continue;
        }
        sbStatement.append(sLine).append('\n');
        if (sTrimmed.endsWith(";")) { //$NON-NLS-1$
          sbStatement.setLength(sbStatement.lastIndexOf(";")); //$NON-NLS-1$
          statement.execute(sbStatement.toString());
          sbStatement.setLength(0);
        }
      }
      if (sbStatement.toString().trim().length() > 0) {
        statement.execute(sbStatement.toString());
      }
    } finally {
      DbUtils.closeQuietly(statement);
    }
  }

  private static String readSchema() throws SQLException {
    try (InputStream input = SQLImporterUtil.class.getResourceAsStream(_SCHEMA_PATH)) {
      if (input == null) {
        throw new SQLException("Database schema not found: " + _SCHEMA_PATH); //$NON-NLS-1$
      }
      return new String(input.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SQLException("Cannot read database schema: " + _SCHEMA_PATH, e); //$NON-NLS-1$
    }
  }
}
