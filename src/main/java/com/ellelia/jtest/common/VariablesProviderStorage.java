package com.ellelia.jtest.common;

/**
 * Holds the locations that the variable providers substitute for their variables: the
 * installation directory, the workspace directory and the folder of the data file. The
 * configuration sets them while it builds the context; the providers read them later.
 */
public final class VariablesProviderStorage
{
  private static volatile String _sInstallDir = null;
  private static volatile String _sWorkspaceDir = null;
  private static volatile String _sDataLocation = null;

  private VariablesProviderStorage()
  {
  }

  public static void setInstallDir(String sInstallDir)
  {
    _sInstallDir = sInstallDir;
  }

  public static String getInstallDir()
  {
    return _sInstallDir;
  }

  public static void setWorkspaceDir(String sWorkspaceDir)
  {
    _sWorkspaceDir = sWorkspaceDir;
  }

  public static String getWorkspaceDir()
  {
    return _sWorkspaceDir;
  }

  public static void setDataLocation(String sDataLocation)
  {
    _sDataLocation = sDataLocation;
  }

  public static String getDataLocation()
  {
    return _sDataLocation;
  }
}
