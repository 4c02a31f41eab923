package com.ellelia.jtest.tiacmd.license;

/**
 * The licence answers of the change-based-testing library: EULA acceptance and the Change-Based-Testing feature.
 */
public interface ILicenseClient{

  boolean isEulaAccepted();

  boolean isCBTEnabled();
}
