package com.ellelia.jtest.parser.api.prop;

/**
 * Marker type, so type-based searches can tell name lines from value lines.
 */
public interface IXPropEntryNameLine extends IXPropEntryLine {
  // Do not add methods to this interface
  // If you need more information for entry name line, visit IXPropEntryName list instead.
}
