package com.ellelia.xtest.services.api.license;

/**
 * The licence features that a feature name (or one step of a limit) needs, all of them, with the
 * limit that step grants. {@link #ALWAYS_ENABLE} and {@link #ALWAYS_DISABLE} need no licence
 * feature at all.
 */
public final class RequiredFeatures
{
  public static final RequiredFeatures ALWAYS_ENABLE = new RequiredFeatures(null, 0, Boolean.TRUE);

  public static final RequiredFeatures ALWAYS_DISABLE = new RequiredFeatures(null, 0, Boolean.FALSE);

  private final LicenseFeature[] _features;
  private final int _iLimit;
  /** TRUE or FALSE for the two fixed answers, null when the features decide. */
  private final Boolean _fixedAnswer;

  public RequiredFeatures(LicenseFeature[] features)
  {
    this(features, 0, null);
  }

  public RequiredFeatures(LicenseFeature[] features, int iLimit)
  {
    this(features, iLimit, null);
  }

  private RequiredFeatures(LicenseFeature[] features, int iLimit, Boolean fixedAnswer)
  {
    _features = features;
    _iLimit = iLimit;
    _fixedAnswer = fixedAnswer;
  }
}
