/*
 * Asserts that Names.upper maps "ab" to "AB"; the check runs only with assertions enabled.
 */
package com.acme;

public class NamesTest
{
    public void testUpper( )
    {
        assert "AB".equals( new Names().upper( "ab" ) );
    }
}
