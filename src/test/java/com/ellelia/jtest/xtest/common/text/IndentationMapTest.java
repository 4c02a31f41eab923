package com.ellelia.jtest.xtest.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The IND rule's check of one line's indentation.
 */
public class IndentationMapTest
{
  @Test
  void requiredLevelPlusAdditionalOrOptional()
  {
    IndentationMap map = new IndentationMap( 3, 4 );
    int[] levels = { 0, 1, 1 };
    map.indentAdditional( 1, 2 ); // continuation line: 1 + 2 levels
    map.indentOptional( 2, 1 );   // line 2 may be one level deeper
    map.indent( 0, 1 );
    map.indent( 0, 1 );
    map.indent( 7, 1 );           // outside the file: ignored

    assertEquals( 2, map.getIndentationOffset( 0 ) );
    assertTrue( map.isValidIndentation( "            ", levels, 1 ) );
    assertFalse( map.isValidIndentation( "    ", levels, 1 ) );
    assertTrue( map.isValidIndentation( "    ", levels, 2 ) );
    assertTrue( map.isValidIndentation( "        ", levels, 2 ) );
    assertFalse( map.isValidIndentation( "      ", levels, 2 ) );
  }
}
