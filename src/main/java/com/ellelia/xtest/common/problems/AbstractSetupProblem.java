package com.ellelia.xtest.common.problems;

import com.ellelia.xtest.results.api.ISetupResult;

/**
 * Base of the setup problems: a type (unique per kind of problem), a title shown as the message,
 * a severity (0 lowest) and the error lines that subclasses give.
 */
public abstract class AbstractSetupProblem implements ISetupResult
{
  private static final String _LINE_SEPARATOR = System.lineSeparator();

  private final String _sType;
  private final String _sTitle;
  private final int _iSeverity;

  protected AbstractSetupProblem( String sType, String sTitle, int iSeverity )
  {
    _sType = sType;
    _sTitle = sTitle;
    _iSeverity = iSeverity;
  }

  @Override
  public String getType()
  {
    return _sType;
  }

  @Override
  public String getMessage()
  {
    return _sTitle;
  }

  @Override
  public int getSeverity()
  {
    return _iSeverity;
  }

  /**
   * The key under which two setup results count as the same problem: their type and message.
   */
  public static String getSetupProblemKey( ISetupResult result )
  {
    if( result == null ) {
      return null;
    }
    return result.getType() + ':' + result.getMessage();
  }

  /**
   * @return true when severity iFirst is above severity iSecond
   */
  public static boolean isHigherSeverity( int iFirst, int iSecond )
  {
    return iFirst > iSecond;
  }

  /**
   * The title followed by one error a line, as the setup problems file shows it.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder( String.valueOf( _sTitle ) );
    String[] aErrors = getErrors();
    if( aErrors != null ) {
      for( String sError : aErrors ) {
        sb.append( _LINE_SEPARATOR ).append( "  " ).append( sError ); //$NON-NLS-1$
      }
    }
    return sb.toString();
  }
}
