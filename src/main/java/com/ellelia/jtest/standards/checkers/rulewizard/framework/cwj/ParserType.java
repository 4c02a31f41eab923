/*
 * Type-safe enumeration of parser kinds, each instance wrapping one int code. The shared constants
 * are told apart by the is* predicates, and toString prints the code.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.parser.api.common.IParsedUnit;

public final class ParserType
{
  public final static int JAVA = 1;
  public final static int JAVA_TEXT = 2;
  public final static int JSP = 3;
  public final static int PROPERTY = 4;
  public final static int XML = 5;
  public final static ParserType JAVA_TYPE = new ParserType( JAVA );
  public final static ParserType JAVA_TEXT_TYPE = new ParserType( JAVA_TEXT );
  @Deprecated
  public final static ParserType JSP_TYPE = new ParserType( JSP );
  public final static ParserType PROPERTY_TYPE = new ParserType( PROPERTY );
  public final static ParserType XML_TYPE = new ParserType( XML );

  /**
   * The constructor is private, so the five constants are the only instances.
   */
  private final int _type;

  private ParserType( final int type )
  {
    _type = type;
  }

  public boolean isJava()
  {
    if( _type == JAVA ) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Only the JAVA, XML and PROPERTY unit types map to a constant; every other unit type yields
   * null, which callers must handle. No unit type resolves to JAVA_TEXT_TYPE or JSP_TYPE. A null
   * argument makes the switch throw NullPointerException.
   */
  public static ParserType resolveType( IParsedUnit.UnitType type )
  {
    ParserType resolvedType = null;
    switch( type )
    {
      case JAVA:
        resolvedType = JAVA_TYPE;
        break;
      case XML:
        resolvedType = XML_TYPE;
        break;
      case PROPERTY:
        resolvedType = PROPERTY_TYPE;
        break;
      default:
        break;
    }
    return resolvedType;
  }

  public boolean isJavaText()
  {
    if( _type == JAVA_TEXT ) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isProperty()
  {
    if( _type == PROPERTY ) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Prints the bare code, for example "4" for PROPERTY_TYPE, as seen in the constructor's "Unknown
   * type" debug message.
   */
  @Override
  public String toString()
  {
    return String.valueOf( _type );
  }

}
