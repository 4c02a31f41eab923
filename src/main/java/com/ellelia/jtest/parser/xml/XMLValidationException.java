package com.ellelia.jtest.parser.xml;

public class XMLValidationException extends Exception {

	/** 
   * Serial version id 
   */
  private static final long serialVersionUID = 1L;
  
  /** 
   * Indicates if document has valid XML format. 
   */
  private final boolean _isValidXML;
  
  /**
   * Creates exception which indicates if document is valid.  
   * @param is_valid_xml true - if document is valid XML format; false - otherwise
   */
  public XMLValidationException( boolean is_valid_xml ) {
    // The message is either "Valid XML format" or "Invalid XML format". Callers should read
    // isValidXML() rather than parse this text.
    super( ( is_valid_xml ? "Valid" : "Invalid" ) + " XML format" ); //$NON-NLS-1$ //$NON-NLS-2$
    _isValidXML = is_valid_xml;
  }

  /**
   * Returns information if document has valid XML format.
   * @return true if document is valid; false otherwise
   */
  public boolean isValidXML() {
    return _isValidXML;
  }
  
}
