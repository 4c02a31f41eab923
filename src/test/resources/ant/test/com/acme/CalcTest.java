/*
 * JUnit tests that check Calc.add and Calc.sub, each against one fixed pair of operands on a fresh
 * instance.
 */
package com.acme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalcTest
{
    @Test
    public void testAdd()
    {
        assertEquals(5, new Calc().add(2, 3));
    }

    @Test
    public void testSub()
    {
        assertEquals(1, new Calc().sub(3, 2));
    }
}
