/*
 * JUnit 5 tests: two arithmetic assertions, a division that prints its result, a disabled test and
 * an empty test carrying a bug tag.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class CalcTest {

  @Test
  public void testAdd() {
    assertEquals(4, 2 + 2);
  }

  @Test
  public void testSub() {
    assertEquals(1, 3 - 1);
  }

  @Test
  public void testDiv() {
    int zero = 0;
    System.out.println(1 / zero);
  }

  @Disabled
  @Test
  public void testSkip() {
  }

  /**
   * @bug 42
   */
  @Test
  public void testTracked___bug_7() {
  }
}
