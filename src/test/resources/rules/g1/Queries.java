/*
 * Sums absolute values of an int array and runs a parameterised SQL lookup by key; the constructor
 * overwrites the ready and size defaults.
 */
package g1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Queries {
  private boolean ready = false;

  private int size = 10;

  public Queries(boolean start, int max) {
    ready = start;
    size = max;
  }

  public int sum(int[] values) {
    int total = 0;
    for (int v : values) {
      // Reassigning v changes only the loop copy, never the array; {-2, 3} sums to 5, and
      // Math.abs(Integer.MIN_VALUE) stays negative.
      v = Math.abs(v);
      total += v;
    }
    return total;
  }

  public ResultSet find(Connection c, String key) throws SQLException {
    // The ? placeholder is bound with setString, so key is sent as a parameter value, not pasted
    // into the SQL text.
    PreparedStatement ps = c.prepareStatement("select * from t where k = ?");
    // Fetch size is a hint to the driver for how many rows to fetch per round trip.
    ps.setFetchSize(50);
    ps.setString(1, key);
    return ps.executeQuery();
  }
}
