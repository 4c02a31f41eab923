/*
 * Starts operating-system commands through Runtime.exec, opens files and sets system properties
 * from caller strings; runChecked and runWithEnvironment start a command only if isSafe accepts
 * it.
 */
package p;

import java.io.FileInputStream;
import java.io.IOException;

public class Eacm {

  static boolean isSafe( String s ) {
    // matches needs the whole string to be one or more lowercase ASCII letters, so "ls" passes
    // while "ls -l" and "" do not; null throws NullPointerException.
    return s.matches( "[a-z]+" );
  }

  void runUnchecked( String cmd ) throws IOException {
    // exec(String) splits the command at whitespace into the program and its arguments.
    Runtime.getRuntime().exec( cmd );
  }

  void runChecked( String cmd ) throws IOException {
    if( isSafe( cmd ) ) {
      Runtime.getRuntime().exec( cmd );
    }
  }

  void runWithEnvironment( String cmd, String[] env ) throws IOException {
    if( isSafe( cmd ) ) {
      // env gives the child's environment as name=value strings; a null env makes the child
      // inherit the current process environment.
      Runtime.getRuntime().exec( cmd, env );
    }
  }

  FileInputStream open( String name ) throws IOException {
    return new FileInputStream( name );
  }

  void setUnchecked( String key, String value ) {
    System.setProperty( key, value );
  }
}
