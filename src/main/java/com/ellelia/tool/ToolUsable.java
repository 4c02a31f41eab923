package com.ellelia.tool;

/**
 * One input that a tool can be applied to.
 */
public interface ToolUsable {

  /**
   * A name of the input for messages.
   */
  String getName();
}
