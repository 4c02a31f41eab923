package com.ellelia.xtest.services.api.license;

/**
 * A feature that a licence may hold: its key in the licence and its display name.
 */
public final class LicenseFeature
{
  private final String _sKey;
  private final String _sName;

  public LicenseFeature(String sKey, String sName)
  {
    _sKey = sKey;
    _sName = sName;
  }
}
