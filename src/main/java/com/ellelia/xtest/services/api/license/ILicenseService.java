package com.ellelia.xtest.services.api.license;

import com.ellelia.xtest.services.api.IParasoftService;

/**
 * Answers whether the licence allows a feature.
 */
public interface ILicenseService extends IParasoftService
{
  /**
   * @param sFeature a feature name such as <code>Main</code> or <code>Coding-Standards</code>
   * @return true when the licence allows the feature
   */
  boolean isEnabled(String sFeature);

  /**
   * @param sLimitFeature a limit name such as <code>Max-Parallel-Jobs-Value</code>
   * @return the limit that the licence grants
   */
  int getLimit(String sLimitFeature);
}
