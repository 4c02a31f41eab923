/*
 * Checks that NLS.initMessages fills a subclass's static String fields from the bundle beside it:
 * a found key gives its text, a missing key gives a marker naming the field and the bundle, and a
 * final field keeps its value.
 */
package com.ellelia.xtest.common.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NLSTest
{
  /** Filled from src/test/resources/com/ellelia/xtest/common/nls/messages.properties. */
  public static final class Sample extends NLS
  {
    public static String PRESENT;
    public static String ABSENT;
    public static final String FIXED = "fixed";

    static {
      NLS.initMessages(Sample.class);
    }
  }

  @Test
  void aFieldWithoutTextIsMarkedMissingAndFinalFieldsStay()
  {
    assertEquals("present text", Sample.PRESENT);
    assertEquals("NLS missing message: ABSENT in: com.ellelia.xtest.common.nls.messages", Sample.ABSENT);
    assertEquals("fixed", Sample.FIXED);
  }
}
