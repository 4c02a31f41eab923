package com.ellelia.jtest.common.api;

/**
 * Tells which application runs the controller. The command-line application answers no IDE type.
 */
public interface IJtestApplicationService
{
  /**
   * IDE types that can drive the controller.
   */
  enum EIDEType
  {
    Eclipse, IntelliJ, NetBeans, VSCode
  }

  /**
   * @return the IDE that runs the controller, or null when it runs from the command line
   */
  EIDEType getIDEType();
}
