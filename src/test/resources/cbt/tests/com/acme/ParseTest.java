/*
 * A nested static class holds the one check, an assert that Integer.parseInt reads "42" as 42.
 */
package com.acme;

public class ParseTest
{
    public static class Digits
    {
        public void testDigits( )
        {
            assert Integer.parseInt( "42" ) == 42;
        }
    }
}
