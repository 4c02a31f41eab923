package com.ellelia.jtest.parser.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.jtest.xtest.common.text.UString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Util class for visualization XAST tree on compilation unit node.
 */
public final class XASTViewUtil implements IJtestLogger {

  private XASTViewUtil() {}

  private static final String UTF = "UTF-8";

  /**
   * Visualization of XAST tree on single file.
   * 
   * @param xCompilationUnit compilation unit for lookup
   * @param outputStream output stream
   */
  public static void showCompilationUnit( IXCompilationUnit xCompilationUnit, OutputStream outputStream ) {

    // Prints the unit itself first, then follows getNextNode until it returns null.
    printNode( xCompilationUnit, outputStream );
    IXASTNode xNextNode = xCompilationUnit.getNextNode();
    while( xNextNode != null ) {
      printNode( xNextNode, outputStream );
      xNextNode = xNextNode.getNextNode();
    }
  }

  /**
   * Prints node information into specified output stream.
   * Data consist at least:
   * <li><code>start node line position: start node column position</code>
   * <li><code>end node line position: end node column position</code>
   * <li>name of node class
   * <li>content of node
   * 
   * @param xNode xast node to extract information
   * @param outputStream output stream
   */
  private static void printNode( IXASTNode xNode, OutputStream outputStream ) {
    // Writes one line per node, e.g. "[3:5][3:20] ClassName content": start line:column, end
    // line:column, simple class name, then the node content.
    try {
      outputStream.write( '[' );
      outputStream.write( Integer.toString( xNode.getStartLine() ).getBytes( UTF ) );
      outputStream.write( ':' );
      outputStream.write( Integer.toString( xNode.getStartColumn() ).getBytes( UTF ) );
      outputStream.write( "][".getBytes() );
      outputStream.write( Integer.toString( xNode.getEndLine() ).getBytes( UTF ) );
      outputStream.write( ':' );
      outputStream.write( Integer.toString( xNode.getEndColumn() ).getBytes( UTF ) );
      outputStream.write( "] ".getBytes() );
      outputStream.write( xNode.getClass().getSimpleName().getBytes( UTF ) );
      outputStream.write( ' ' );
      outputStream.write( UString.toSourceCodeString( xNode.getNodeContent() ).getBytes( UTF ) );
      outputStream.write( IStringConstants.LINE_SEPARATOR.getBytes( UTF ) );
    }
    catch( IOException e ) {
      // The failure is only logged, which can leave this node's line half written. The caller
      // continues with the next node.
      StaticLogger.error( e );
    }

  }
}
