package com.ellelia.xtest.common.api;

/**
 * The machine id of this host and the environment it was computed in.
 */
public interface IMachineIdInfo
{
  String getMachineId();

  String getEnv();
}
