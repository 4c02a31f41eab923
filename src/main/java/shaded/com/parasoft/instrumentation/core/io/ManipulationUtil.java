/*
 * Reads class bytes from a file or stream through ASM's ClassReader and writes bytes back to a
 * file; the file-based methods log IO failures instead of throwing them.
 */
package shaded.com.parasoft.instrumentation.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.util.Helper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassReader;

public class ManipulationUtil
{

    @CheckForNull
    public static byte[] readBytecode( @Nonnull File clazz )
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream( clazz );
            // Returns null when the file cannot be opened or read; the stream is closed by the
            // finally block in every case.
            return readBytecode( is );
        } catch (IOException e)
        {
            RuntimeLogger.error( e );
        } finally
        {
            Helper.close( is );
        }
        return null;
    }

    public static byte[] readBytecode( InputStream classFileStream ) throws IOException
    {
        // Returns the reader's own byte buffer, holding the bytes read from the stream.
        return new ClassReader( classFileStream ).b;
    }

    public static boolean writeBytecode( File clazz, byte[] abClazz )
    {
        OutputStream os = null;
        try
        {
            // Append is false, so an existing file is truncated and replaced; false is returned
            // after logging if opening or writing fails.
            os = new FileOutputStream( clazz, false );
            os.write( abClazz );
            return true;
        } catch (FileNotFoundException e)
        {
            RuntimeLogger.error( e );
        } catch (IOException e)
        {
            RuntimeLogger.error( e );
        } finally
        {
            Helper.close( os );
        }
        return false;
    }
}
