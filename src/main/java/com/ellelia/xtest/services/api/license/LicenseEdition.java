package com.ellelia.xtest.services.api.license;

/**
 * A licence edition and the features it holds.
 */
public final class LicenseEdition
{
  private final String _sKey;
  private final String _sName;
  private final LicenseFeature[] _features;

  public LicenseEdition(String sKey, String sName, LicenseFeature[] features)
  {
    _sKey = sKey;
    _sName = sName;
    _features = features;
  }
}
