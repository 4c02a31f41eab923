package com.ellelia.xtest.configuration.rules.doc;

/**
 * The sections of a rule's documentation, each under its own heading line.
 */
public enum Sections {
  DESCRIPTION( "Description" ),
  SCOPE( "Scope" ),
  NOTES( "Notes" ),
  BENEFITS( "Benefits" ),
  PARAMETERS( "Parameters" ),
  PREFERRED_VALUES( "Preferred Values" ),
  DRAWBACKS( "Drawbacks" ),
  SINCE( "Since" ),
  EXAMPLE( "Example" ),
  REPAIR( "Repair" ),
  SECURITY_RELEVANCE( "Security Relevance" ),
  REFERENCES( "References" ),
  EXCEPTIONS( "Exceptions" ),
  SEE_ALSO( "See Also" ),
  LOG( "Log" ),
  DEPRECATED( "Deprecated" ),
  REMOVED( "Removed" );

  private final String _sHeader;

  Sections( String sHeader ) {
    _sHeader = sHeader;
  }

  /**
   * @return the heading line of the section in a documentation file
   */
  public String getHeader() {
    return _sHeader;
  }
}
