package com.ellelia.xtest.services.api.license;

import java.util.List;

/**
 * Describes a tool's licence: its editions and which licence features each feature name needs.
 */
public interface ILicenseDefinitionProvider
{
  LicenseDefinition getLicenseDefinition();

  /**
   * @return the features that the named feature needs, or null for an unknown name
   */
  RequiredFeatures getRequiredFeatures(String sFeature);

  /**
   * @return the candidates of the named limit, from the largest allowance down, or null for an
   *         unknown name
   */
  List<RequiredFeatures> getRequiredFeaturesForLimit(String sLimitFeature);

  /**
   * @return the signature of the definition
   */
  String getSignature();
}
