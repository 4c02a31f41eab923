package com.ellelia.jtest.instrumentation.data.implementation;

import com.ellelia.jtest.instrumentation.data.api.IEndStreamMarker;

/**
 * Use this to mark end of instrumentation, e.g. end of application life
 */
public final class EndStreamMarker implements IEndStreamMarker
{
  private static final long serialVersionUID = 1L;

  /**
   * Each call returns a new instance, so detect the marker by its type, not by identity.
   */
  public static IEndStreamMarker getEndStreamMarkerInstance()
  {
    return new EndStreamMarker();
  }
}
