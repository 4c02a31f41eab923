package com.acme;

public class NamesTest
{
    public void testUpper( )
    {
        assert "AB".equals( new Names().upper( "ab" ) );
    }

    public void testLower( )
    {
        assert "ab".equals( new Names().upper( "AB" ) );
    }
}
