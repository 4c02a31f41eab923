package com.ellelia.jtest.instrumentation.reporter.core.util;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.instrumentation.data.api.IClassData;

/**
 * Checks whether the source file of a class exists in its project.
 */
public class SourceCheckerUtil {

  private SourceCheckerUtil() {
    // static methods only
  }

  /**
   * Returns false for an unknown project and when the project lookup is not yet available. Neither
   * case throws.
   */
  public static boolean isExisiting( IClassData classData, String projectName, ITree tree ) {
    try {
      IJtestProject project = tree.getProject( projectName );
      if( project == null ) {
        StaticLogger.warnTrace( "Got unknown project: " + projectName );
        return false;
      }
      String classFile = getClassFile( classData );
      return project.isSourceFileExisiting( classFile );
    } catch( MethodNotAvaialableYetException e ) {
      StaticLogger.debug( "Method not available yet", e );
      return false;
    }
  }

  /**
   * Returns path to source file from class data. Path contains only one dots separation - before java suffix (avoid path separation)
   * @param classData of class to return correct java source path
   * @return source file path
   */
  private static String getClassFile( IClassData classData ) {
    // Nested classes map to the top-level file: "a/b/Outer$In" gives "a/b/Outer". A '$' at index 0
    // is kept.
    String className = cutInternal( classData.getClassName() );
    if( classData.getSourceFileName() != null ) {
      // The source file name is joined to the class's directory: "a/b/Outer" with "Outer.java"
      // gives "a/b/Outer.java".
      return cutClassName( className ) + classData.getSourceFileName();
    }
    return className + ".java";
  }

  private static String cutClassName( String fileName ) {
    int lastSlash = fileName.lastIndexOf( '/' );
    // The trailing slash is kept. With no slash the result is "", so default-package classes give
    // just the file name.
    return lastSlash < 0 ? "" : fileName.substring( 0, lastSlash + 1 );
  }

  private static String cutInternal( String className ) {
    int dollarIndex = className.indexOf( '$' );
    return dollarIndex > 0 ? className.substring( 0, dollarIndex ) : className;
  }
}
