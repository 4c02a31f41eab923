/*
 * File, environment and XML handling: temporary files that are dropped, deleted, deleted on one
 * branch or kept in _kept; prefix checks on absolute versus canonical paths; commands read from
 * the CMD environment variable, raw or filtered; and DOM parsing with and without validation.
 */
package p;

import java.io.File;
import java.io.IOException;

public class Sec {

  /**
   * Holds the last file from tempKept; each call replaces the reference without deleting the
   * earlier file.
   */
  File _kept;

  static boolean check( String s ) {
    // A plain string prefix test, so "/safe/x" and "/safer" both pass; null throws
    // NullPointerException.
    return s.startsWith( "/safe" );
  }

  static String clean( String s ) {
    // Removes every character outside a to z, so "Ls -l" becomes "sl".
    return s.replaceAll( "[^a-z]", "" );
  }

  void tempLost() throws IOException {
    File f = File.createTempFile( "a", ".tmp" );
    f.setReadable( true );
  }

  void tempDeleted() throws IOException {
    File f = File.createTempFile( "a", ".tmp" );
    f.delete();
  }

  void tempKept() throws IOException {
    _kept = File.createTempFile( "a", ".tmp" );
  }

  boolean absoluteChecked( File f ) {
    // The absolute path keeps any "." and ".." segments and links as written, so check sees the
    // path unresolved.
    String p = f.getAbsolutePath();
    return check( p );
  }

  boolean canonicalChecked( File f ) throws IOException {
    // getCanonicalFile resolves ".", ".." and symbolic links before the prefix check, and may
    // throw IOException from the file system.
    File c = f.getCanonicalFile();
    String p = c.getAbsolutePath();
    return check( p );
  }

  void envRun() throws IOException {
    // getenv returns null when CMD is unset, and exec then throws NullPointerException.
    String cmd = System.getenv( "CMD" );
    Runtime.getRuntime().exec( cmd );
  }

  void envCleanedRun() throws IOException {
    String cmd = System.getenv( "CMD" );
    // Only lowercase letters survive, so the command has no arguments; if nothing survives, exec
    // throws IllegalArgumentException for the empty command.
    cmd = clean( cmd );
    Runtime.getRuntime().exec( cmd );
  }

  void tempDeletedOnOneBranch( boolean b ) throws IOException {
    File f = File.createTempFile( "a", ".tmp" );
    if( b ) {
      // The file is deleted only when b is true.
      f.delete();
    }
  }

  Object parsedUnvalidated( File f ) throws Exception {
    javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    // newDocumentBuilder throws ParserConfigurationException if the factory settings can't be met;
    // parse reads the whole file into a DOM Document.
    javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse( f );
  }

  Object parsedValidated( File f ) throws Exception {
    javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    // Validation is set before newDocumentBuilder because a builder takes the factory's settings
    // when it is created.
    factory.setValidating( true );
    javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse( f );
  }
}
