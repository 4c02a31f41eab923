package com.ellelia.jtest.xtest.common.io;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.USystem;
import com.ellelia.xtest.common.math.NumberUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URL;
import java.util.zip.ZipFile;

/**
 * A static class with useful IO utility methods.
 */
public final class IOUtils {

  /**
   * Prevents instantiation, since the class has only static members.
   */
  private IOUtils(){
  }

  //
  // static methods
  //

  /**
   * Returns base name for specified path.
   * @param sPath file path. May be <code>null</code> or empty
   * @param bNukeDir <code>true</code> if directory should be trimmed
   * @param bNukeExt <code>true</code> if file extension should be trimmed
   * @return base name for <code>sPath</code>
   */
  public static String getBaseName( final String sPath, final boolean bNukeDir, final boolean bNukeExt ) {
    if (sPath == null || sPath.length() <= 0) {
      return sPath;
    }
    final StringBuffer sbBuffer = new StringBuffer(sPath);

    int beginnigOfFileNameIndex = 0;
    int fromIdx = sbBuffer.length() - 1;
    if (fromIdx >= 0) {
      // get start of the file name
      int posfs = sPath.lastIndexOf('/', fromIdx);
      int posbs = sPath.lastIndexOf('\\', fromIdx);
      // lastIndexOf returns -1 when there is no separator, so the file name then starts at 0. Both
      // '/' and '\\' are treated as separators on any OS. For example, "a/b\\c.txt" gives 1 and 3,
      // so the name starts at 4.
      beginnigOfFileNameIndex = Math.max(posbs, posfs) + 1;
    }

    if (bNukeExt) {
      int pos = sPath.lastIndexOf('.');
      // Only a dot after the name's first character counts as an extension. ".bashrc" keeps its
      // name, and "dir.v2/file" (dot at 3, name at 7) is not cut. For example, "a/b.tar.gz" with
      // both flags set gives "b.tar".
      if (pos > beginnigOfFileNameIndex ) {
        sbBuffer.delete(pos, sbBuffer.length());
      }
    }

    // The extension is cut before the directory so that pos and beginnigOfFileNameIndex still
    // index the unshifted buffer.
    if (bNukeDir) {
      sbBuffer.delete(0, beginnigOfFileNameIndex );
    }

    return sbBuffer.toString();
  }

  /**
   * Copies all bytes from the source input stream to the destination output stream.  This method
   * closes both streams when done.
   * 
   * @param source Source input stream.
   * @param destination Destination output stream.
   * @exception IOException if an I/O error occurs.
   */
  public static void copy( final InputStream source, final OutputStream destination ) throws IOException {
    copy(source, destination, COPY_BUFFER_SIZE );
  }

  /**
   * Copies all bytes from the source input stream to the destination output stream.  This method
   * closes both streams when done.
   * 
   * @param source Source input stream.
   * @param destination Destination output stream.
   * @param bufferSize an int.
   * @exception IOException if an I/O error occurs.
   */
  public static void copy( final InputStream source, final OutputStream destination, final int bufferSize )
    throws IOException {
    BufferedInputStream bufferedSource = null;
    BufferedOutputStream bufferedDestination = null;
    try {
      bufferedSource = new BufferedInputStream( source, bufferSize );
      bufferedDestination = new BufferedOutputStream( destination, bufferSize );

      // bufferSize must be positive, because the buffered stream constructors throw
      // IllegalArgumentException for sizes of zero or less.
      byte[] aBuffer = new byte[bufferSize];
      int numOfBytes = 0;

      while ( ( numOfBytes = bufferedSource.read( aBuffer ) ) != -1 ) {
        bufferedDestination.write( aBuffer, 0, numOfBytes );
      }
    }
    finally {
      // Closing bufferedDestination flushes the last partial buffer; without it the final bytes
      // would be lost. The raw streams are closed separately so they are released even if wrapping
      // failed.
      close( bufferedSource );
      close( bufferedDestination );
      close( source );
      close( destination );
    }
  }

  /**
   * Silently closes the input stream.  Errors that occur are logged at the ERROR level.
   * 
   * @param in Input stream to close.
   */
  public static void close( final InputStream in ) {
    try {
      if ( in != null ) {
        in.close();
      }
    }
    catch ( IOException ioe ) {
      Logger.getLogger().error( "Error while closing input stream", ioe ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the output stream.  Errors that occur are logged at the ERROR level.
   * 
   * @param out Output stream to close.
   */
  public static void close( final OutputStream out ) {
    try {
      if ( out != null ) {
        out.close();
      }
    }
    catch ( IOException ex ) {
      Logger.getLogger().error( "Error while closing output stream", ex ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the reader.  Errors that occur are logged at the ERROR level.
   * 
   * @param in Input stream to close.
   */
  public static void close( final Reader in ) {
    try {
      if ( in != null ) {
        in.close();
      }
    }
    catch ( IOException ex ) {
      Logger.getLogger().error( "Error while closing input stream", ex ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the writer.  Errors that occur are logged at the ERROR level.
   * 
   * @param out Output stream to close.
   */
  public static void close( final Writer out ) {
    try {
      if ( out != null ) {
        out.close();
      }
    }
    catch ( IOException ex ) {
      Logger.getLogger().error( "Error while closing output stream", ex ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the random access file.  Errors that occur are logged at the ERROR level.
   * 
   * @param file file to close.
   */
  public static void close( final RandomAccessFile file ) {
    try {
      if ( file != null ) {
        file.close();
      }
    }
    catch ( IOException ex ) {
      Logger.getLogger().error( "Error while closing random access file", ex ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the zipfile.  Errors that occur are logged at the ERROR level.
   * 
   * @param file file to close.
   */
  public static void close( final ZipFile file ) {
    try {
      if ( file != null ) {
        file.close();
      }
    }
    catch ( IOException ioe ) {
      Logger.getLogger().error( "Error while closing zip file", ioe ); //$NON-NLS-1$
    }
  }

  /**
   * Silently closes the <code>ServerSocket</code>.  Errors that occur are logged at the ERROR level.
   * 
   * @param socket socket to close.
   */
  public static void close( final ServerSocket socket ) {
    try {
      if ( socket != null ) {
        socket.close();
      }
    }
    catch ( IOException couldNotClose ) {
      Logger.getLogger().error( "Error while closing ServerSocket", couldNotClose ); //$NON-NLS-1$
    }
  }

  /**
   * Creates a temporary directory.
   * 
   * @param sPrefix Prefix for the temporary directory name.
   * @param sSuffix suffix for the temporary directory name.
   */
  public static File createTempDirectory( final String sPrefix, final String sSuffix ) throws IOException {
    // createTempFile reserves a unique name, which is then reused for the directory. A failure at
    // either step is raised as an IOException.
    File result = File.createTempFile( sPrefix, sSuffix );
    if ( !result.delete() ) {
      throw new IOException( "cannot delete temporary file" ); //$NON-NLS-1$
    }
    if ( !result.mkdir() ) {
      throw new IOException( "cannot create temporary directory" ); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Empties a directory.
   * 
   * @param dir <code>File</code> the <code>File</code> (directory) to empty.
   */
  public static void emptyDirectory( final File dir ) {
    // empty directory.
    File[] files = dir.listFiles();
    // listFiles returns null for a non-directory or on an I/O error, in which case nothing is
    // removed.
    if ( files != null ) {
      for ( int i = 0; i < files.length; i++ ) {
        File file = files[i];
        recursivelyRemove( file );
      }
    }
  }

  /**
   * Deletes a <code>File</code> recursively.
   * 
   * @param file <code>File</code> the <code>File</code> to delete.
   */
  public static void recursivelyRemove( final File file ) {
    if ( file.isDirectory() ) {
      // Contents are removed first because File.delete only removes empty directories.
      emptyDirectory( file );
    }
    file.delete();
  }

  /**
   * Creates a directory if it does not exist, otherwise empties it.
   * 
   * @param dir <code>File</code> the directory to create or empty.
   * @throws IOException 
   */
  public static void ensureEmptyDirectory( final File dir ) throws IOException {
    if ( !dir.exists() ) {
      // mkdir creates only the last path segment, so the parent must already exist.
      if ( !dir.mkdir() ) {
        throw new IOException( "Can not create directory: " + dir ); //$NON-NLS-1$
      }
    }
    else if ( !dir.isDirectory() ) {
      throw new IOException( "Can not create directory, a file exists at the requested location: " + dir ); //$NON-NLS-1$
    }
    else {
      emptyDirectory( dir );
    }
  }
  
  /**
   * Canonicalizes a file name.  If an error occurs, a warning is logged.
   * 
   * @param sFileName Name of the file.
   * @return canonicalized file name.
   * @see File#getCanonicalPath 
   */
  public static String canonicalizeFileName( final String sFileName ) {
    if (sFileName == null) {
      return null;
    }
    try {
      return new File(sFileName).getCanonicalPath();
    }
    catch ( IOException ex ) {
      // On failure the input is returned unchanged, so the result may not be canonical.
      Logger.getLogger().warn( ex );
      return sFileName;
    }
  }

  /**
   * Canonicalizes a file.  If an error occurs, a warning is logged.
   * 
   * @param file File to canonicalize.
   * @return canonicalized file.
   * @see File#getCanonicalFile 
   */
  public static File canonicalizeFile( final File file ) {
    if (file == null) {
      return null;
    }
    try {
      return file.getCanonicalFile();
    }
    catch ( IOException ex ) {
      Logger.getLogger().warn( ex );
      return file;
    }
  }

  /**
   * Returns contents of <code>file</code> as a <code>byte</code> array.
   * 
   * @param file a <code>File</code> value.
   * @return contents of <code>file</code> as a <code>byte</code> array, or <code>null</code> if
   *          <code>file</code> is <code>null</code>.
   * @exception IOException if an error occurs with the file's input stream.
   * @exception IllegalArgumentException if the file is too big.
   */
  public static byte[] toByteArray( final File file ) throws IOException {
    if (file == null) {
      return null;
    }
    // Byte arrays are int-indexed, so the size is checked before truncation. A missing file has
    // length 0, and opening it then throws FileNotFoundException.
    if (file.length() > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Too big file size: " + file.length());
    }
    DataInputStream dis = null;
    ByteArrayOutputStream baos = null;
    byte[] aOutputByteArray = null;
    try {
      baos = new ByteArrayOutputStream();
      int length = NumberUtil.trunc( file.length() );
      byte[] aBuffer = new byte[length];
      dis = new DataInputStream( new FileInputStream( file ) );
      // Throws EOFException if the file became shorter after its length was read.
      dis.readFully( aBuffer );
      baos.write( aBuffer );
      aOutputByteArray = baos.toByteArray();
    }
    finally {
      close( dis );
      close( baos );
    }
    return aOutputByteArray;
  }

  /**
   * Writes the byte array to a file.
   * 
   * @param file File.
   * @param aContents byte array.
   * @throws IOException
   */
  public static void writeFile( final File file, final byte[] aContents ) throws IOException {
    // A null file or null contents writes nothing and reports nothing.
    if ( file == null || aContents == null ) {
      return;
    }
    FileOutputStream out = null;
    try {
      // Parent directories are created first because FileOutputStream fails when the parent is
      // missing.
      mkParentDirs( file );
      out = new FileOutputStream( file );
      out.write( aContents );
    }
    finally {
      close( out );
    }
  }

  /**
   * Make file's parent directories.
   * 
   * @param file file.
   */
  public static void mkParentDirs( final File file ) {
    UIO.mkParentDirs(file);
  }
  
  /**
   * Make file's parent directories for given file path.
   * @param sPath file path.
   */
  public static void mkParentDirs( final String sPath ) {
    mkParentDirs(new File(sPath));
  }

  /**
   * Returns a resource looked up by the system class loader, or by the class loader
   * of this class if the system class loader does not find it.
   * 
   * @param resName a <code>String</code> value.
   * @return <code>URL</code> the URL.
   */
  public static URL getSystemResource( final String resName ) {
    // The system class loader is tried first, and this class's loader only when that finds
    // nothing.
    URL previous = ClassLoader.getSystemResource( resName );
    if ( previous == null ) {
      previous = CLASS_LOADER.getResource( resName );
    }
    return previous;
  }

  /**
   * Returns an input stream for a resource found by {@link #getSystemResource}.
   * 
   * @param resName A resource name.
   * @return the input stream or <code>null</code> if no resource was found
   */
  public static InputStream getSystemResourceAsStream( final String resName ) {
    final URL url = getSystemResource( resName );
    if (url == null) {
      return null;
    }
    try {
      return url.openStream();
    }
    catch ( IOException ex ) {
      Logger.getLogger().warn( ex );
      return null;
    }
  }

  /**
   * Constant string for standard output id.
   */
  public static final String STDOUT = "stdout"; //$NON-NLS-1$
  
  /**
   * Constant string for standard error output id.
   */
  public static final String STDERR = "stderr"; //$NON-NLS-1$

  /**
   * Returns a PrintStream for a filename.
   * 
   * @param sName output file name or <code>stdout</code> if it should return <code>System.out</code>.
   * @return Print stream for print.
   * @throws IOException
   */
  public static PrintStream getPrintStreamFor( final String sName ) throws IOException {
    // A null name is treated like "stdout". Closing the returned System.out or System.err closes
    // the process's own stream.
    if (sName == null) {
      return System.out;
    }
    if (STDOUT.equals(sName) ) {
      return System.out;
    }
    else if ( STDERR.equals(sName) ) {
      return System.err;
    }
    mkParentDirs( sName );
    // Output is buffered and appears only after flush or close.
    return new PrintStream( new BufferedOutputStream( new FileOutputStream( sName ) ) );
  }

  /**
   * Chmods (changes) to <code>unixPermissions</code> for <code>file</code> using the chmod
   * program.
   * <p>
   * if platform is not a unix an operation is ignored and return status true all the time.
   * 
   * @param file File to modify.
   * @param iUnixPermissions Permissions expressed as an octal integer consisting of the user
   *          permission, group permission and other permission.
   * @return Returns <code>true</code> if operation success <code>false</code> otherwise.
   */
  public static boolean chmod( final File file, final int iUnixPermissions ) {
    // On Windows nothing is run, and the call always reports success.
    if (USystem.isWindowsOS()) {
      return true;
    }
    boolean bStatus = false;
    // The permissions are written out as decimal digits, which chmod reads as octal. Pass 755,
    // which becomes "755". The Java literal 0755 equals 493 and would become "493", which is not a
    // valid octal mode.
    final String [] asCmd = new String[] { "chmod", String.valueOf(iUnixPermissions), file.getAbsolutePath() }; //$NON-NLS-1$;
    Process process = null;
    try {
      process = Runtime.getRuntime().exec( asCmd );
      int exitValue = process.waitFor();
      // Only exit status 0 counts as success. Any IOException or interrupt is logged and returns
      // false.
      bStatus = exitValue == 0;
    }
    catch ( IOException e ) {
      Logger.getLogger().warn( e );
    }
    catch ( InterruptedException e ) {
      Logger.getLogger().warn( e );
    }
    finally {
      // All three pipes of the child process are closed so their descriptors are released.
      if (process != null) {
        close( process.getOutputStream() );
        close( process.getErrorStream() );
        close( process.getInputStream() );
      }
    }
    return bStatus;
  }

  /**
   * If the underlying File system is not case sensitive the string is converted to lower-case
   * string.
   * <p>
   * One need to use this method when work with input file names in platform dependent manner.
   * 
   * @param sName string which should be converted to system dependent.
   * @return system dependent file name.
   */
  public static String getSystemDependentFileName( final String sName) {
    // Names are lowercased only on a case-insensitive file system, so names differing only in case
    // become equal there.
    return sName == null ? sName : (PathUtil.caseInsensitiveFileSystem() ? sName.toLowerCase() : sName);
  }

  /**
   * Determines if a given path specifies an existing directory.
   * 
   * @param sPath path to the pathed file.
   * @return boolean
   */
  public static boolean isExistingDirectory( final String sPath ) {
    boolean result = false;
    if (sPath != null) {
      File file = new File( sPath );
      if (file.exists() && file.isDirectory()) {
        result = true;
      }
    }
    return result;
  }

  /** 
   * Class loader specific to this class.
   */
  public static final ClassLoader CLASS_LOADER = IOUtils.class.getClassLoader();

  /**
   * Size of all internal copy buffers.
   */
  private static final int COPY_BUFFER_SIZE = 32 * 1024;

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
