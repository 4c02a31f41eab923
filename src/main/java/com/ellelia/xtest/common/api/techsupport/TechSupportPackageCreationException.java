package com.ellelia.xtest.common.api.techsupport;

/**
 * An item could not give its files to the tech support archive.
 */
public class TechSupportPackageCreationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public TechSupportPackageCreationException( String sMessage )
  {
    super( sMessage );
  }

  public TechSupportPackageCreationException( String sMessage, Throwable cause )
  {
    super( sMessage, cause );
  }
}
