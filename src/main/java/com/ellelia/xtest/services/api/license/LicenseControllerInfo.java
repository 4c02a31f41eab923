/*
 * Holds the key, display name and major and minor version of a tool, each set once by the
 * constructor.
 */
package com.ellelia.xtest.services.api.license;

/**
 * The tool that a licence definition belongs to.
 */
public final class LicenseControllerInfo
{
  private final String _sKey;
  private final String _sName;
  /**
   * The version is split into two ints and is stored as given, with no range check.
   */
  private final int _iMajorVersion;
  private final int _iMinorVersion;

  public LicenseControllerInfo(String sKey, String sName, int iMajorVersion, int iMinorVersion)
  {
    _sKey = sKey;
    _sName = sName;
    _iMajorVersion = iMajorVersion;
    _iMinorVersion = iMinorVersion;
  }
}
