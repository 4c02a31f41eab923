package com.ellelia.tool;

/**
 * An input that has already been parsed: the enforcers take its parsed unit rather than parse the file
 * again.
 */
public interface ParsedUsable extends ToolUsable {

  /**
   * The parsed unit, or null when the input could not be parsed.
   */
  Object getParsedUnit();
}
