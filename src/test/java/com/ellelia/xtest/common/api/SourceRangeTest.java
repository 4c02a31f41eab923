/*
 * Checks that a range written by dumpToString parses back to an equal range, and that text with
 * three fields or non-numeric fields parses to null.
 */
package com.ellelia.xtest.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SourceRangeTest
{
  @Test
  void theTextFormReadsBackAndBadTextGivesNoRange()
  {
    SourceRange range = new SourceRange( 3, 4, 12, 1 );
    assertEquals( range, SourceRange.parseString( SourceRange.dumpToString( range ) ) );
    assertNull( SourceRange.parseString( "3:4:12" ) );
    assertNull( SourceRange.parseString( "a:b:c:d" ) );
  }
}
