/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

/**
 * The sources of tainted data that a rule may take into account; each is switched on by a boolean
 * parameter of the category's id. A model entry names its category by the id.
 */
public class TaintedDataCategory {

  public static final TaintedDataCategory TAINTED_DATA_SOURCE_FILES = new TaintedDataCategory( "FILES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_GUI = new TaintedDataCategory( "GUI" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_PIPES = new TaintedDataCategory( "PIPES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REFLECTION = new TaintedDataCategory( "REFLECTION" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REMOTE = new TaintedDataCategory( "REMOTE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SQL = new TaintedDataCategory( "SQL" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SERVLET = new TaintedDataCategory( "SERVLET" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_STREAMS = new TaintedDataCategory( "STREAMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SYSTEM = new TaintedDataCategory( "SYSTEM" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SPRING_PROPERTIES = new TaintedDataCategory( "SPRING_PROPERTIES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_JMS = new TaintedDataCategory( "JMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_CONSOLE = new TaintedDataCategory( "CONSOLE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_NATIVE = new TaintedDataCategory( "NATIVE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_STRUTS_FORMS = new TaintedDataCategory( "STRUTS_FORMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_NETWORK = new TaintedDataCategory( "NETWORK" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SOCKET = new TaintedDataCategory( "SOCKET" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_ENTRY_POINT = new TaintedDataCategory( "ENTRY_POINT" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS = new TaintedDataCategory( "SPRING_HTTP_REQUESTS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REMOTE_PARAMETER = new TaintedDataCategory( "REMOTE_PARAMETER" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_ZIPENTRY = new TaintedDataCategory( "ZIPENTRY" );

  private final String _sId;

  protected TaintedDataCategory( String sId ) {
    _sId = sId;
  }

  public String getId() {
    return _sId;
  }

  @Override
  public String toString() {
    return _sId;
  }
}
