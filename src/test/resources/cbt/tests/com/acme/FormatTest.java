/*
 * Checks String.format width padding with an assert that only fires when assertions are enabled.
 */
package com.acme;

public class FormatTest
{
    public void testPad( )
    {
        assert String.format( "%3s", "a" ).equals( "a  " );
    }
}
