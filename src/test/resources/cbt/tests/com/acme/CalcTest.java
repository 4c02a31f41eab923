/*
 * Checks Calc with Java assert statements, which only run when assertions are enabled, for example
 * with -ea.
 */
package com.acme;

public class CalcTest
{
    public void testAdd( )
    {
        assert new Calc().add( 2, 3 ) == 5;
    }

    public void testSub( )
    {
        assert new Calc().sub( 3, 2 ) == 1;
    }
}
