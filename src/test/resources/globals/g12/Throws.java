/*
 * Declares an empty read that lists IOException and InterruptedException, so every caller must
 * catch or declare both.
 */
package g12;

import java.io.IOException;

public class Throws {
  void read() throws IOException, InterruptedException {
  }
}
