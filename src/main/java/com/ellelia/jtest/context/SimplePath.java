package com.ellelia.jtest.context;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.ellelia.jtest.context.api.IPath;

import java.io.File;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Implementation of the {@link IPath} interface
 */
public class SimplePath
    implements IPath
{
    /** The value of the path. */
    private String _sPath = "";
    /**
     * This is ':' on Unix-like systems and ';' on Windows, so fromPortableString parses
     * differently per platform.
     */
    private static final char SYSTEM_DEPENDENT_CLASSPATH_SEPARATOR = File.pathSeparatorChar;

    /**
     * Constructor
     * 
     * @param simplePath
     */
    public SimplePath(
        @Nonnull SimplePath simplePath )
    {
        // Copies the other path's string. A later append or setPath on either object does not
        // affect the other.
        _sPath = simplePath.toOsString();
    }

    /**
     * Constructor
     * 
     * @param sPath
     */
    public SimplePath(
        @Nonnull String sPath )
    {
        _sPath = sPath;
    }

    @CheckForNull
    public String getName()
    {
        return toOsString();
    }

    @Override
    @CheckForNull
    public String toOsString()
    {
        return _sPath;
    }

    /**
     * 把任意的字符串拼接到路径末尾。
     * 
     * {@link #toOsString()}
     * 
     * @param sExtendValue
     *        要拼接的字符串
     */
    public void append(
        @Nonnull String sExtendValue )
    {
        // No separator is inserted, e.g. "a/b" appended with "c" gives "a/bc".
        _sPath = _sPath.concat( sExtendValue );
    }

    /**
     * Creates a path from a string in which the system dependent classpath separator acts as an escape character.
     * If the first separator is not doubled, everything up to and including it is dropped. In the rest, each
     * separator is removed and the character following it is kept as is.
     * 
     * @param sPathString
     *        system dependent path string
     * @return the created path
     */
    @Nonnull
    public static SimplePath fromPortableString(
        @Nonnull String sPathString )
    {
        // One past the first separator, or 0 when there is none.
        int firstMatch = sPathString.indexOf( SYSTEM_DEPENDENT_CLASSPATH_SEPARATOR ) + 1;
        if( firstMatch <= 0 )
        {
            return new SimplePath( sPathString );
        }
        int pathLength = sPathString.length();
        // With ':' as the separator, "x:abc" drops "x:" and gives "abc". "a::b" keeps the whole
        // string and unescapes it to "a:b". "ab:" becomes "".
        if( firstMatch == pathLength || sPathString.charAt( firstMatch ) != SYSTEM_DEPENDENT_CLASSPATH_SEPARATOR )
        {
            sPathString = sPathString.substring( firstMatch, pathLength );
        }
        if( sPathString.indexOf( SYSTEM_DEPENDENT_CLASSPATH_SEPARATOR ) == -1 )
        {
            return new SimplePath( sPathString );
        }
        char[] chars = sPathString.toCharArray();
        int writeOffset = 0;
        for( int readOffset = 0, length = chars.length; readOffset < length; readOffset++ )
        {
            if( chars[readOffset] == SYSTEM_DEPENDENT_CLASSPATH_SEPARATOR )
            {
                // A lone separator at the very end is dropped along with nothing after it.
                if( ++readOffset < length )
                {
                    // skip the separator and copy the character after it
                }
                else
                {
                    break;
                }
            }
            chars[writeOffset] = chars[readOffset];
            writeOffset++;
        }
        return new SimplePath(new String(chars, 0, writeOffset));

    }

    @Override
    public int hashCode()
    {
        // Hash and equality use the exact string with no normalization, so "a/b" and "a/b/"
        // differ. Changing _sPath through append or setPath while the object is in a hash set
        // breaks lookups.
        return _sPath.hashCode();
    }

    @Override
    public boolean equals(
        Object obj )
    {
        if( obj == this )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        if( obj instanceof SimplePath )
        {
            return _sPath.equals( ((SimplePath)obj)._sPath );
        }
        else
        {
            return false;
        }
    }

    public void setPath( String sPath )
    {
        _sPath = sPath;
    }

    @Override
    public String toString()
    {
        final ToStringHelper toString = MoreObjects.toStringHelper( SimplePath.class ).add( "Path", _sPath );
        return toString.toString();
    }
}
