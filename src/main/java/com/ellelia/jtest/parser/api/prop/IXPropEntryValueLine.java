package com.ellelia.jtest.parser.api.prop;

/**
 * Marker type, so type-based searches can tell value lines from name lines.
 */
public interface IXPropEntryValueLine extends IXPropEntryLine {
  // Do not add methods to this interface
  // If you need more information for entry value line, visit IXPropEntryValue list instead.
}
