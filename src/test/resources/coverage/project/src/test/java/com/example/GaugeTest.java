package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The tests of the sample's per-test run: testLevel runs lines 6 and 7 of Gauge, testTwice line 13. */
public class GaugeTest {

  @Test
  public void testLevel() {
    assertEquals( 2, Gauge.level( 20 ) );
  }

  @Test
  public void testTwice() {
    assertEquals( 6, Gauge.twice( 3 ) );
  }
}
