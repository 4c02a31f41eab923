package com.ellelia.jtest.parser.xml;

/**
 * Thrown when the content of an XML, HTML or DTD file does not have the form a node expects.
 */
public class XMLParseException extends Exception {

  /**
   * Serial version id
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param message what is wrong
   */
  public XMLParseException( String message ) {
    super( message );
  }

  /**
   * @param recorder the parser position where the problem was met; its line and column are added
   *          to the message
   * @param message what is wrong
   */
  XMLParseException( XMLNode.ParserRecorder recorder, String message ) {
    super( recorder == null ? message
        : message + " (line " + recorder.getLocation().getLine() + ", column " //$NON-NLS-1$ //$NON-NLS-2$
            + recorder.getLocation().getColumn() + ")" ); //$NON-NLS-1$
  }
}
