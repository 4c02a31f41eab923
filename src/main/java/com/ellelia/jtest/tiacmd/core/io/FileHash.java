package com.ellelia.jtest.tiacmd.core.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hashes file content with line endings normalized, so CRLF, lone CR and LF give the same value.
 */
public final class FileHash
{
    /**
     * Returned when reading fails, which is also the hash of an empty file.
     */
    private static final int IO_EXCEPTION_HASH_RESULT = 0;
    
    private static final int CARRIAGE_RETURN = '\r';
    private static final int LINE_FEED = '\n';
    
    private FileHash( )
    {
    }

    public static int hashFile( File file )
    {
        try( InputStream is = new FileInputStream( file ) )
        {
            return hashStream( is );
        }
        catch( IOException e )
        {
            // How to manage the exception in a more descriptive way depending on the user case?
            // In our case it is possible to return some value:) But how to signal that this value is a false hash?
            return IO_EXCEPTION_HASH_RESULT;
        }
    }

    /**
     * Closes the given stream. Uses a 31-multiplier polynomial with silent int overflow. For
     * example, "a\r\nb" and "a\nb" both give ((97*31+10)*31)+98 = 93625.
     */
    public static int hashStream( InputStream is )
    {
        int result = 0;
        
        try( BufferedInputStream bis = new BufferedInputStream( is ) )
        {
            int current = bis.read();
            while( current >= 0 )
            {
                // A lone CR, or one at end of input, counts as LF. In CRLF the CR adds nothing,
                // and the following LF is hashed on the next pass.
                if( current == CARRIAGE_RETURN )
                {
                    current = bis.read();
                    if( current != LINE_FEED )
                    {
                        result = result * 31 + LINE_FEED;
                    }
                    if( current < 0 )
                    {
                        break;
                    }
                }
                else
                {
                    if( current != CARRIAGE_RETURN )
                    {
                        result = result * 31 + current;
                    }
      
                    current = bis.read();
                }
            }
        }
        catch( IOException e )
        {
            // How to manage the exception in a more descriptive way depending on the user case?
            // In our case it is possible to return some value:) But how to signal that this value is a false hash?
            result = IO_EXCEPTION_HASH_RESULT;
        }
        
        return result;
    }
}
