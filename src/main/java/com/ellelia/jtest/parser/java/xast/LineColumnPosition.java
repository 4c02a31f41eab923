package com.ellelia.jtest.parser.java.xast;

/**
 * A line and column in a source file, as converted from an offset by the line table.
 */
public final class LineColumnPosition
{
  final int _line;

  final int _column;

  LineColumnPosition( int line, int column )
  {
    _line = line;
    _column = column;
  }
}
