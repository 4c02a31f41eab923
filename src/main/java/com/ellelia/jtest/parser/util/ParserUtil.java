/*
 * Static helpers for the parser: reading a file's text in its declared encoding, turning a
 * compilation unit's problems into one error message, and comparing a node's source level with a
 * JDK version. getCompileError first passes the problems through workAroundBeforeFix, which keeps
 * only errors whose id is neither NonConstantExpression nor TypeMismatch. It then formats up to
 * max_errors of them into a localized message, or returns null when none remain.
 */
package com.ellelia.jtest.parser.util;

import com.google.common.io.Files;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.service.ParserPreferences;
import com.ellelia.jtest.util.EJDKVersion;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;

public class ParserUtil {
    
    private static final String _ENABLED = "enabled".intern();
    /**
     * The anonymous service context returns the same Properties instance on every call, and that
     * instance starts empty.
     */
    public static final IParserPreferences EMPTY_PREFERENCES = new ParserPreferences( new IParasoftServiceContext(){
      private final Properties preferences = new Properties();

      @Override
      public Properties getPreferences(){
        return this.preferences;
      }
    });
    
    
  public static char[] getCharArrayContent( IJavaFile file ) throws IOException {
    return getContent( file ).toCharArray();
  }
    
  public static String getStringContent( IFile file ) throws IOException {
    return getContent( file );
  }

  private static String getContent( IFile file ) throws IOException {
    // Reads the whole file at once. Charset.forName throws if the file reports a null, illegal or
    // unsupported encoding name.
    return Files.toString( file.getFileLocation(), Charset.forName( file.getEncoding() ) );
  }
  
  public static final String getCompileError( @Nonnull final CompilationUnit compilation_unit, final int max_errors ) {
    // filter out problems with known bogus ids
    IProblem[] probs = workAroundBeforeFix( compilation_unit.getProblems() );
    // An empty array after filtering means there is no compile error to report.
    if( probs.length <= 0 ) {
      return null;
    }
    StringBuilder error = new StringBuilder();
    // A limit of -1 means no limit. For example, 5 problems with max_errors 3 gives 3, and with -1
    // gives 5. Any other negative limit makes the count negative, so the loop is skipped and null
    // is returned.
    final int num_errors = max_errors != -1 ? Math.min( probs.length, max_errors ) : probs.length;
    for( int i = 0; i < num_errors; i++ ) {
      if( probs[i].isError() ) {
        String file = new String( probs[i].getOriginatingFileName() );
        int line = probs[i].getSourceLineNumber();
        String message = probs[i].getMessage();
        // Each entry has the form file:line: message, followed by the line separator.
        error.append( file ).append( ':' );
        error.append( line ).append( ": " ).append( message );
        error.append( IStringConstants.LINE_SEPARATOR );
      }
    }
    if( error.length() > 0 ) {
      // The collected text fills argument 0 of the localized message pattern.
      return MessageFormat.format( Messages.JdtCoreUtil_Compilation_error_during_Static_Analysis__r_n_5, error );
    }
    return null;
  }
  
  /**
   * @param ixastNode {@link IXASTNode}
   * @param jdkVersion {@link EJDKVersion}
   * @return boolean
   */
  public static boolean isSourceLevelLessThan( IXASTNode ixastNode, EJDKVersion jdkVersion ) {
    // Both versions are mapped to JDT's numeric JDK levels, so they compare as numbers rather than
    // as strings.
    if (CompilerOptions.versionToJdkLevel(ixastNode.getSourceLevel()) < CompilerOptions.versionToJdkLevel(jdkVersion.toString())){
      return true;
    }
    return false;
  }
  
  /**
   * Zero-length array handed to toArray, which allocates a correctly sized IProblem array from it.
   */
  private static final IProblem[] EMPTY_PROBLEMS = new IProblem[0];

  /** Keeps only error problems whose ids are not in the list of known bogus ids. */
  private static IProblem[] workAroundBeforeFix( IProblem[] probs ) {
    List<IProblem> problems = new ArrayList<IProblem>();
    int[] bogus_bug_ids = new int[] { IProblem.NonConstantExpression, IProblem.TypeMismatch };
    for( int i = 0; i < probs.length; i ++ ) {
      // Non-error problems, such as warnings, are dropped here as well.
      if( probs[i].isError() ) {
        int j = 0;
        final int id = probs[i].getID();
        // The loop stops at the first matching id. For example, a TypeMismatch problem stops at j
        // = 1, which is below the length of 2, so it is discarded.
        for( j = 0 ; j < bogus_bug_ids.length && id != bogus_bug_ids[j] ; j++ ) {
          continue;
        }
        if( j >= bogus_bug_ids.length ) { // the id was not found, keep it
          problems.add( probs[i] );
        }
      }
    }
    return problems.toArray( EMPTY_PROBLEMS );
  }


}
