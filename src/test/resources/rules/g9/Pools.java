/*
 * Keeps a given Pool in a field, and opens a JDBC connection through DriverManager to read its
 * metadata.
 */
package g9;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Pools {
  private Pool pool;

  void keep(Pool p) {
    this.pool = p;
  }

  void open() throws SQLException {
    Connection c = DriverManager.getConnection("jdbc:x");
    c.getMetaData();
  }
}

class Pool {
}
