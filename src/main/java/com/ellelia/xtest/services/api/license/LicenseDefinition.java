/*
 * Gathers a tool's whole licence description into one immutable holder: the tool and its parent
 * tool, current and legacy editions, the main feature, every feature, and current and legacy
 * product ids. The constructor stores each argument as given, with no null checks.
 */
package com.ellelia.xtest.services.api.license;

/**
 * The whole licence of a tool: the tool, its editions (current and legacy), its main feature and
 * every feature.
 */
public final class LicenseDefinition
{
  private final LicenseControllerInfo _controllerInfo;
  private final LicenseControllerInfo _parentControllerInfo;
  /**
   * The arrays are assigned by reference, not copied, so later changes the caller makes to them
   * show through here.
   */
  private final LicenseEdition[] _editions;
  private final LicenseEdition[] _legacyEditions;
  private final LicenseFeature _mainFeature;
  private final LicenseFeature[] _allFeatures;
  private final String _sProductId;
  private final String _sLegacyProductId;

  public LicenseDefinition(LicenseControllerInfo controllerInfo, LicenseControllerInfo parentControllerInfo,
      LicenseEdition[] editions, LicenseEdition[] legacyEditions, LicenseFeature mainFeature,
      LicenseFeature[] allFeatures, String sProductId, String sLegacyProductId)
  {
    _controllerInfo = controllerInfo;
    _parentControllerInfo = parentControllerInfo;
    _editions = editions;
    _legacyEditions = legacyEditions;
    _mainFeature = mainFeature;
    _allFeatures = allFeatures;
    _sProductId = sProductId;
    _sLegacyProductId = sLegacyProductId;
  }
}
