/*
 * Collects the regular files in a file's directory whose names begin with that file's name, such
 * as Foo.class and Foo.class.bak for Foo.class; the file itself is included when it exists.
 */
package com.ellelia.jtest.instrumentation.reporter.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

  /*---------------------------------------------------------------------------
   * Public methods
   *---------------------------------------------------------------------------*/
  public static List<File> findSimilarFiles( File file ) {
    if( file.isDirectory() ) {
      throw new IllegalArgumentException( "Arg file points to directory "+file );
    }

    List<File> results = new ArrayList<File>();
    // The absolute file has a parent even when the given name has no folder part.
    File[] aFiles = file.getAbsoluteFile().getParentFile().listFiles();
    // listFiles returns null when the parent cannot be listed, which yields an empty list.
    if( aFiles != null ) {
      for( File check : aFiles ) {
        if( check.getName().startsWith( file.getName() ) && check.isFile() ) {
          results.add( check );
        }
      }
    }

    return results;
  }
}
