/*
 * Runs the fixed command ls through Runtime.exec with the caller's environment array.
 */
package p;

import java.io.IOException;

public class EacmLiteral {

  void runWithLiteral( String[] env ) throws IOException {
    Runtime.getRuntime().exec( "ls", env );
  }
}
