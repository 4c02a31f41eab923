package com.ellelia.jtest.tiacmd.core.resource;

/**
 * Immutable record of a file's uri, content hash and location reference, used for both coverage
 * resources and tests.
 */
public final class Resource
{
    private final String _uri;
    private final int _hash;
    private final String _locRef;

    /**
     * Leaves the location reference null.
     */
    public Resource( String uri, int hash )
    {
        this( uri, hash, null );
    }
    
    public Resource( String uri, int hash, String locRef )
    {
        _uri = uri;
        _hash = hash;
        _locRef = locRef;
    }

    public String getUri( )
    {
        return _uri;
    }

    public int getHash( )
    {
        return _hash;
    }
    
    public String getLocRef( )
    {
        return _locRef;
    }

    /**
     * Shown in ModifiedResourceFinder's debug logs.
     */
    @Override
    public String toString(){
        return "locRef=" + _locRef + ", uri=" + _uri + ", hash=" + _hash;
    }
}
