package com.ellelia.jtest.xtest.common.io;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.USystem;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;
import com.ellelia.xtest.common.cache.FileResultsCache;
import com.ellelia.xtest.logging.api.LoggingUtil;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Provides facilities to work with files and directories:
 * - set of utility methods for:
 * - splitting and constructing paths
 * - modifying line separators
 * - copying and moving files and directories
 * - obtaining file location settings for local storage operations
 * Also provides basic file processing, such as line scanning and simplistic file modification (adding or replacing lines).
 * 
 */
public final class FileUtil 
{
	/** The interface for a line processor, which provides generic way to scan files */
	public interface ILineProcessor 
	{
		/**
		 * Returning false stops the scan. A null line is the end-of-file marker, passed only when
		 * end-of-file processing is requested.
		 */
		boolean processLine( String sLine ) throws IOException;
	}
	
	/**
	 * Maps each line read to the text that replaces it when a file is rewritten.
	 */
	public interface ILineModifier 
	{
		/**
		 *	Returns modified line.<br>
		 *  It is possible to delete line, by returning <code>null</code> or create a new lines,
		 *  by using new line sequence returned by <code>System.getProperty("line.separator")</code>.<br>
		 *  In such case you get the following:
		 *  <pre>
		 *  	  input line                   	   input line
		 *  	  input line                   	   _newLine_
		 *  	  input line       ===>>>      	   input line
		 *    input line									 input line
		 *  </pre>
		 *  
		 *  where <code>_newLine_</code> will be added <b><code>after</code></b> each input line
		 */
		String getModified( String sLine );
	}
	
	/**
	 * Not public since it is supposed to be unused according to class idea - just a set of methods 
	 * for file and line separation manipulations. 
	 */
	private FileUtil() {}
	
	/**
	 * Returns the absolute files to local storage directory in the specified preferences.
	 * 
	 * @param context The context of the service.
	 * @return The absolute file of output directory.
	 */
	public static File getLocalStorageDir( IParasoftServiceContext context ){
		// A null context is passed on as empty preferences.
		Properties props = context != null ? context.getPreferences() : new Properties();
		return LoggingUtil.getLocalStorageDir( props );
	}
	
	/**
	 * Gets local storage files to the specified module Id.
	 * 
	 * @param context The context of the services.
	 * @param sModuleId The Id of the module
   * @return The absolute file of output directory.
	 */
	public static File getLocalStorageDir( IParasoftServiceContext context, String sModuleId ){
		File configDir = getLocalStorageDir( context );
		return new File( configDir, sModuleId );
	}
	
	/**
		 * Gives a temporary directory which should be used by the service to store
		 * any temporary files. The directory is located under {@link #getLocalStorageDir Local Storage Directory}. 
		 * 
		 * @return A file to a temporary directory.
		 * @throws IOException
		 *             In case of inability to obtain a reliable writable temporary
		 *             directory.
		 */
	public static File getTempDir( IParasoftServiceContext context ) throws IOException {
		File configDir = getLocalStorageDir( context );
		File tempDir = new File( configDir, "temp" );
		
		// Make sure the directory exists and is writable.
		tempDir.mkdirs();
		// Checks isDirectory rather than the mkdirs result because mkdirs returns false when the
		// directory already exists.
		if ( ! tempDir.isDirectory() ) {
			String sErrorMessage = "Failed to create temporary directory at: " + tempDir.getPath();
			Logger.getLogger().error( sErrorMessage );
			throw new IOException( sErrorMessage );
		} 
		if ( ! tempDir.canWrite() ) {
			String sErrorMessage = "Temporary directory is not writable at: " + tempDir.getPath();
			Logger.getLogger().error( sErrorMessage );
			throw new IOException( sErrorMessage );
		}
		return tempDir;
	}

	/**
	 * Creates a temporary file by means of {@link File#createTempFile(String, String, File)} 
	 * in the service's temporary directory (see {@link #getTempDir(IParasoftServiceContext)}).
	 * 
	 *
	 * @param context The context of the service.
	 * @param sFilePrefix The prefix string to be used in generating the file's name; padded to at least three characters
	 * @return Returns an abstract pathname naming a temp file, which is created by {@link File#createTempFile(String, String, File)}
	 * @throws IOException
	 */

	public static File createTempFile( IParasoftServiceContext context, String sFilePrefix ) throws IOException {
		return createTempFile( context, sFilePrefix, null );
	}
	
	/**
	 * Creates a temporary file by means of {@link File#createTempFile(String, String, File)} 
	 * in the service's temporary directory (see {@link #getTempDir(IParasoftServiceContext)}).
	 * 
	 *
	 * @param context The context of the service.
	 * @param sFilePrefix The prefix string to be used in generating the file's name; padded to at least three characters
	 * @param suffix String of file extension to be used to construct the file
	 * @return Returns an abstract pathname naming a temp file, which is created by {@link File#createTempFile(String, String, File)}
	 * @throws IOException
	 */

	public static File createTempFile( IParasoftServiceContext context, String sFilePrefix, String suffix ) throws IOException {
		File tempDir = getTempDir( context );
		sFilePrefix = getValidTmpPrefix( sFilePrefix );
		return File.createTempFile( sFilePrefix, suffix, tempDir );
	}

	/**
	 * Creates a temporary file by means of {@link File#createTempFile(String, String, File)} 
	 * in the service's temporary directory (see {@link #getTempDir(IParasoftServiceContext)})
	 * and marks this file for deletion on exit
	 *
	 * @param context The context of the service.
	 * @param sFilePrefix The prefix string to be used in generating the file's name; padded to at least three characters
	 * @param suffix String of file extension to be used to construct the file
	 * @return Returns an abstract pathname naming a temp file, which is created by {@link File#createTempFile(String, String, File)}
	 * @throws IOException
	 */
	public static File createTempFileDeletedOnExit( IParasoftServiceContext context, String sFilePrefix, String suffix ) throws IOException {
		File tempDir = getTempDir( context );
		sFilePrefix = getValidTmpPrefix( sFilePrefix );
	  File tmp = File.createTempFile( sFilePrefix, suffix, tempDir );
	  // Deletion happens only when the JVM exits normally.
	  tmp.deleteOnExit();
	  return tmp;	
	}

	/**
	 * Creates a uniquely named directory in the service's temporary directory
	 * (see {@link #getTempDir(IParasoftServiceContext)}).
	 * 
	 * @param context The context of the service.
	 * @param sPrefix directory name prefix
	 * @return created temporary directory
	 * @throws IOException
	 */
	public static File createUniqueTempDir( IParasoftServiceContext context, String sPrefix ) throws IOException {
		return createUniqueTempDir( context, sPrefix, null );
	}
	
	/**
	 * Creates a uniquely named directory in the service's temporary directory
	 * (see {@link #getTempDir(IParasoftServiceContext)}).
	 * 
	 * @param context The context of the service.
	 * @param sPrefix directory name prefix
	 * @param sRelativePath subpath which will be added to tempdir
	 * @return created temporary directory
	 * @throws IOException
	 */
	public static File createUniqueTempDir( IParasoftServiceContext context, String sPrefix, String sRelativePath ) throws IOException {
		StringBuffer sbPath = new StringBuffer();
		final File tempDir = getTempDir( context );
		sbPath.append( tempDir.getPath() );
		if( sRelativePath != null ) {
			sbPath.append( File.separator ).append( sRelativePath );
		}
		// sRelativePath is appended as given, after the platform separator.
		String path = PathUtil.makeUniqueFilePath( sbPath.toString(), sPrefix, null );
		return UIO.mkdirs( path );
	}

	/**
	 * Gets the absolute path of the service's temporary directory
	 * (see {@link #getTempDir(IParasoftServiceContext)}).
	 * @param context The context of the service.
	 * @return path to temp directory
	 * @throws IOException
	 */
	public static String getTmpDirPath( IParasoftServiceContext context ) throws IOException {
		File tempDir = getTempDir( context );
		return tempDir.getAbsolutePath();
	}
	
	/**
	 * This method makes equivalent to {@link File#createTempFile(String, String)} 
	 * except that the returned value is guaranteed to be either {@link File} with
	 * given <code>sPrefix</code> and <code>suffix</code> or other file, which can 
	 * be read and written. <br>
	 * This is an alternative form of {@link File#createTempFile(String, String)} 
	 * to give alternative as mostly equivalent when does not throw 
	 * {@link IOException} only when cannot give any file.
	 * 
	 * @param context The context of the service.
	 * @param sPrefix The prefix string to be used in generating the file's name
	 * @param sSuffix String of file extension to be used to construct the file
	 * @return Returns an abstract pathname naming a temp file
	 * @throws IOException
	 */
	public static File createPseudoTempFile( IParasoftServiceContext context, String sPrefix, String sSuffix ) throws IOException {
		final File tmpDir = getTempDir( context ); // Get temp directory, where tmp file is to be created
		// Uses the fixed name prefix+suffix, replacing any existing file. It falls back to a
		// randomly named temp file if deletion is denied or the file cannot be written.
		File tmp = new File( tmpDir, sPrefix + sSuffix );
		if( tmp.exists() ) {
			try {
				if( ! tmp.delete() ) {
					return createTempFile( context, sPrefix, sSuffix );
				}
			} catch( SecurityException se ) {
				return createTempFile( context, sPrefix, sSuffix );
			}
		}
		tmp.createNewFile();
		
		if( ! tmp.canWrite() ) {
			tmp = createTempFile( context, sPrefix, sSuffix );
		}
		return tmp;
	}
	
	/**
	 * Gets the last extension of given file.
	 */
	public static String getExtension( File file ){
		if( file != null ){
			return getExtension( file.getName() );
		}
		return null;
	}

	/**
	 * Gets name of given file without last extension.
	 */
	public static String getNoExtensionName( File file ){
		if( file != null ){
			return getNoExtensionName( file.getName() );
		}
		return null;
	}

	/**
	 * Performs a recursive delete on the given file.
	 */
	public static void recursiveDelete( File root ) {
		if ( ! root.exists() ) {
			// Terminate the recursion here.
		} else {
			// Children are deleted first because a directory can only be deleted once it is empty.
			// Failed deletes are not reported.
			if ( root.isDirectory() ) {
				// Recursive case.
				File[] listing = root.listFiles();
				for ( int i = 0, length = listing != null ? listing.length : 0; i < length; ++i ) {
					recursiveDelete( listing[i] );
				}
			}
			root.delete();
		}
	}
	/**
	 * Gets files contained in directory which match specified array of extensions.
	 * @param dir directory in which files are
	 * @param asExt all matching extensions
	 * @param iDepth max subdirs depth (0 - current dir only)
	 * @notice if iDepth < 0 then subdirs are nested to infinity
	 * @see File#listFiles(FileFilter)
	 */
	public static File[] listFilesByExt( File dir, final String[] asExt, int iDepth ){
		return listFilesByExt(dir, asExt, iDepth, false);
	}
	
	public static File[] listFilesByExt( File dir, final String[] asExt, int iDepth, 
					final boolean bAcceptLongerExt ){
		// Subdirectories are collected by the filter while it lists the directory. A depth of 0
		// collects none.
		final Collection<File> subdirs = iDepth != 0 ? new ArrayList<File>() : null;
		File[] aFiles = dir.listFiles( new FileFilter() {
			public boolean accept(File file) {
				if( file.isDirectory() ){
					if( subdirs != null ){
						subdirs.add( file );
					}
					return false;
				} else 	{
					if(asExt == null){
						return true;
					}
					if(bAcceptLongerExt){
						return UString.containsAsSubstring(asExt,getExtension( file ));
					} else {
						return UString.equals(asExt,getExtension( file ));
					}
				}
		}});

		if( aFiles == null || subdirs == null || subdirs.size() == 0 ){
			return aFiles;
		}
		Collection<File> files = new ArrayList<File>();
		// scan subdirectories
		Iterator<File> it = subdirs.iterator();
		// A negative depth stays negative, so the scan has no limit. A positive depth counts down
		// to 0.
		int depth = iDepth > 0 ? iDepth-1 : iDepth;
		while( it.hasNext() ){
			File[] aSubdirFiles = listFilesByExt( it.next(), asExt, depth, bAcceptLongerExt );
			if( aSubdirFiles != null ){
				files.addAll( Arrays.asList( aSubdirFiles ) );
			}
		}
		// append directory's files
		files.addAll( Arrays.asList( aFiles ) );
		// Files from subdirectories come first, then this directory's own files. When the
		// directory cannot be listed, null is returned.
		return files.toArray( new File[ files.size() ] );
	}
	
	/**
	 * Gets files contained in directory which match specified file's name (without extension).
	 * @param dir directory in which files are
	 * @see File#listFiles(FileFilter)
	 */
	public static File[] listFilesByName( File dir, final String sName ){
		return dir.listFiles( new FileFilter() {
			public boolean accept(File child) {
				if( !child.isFile() ){
					return false;
				}
				String sChildName = FileUtil.getNoExtensionName( child );
				// Compares against the name without its last extension, so "a.b.c" matches "a.b".
				return sChildName.equals( sName );
		}});
	}

	/**
	 *  @return true if <code>parent</code> is an equal-to or ancestor of <code>checked</code>. 
	 */
	public static boolean isParentOrSelf( File parent, File checked ){
		if( parent == null ) return false;
		// Equality is checked first, so a plain file counts as its own parent here, even though
		// isParent rejects it.
		if( parent.equals( checked ) )
			return true;
		return isParent( parent, checked );
	}
	
	/**
	 * @param parent any directory to check
	 * @param potentialChild any object (file or directory) to check
	 * @return true if <code>parent</code> is one of ancestors of specified <code>child</code>
	 */
	public static boolean isParent( File parent, File potentialChild ){
		File p = null;
		
		if( parent == null ) return false;
		
		if( potentialChild == null ) return false;
		// The parent must exist as a directory. Otherwise the result is false even when the paths
		// match.
		if( ! parent.isDirectory() ) 
			return false;
		
		File child = potentialChild;
		// Walks getParentFile() on the path text only, so a relative child is never matched
		// against an absolute parent.
		while( (p = child.getParentFile()) != null ){
			if( parent.equals( p ) ) 
				return true;
			child = p;
		}
		return false;
	}

	/**
	 * Gets name of given file up to the last '.' occurence.
	 */
	public static String getNoExtensionName( String sFileName ){
		if( sFileName != null ){
			final int iLastDotIndex = sFileName.lastIndexOf( "." );
			// A leading dot or a trailing dot is not treated as an extension separator. ".profile"
			// and "a." come back unchanged, and "a.tar.gz" gives "a.tar".
			if( iLastDotIndex > 0 && iLastDotIndex < sFileName.length()-1 ){
				return sFileName.substring( 0, iLastDotIndex );
			}
		}
		return sFileName;
	}
	
	/**
	 * Gets the part of given file name after the last '.' occurence.
	 */
	public static String getExtension( String sFileName ){
		if( sFileName != null ){
			final int i = sFileName.lastIndexOf( '.' );
			// Returns null for ".profile" and for "a.", and "gz" for "a.tar.gz".
			if( i > 0 && i < sFileName.length()-1 ){
				return sFileName.substring( i + 1 );
			}
		}
		return null;
	}
	
	/**
	 * Same as <code>File.getCanonicalPath()</code> yet never throws an exception. 
	 * In such case, the non-canonical absolute path is returned.
	 * @param file the file which path is requested
	 * @return the path of the file as returned by <code>File.getCanonicalFile()</code>
	 */
	public static String getCanonicalPath( File file )
	{
		try {
			return file.getCanonicalPath();
		}
		catch ( IOException e ) {
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * Same as <code>File.getCanonicalFile()</code> yet never throws an exception. 
	 * In such case, the non-canonical absolute path is returned.
	 * @param file the file which path is requested
	 * @return the value as returned by <code>File.getCanonicalFile()</code>
	 */
	public static File getCanonicalFile( File file )
	{
		try {
			return file.getCanonicalFile();
		}
		catch ( IOException e ) {
		}
		return file.getAbsoluteFile();
	}

	/**
	 * Normalizes file.
	 * As for Unix system, it converts file to canonical one, 
	 * otherwise for Windows OS it does nothing
	 * @return normalized file
	 */
	public static File normalizeFile( File file ) {
		// On Windows the file is returned as given, not even made absolute, unlike
		// getNormalizedPath.
		if( ! USystem.isWindowsOS() ) {
			return getCanonicalFile( file ); 
		}
		return file;
	}
	
	/**
	 * Normalizes specified file path. 
	 * As for Unix system, it gives the canonical path, 
	 * otherwise for Windows OS it gives the absolute path
	 * @return normalized file's path
	 */
	public static String getNormalizedPath( File file ) {
		return USystem.isWindowsOS() ? file.getAbsolutePath() : getCanonicalPath( file );
	}
		
	/**
	 * Safely copies file. 
	 * It ensures that, there are no temporary file handles left after copy. 
	 * @param source file
	 * @param destination file
	 * @throws IOException
	 */
	public static void copyFile( File source, File destination ) throws IOException {
		// Compares paths with File.equals only. The same file reached through another path is
		// still copied.
		if( source.equals( destination ) ) {
			Logger.getLogger().warn( "Trying to copy file onto itself" );
			return;
		}
		
		FileInputStream in = null;
		FileOutputStream out = null;
		BufferedOutputStream bufferedOut = null;
		BufferedInputStream bufferedIn = null;
		try {
			in = new FileInputStream( source );
			bufferedIn = new BufferedInputStream( in, BUFFER_SIZE );
			out = new FileOutputStream( destination );
			bufferedOut = new BufferedOutputStream( out, BUFFER_SIZE );
			final byte[] aBuffer = new byte[BUFFER_SIZE];
			int numOfBytes = 0;
			while( (numOfBytes = bufferedIn.read(aBuffer)) != -1 ) {
				bufferedOut.write( aBuffer, 0, numOfBytes );
			}
			bufferedOut.flush();
		}
		finally {
			// The buffered wrappers are closed first so pending output is flushed. The raw streams
			// are then closed too, which also covers a wrapper that failed to construct.
			close( bufferedIn );
			close( bufferedOut );
			close( in );
			close( out );
		}
	}
	
	/**
	 * Safely copies files and directories.
	 * 
	 * @param sourceDir The source directory.
	 * @param destinationDir The destination directory.
	 * @throws IOException
	 */
	public static void recursiveCopy( File sourceDir, File destinationDir ) throws IOException {
		if( sourceDir.equals( destinationDir ) ) {
			Logger.getLogger().warn( "Trying to copy directory onto itself" );
			return;
		}
		
		// Copying a directory into its own subtree would recurse forever into the copies it
		// creates.
		if (overlaps(sourceDir.getAbsolutePath(), destinationDir.getAbsolutePath())) {
			throw new IOException("Cannot copy from "+sourceDir.getAbsolutePath()+" to: "+destinationDir.getAbsolutePath());
		}
		
		UIO.mkdirs( destinationDir.getAbsolutePath() );
		// list() gives null for a source that cannot be listed. The destination directory is still
		// created and left empty.
		final String[] asChildren = sourceDir.list();
		File srcChild, destChild;
		for( int i = 0; asChildren != null && i < asChildren.length; i++ ) {
			srcChild = new File( sourceDir, asChildren[i] );
			destChild = new File( destinationDir, asChildren[i] );
			if( srcChild.isFile() ) {
				copyFile( srcChild, destChild );
			} else {
				// Any entry that is not a plain file is copied recursively as a directory.
				recursiveCopy( srcChild, destChild );
			}
		}
	}
	
	/**
	 * Returns whether file contains DOS line terminators. Line terminators are either 
	 * "\r\n" or "\n". Returns <code>false</code> only if the file has Unix line
	 * terminators exclusively.
	 * 
	 * @param file
	 *            The file to check the line terminators.
	 * @return Whether the file contains DOS line terminators.
	 */
	public static boolean hasDosLineTerminators( File file ) {
		// Results come from a shared cache keyed on the File. A file is scanned only when its
		// result is not already held there.
		initULTResultsCache();
		Object result = _fileHasULTResultsCache.getResultNoExceptions( new Object[] { file } );
		// Only a cached TRUE (Unix endings only) yields false. A file with no terminators (null),
		// only CR LF endings, or mixed endings yields true.
		return ! ( ( result instanceof Boolean ) && (Boolean)result );
	}
	
	/**
	 * Returns whether file contains DOS line terminators. Line terminators are either 
	 * "\r\n" or "\n". Returns <code>false</code> only if the file has Unix line
	 * terminators exclusively.
	 * 
	 * @param sPath
	 *            The path of the file to check the line terminators.
	 * @return Whether the file contains DOS line terminators.
	 */
	public static boolean hasDosLineTerminators( String sPath ) {
		return hasDosLineTerminators( new File( sPath ) );
	}

	/**
	 * Converts position in Unix encoding into position in Dos encoding.
	 * @param unixposition - position
	 * @param linenumber - current file line number
	 * @return converted position
	 */
	public static int convertPositionUnixToDos( int unixposition, int linenumber ) {
		// Adds one CR for each earlier line without reading the file. For example, position 10 on
		// line 3 becomes 12.
		return unixposition + linenumber - 1;
	}
	
	/**
	 * Converts position in current file's encoding into position in Unix encoding.
	 * @param file - any file
	 * @param position - position
	 * @param linenumber - current file line number
	 * @return converted position
	 */
	public static int convertPositionToUnix( File file, int position, int lineNumber ) {
		// Starting at line 1 counts every line before lineNumber. On an all-CR LF file, position
		// 50 on line 4 becomes 47.
		return convertPositionDelta( file, position, 1, lineNumber, true );
	}
	
	/**
	 * Converts position in Unix encoding into position in current file's encoding.
	 * @param file - any file
	 * @param position - position
	 * @param linenumber - current file line number
	 * @return converted position
	 */
	public static int convertPositionFromUnix( File file, int position, int lineNumber ) {
		return convertPositionDelta( file, position, 1, lineNumber, false );
	}

	/**
	 * Converts a position in the specified file from one encoding to another over the specified position range.
	 *
	 * @param file The file where the position is located.
	 * @param positionDelta The position where conversion should be started from.
	 * @param startLineNumber The number of line where conversion should begin.
	 * @param endLineNumber The number of line where conversion should end (exclusive).
	 * @param toUnix Whether the conversion should go from DOS to Unix.
	 * @return The converted position.
	 */
	public static int convertPositionDelta( File file, int positionDelta, int startLineNumber, int endLineNumber, boolean toUnix ) {
		// Each CR LF line in the range [startLineNumber, endLineNumber) shifts the position by
		// one. For example, with all-CR LF endings, position 100 from line 1 to 5 becomes 96
		// toward Unix and 104 from Unix.
		initULTResultsCache();
		Object result = _fileHasULTResultsCache.getResultNoExceptions( new Object[] { file } );
		if( result instanceof Boolean ) {
			if( !(Boolean)result ) {
				if( toUnix ) {
					return positionDelta - endLineNumber + startLineNumber;
				}
				else {
					return positionDelta + endLineNumber - startLineNumber;
				}
			}
		}
		else if( result instanceof BitSet ) {
			BitSet bitSet = (BitSet)result;
			int currentPositionDelta = positionDelta;
			// Bit index i is line i+1, so lines start..end-1 map to indices start-1..end-2.
			for( int i = startLineNumber - 1; i < endLineNumber - 1; i++ ) {
				if( bitSet.get( i ) == false ) {
					if( toUnix ) {
						currentPositionDelta--;
					}
					else {
						currentPositionDelta++;
					}
				}
			}
			return currentPositionDelta;
		}
		// Unix-only files (TRUE) and files with no terminators (null) keep the position unchanged.
		return positionDelta;
	}
	
	/**
	 * Returns whether or not the second path overlaps with first one.
	 * @param path1 first path
	 * @param path2 second path
	 * @return whether or not the second path overlaps with first one
	 */
	public static boolean overlaps( String path1, String path2 ) {
		// True only when path2 has more components than path1 and starts with all of them. For
		// example, /a/b and /a/b/c overlap, but equal paths do not.
		String[] asPath1 = PathUtil.splitPath( path1 );
		String[] asPath2 = PathUtil.splitPath( path2 );
		
		if (asPath2.length <= asPath1.length)
			return false;
		
		boolean bIgnoreCase = PathUtil.caseInsensitiveFileSystem();
		boolean bOverlaps = true;
		for ( int i = 0; i < asPath1.length; i++ ) {
			if( bIgnoreCase ) {
				bOverlaps = asPath1[i].equalsIgnoreCase( asPath2[i] );
			}
			else {
				bOverlaps = asPath1[i].equals( asPath2[i] );
			}
			if ( !bOverlaps ) {
				break;
			}
		}
		return bOverlaps;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single shared cache.
	 */
	private static synchronized void initULTResultsCache() {
		if ( _fileHasULTResultsCache == null ) {
			_fileHasULTResultsCache = new FileHasULTResultsCache();
		}
	} 
	
	private static class FileHasULTResultsCache extends FileResultsCache {
		FileHasULTResultsCache() {
			super( CACHE_SIZE );
		}
		/** 
		 * It scans from beggining of file and returns an accurate positions of unix and windows 
		 * line encoding. After first "mix" position of line feed, returned object is
		 * a BitSet instance where:
		 * 	- each non-dirty line has TRUE bit value
		 * 	- each dirty line has FALSE bit value  
		 *  - sets boolean value TRUE if file has only unix encoded lines
		 *	- sets boolean value FALSE if file has only windows encoded lines
		 *  - returns null if file has no line terminators
		 */
		@Override
		public final Object computeResult( Object[] args ) {
			// Scans the raw bytes and classifies each line ending. The result is null when the
			// file has no terminators, TRUE when every terminator is a Unix one, FALSE when every
			// one is CR LF, and a BitSet when both kinds occur. Bit i stands for line i+1 and is
			// set when that line ends without CR LF.
			DataInputStream dis = null;
			try {
				final int length = FILE_READ_BUFFER_LENGTH;
				final byte[] aBuffer = new byte[length];
				/** length of buffer containing current loaded bytes */
				int readBytes = 0;
				/** actual idx in buffer to iterate over */
				int i = 0;
				/** current byte */
				byte byteValue = 0;
				/** current index idx in buffer to write new loaded bytes */
				int offset = 0;
				boolean isPrevCR = false;
				boolean isLF = false;
				boolean isCurUnix = false;
				boolean allDos = true; 
				boolean allUnix = true;
				BitSet bitSet = null;
				/** number of recently counted line */
				int line = 0;
				dis = new DataInputStream( new FileInputStream( (File)args[0] ) );
				// Pretends the previous read filled the buffer so the loop runs at least once. The
				// loop ends after the first read that returns fewer than 512 bytes, including -1
				// at end of file.
				readBytes = length; // just simulate that buffer is full 
				while( true ){
					if( readBytes != length ) {
						break;
					}

					readBytes = dis.read( aBuffer, offset, length );

					for( i = 0; i < readBytes; i++ ) {
						byteValue = aBuffer[i];
						isLF = byteValue == '\n'; 
						// A terminator counts as DOS only when it is an LF right after a CR. A
						// lone LF, or a lone CR followed by any other byte, counts as Unix.
						isCurUnix = !isLF || !isPrevCR; 
						// A CR LF pair is counted once, at its LF. The CR only marks isPrevCR, so
						// each line ending advances the line counter exactly once.
						if( isLF || isPrevCR ){
							// check whether change to DOS or UNIX
							if( bitSet == null ){
								if( !isCurUnix ){
									if( allUnix ){
										allUnix = false;
										// check whether has both values
										if( !allDos ){
											// The first CR LF after a run of Unix lines starts the
											// BitSet with every earlier line marked as Unix.
											bitSet = new BitSet( line+1 );
											// set TRUE values to previous lines
											for( int j=0; j < line; j++ ){
												bitSet.set( j );
											}
										}
									}
								} else 
								if( allDos ) {
									allDos = false;
									// check whether has both values
									if( !allUnix ){
										// The first Unix ending after a run of CR LF lines leaves
										// every earlier bit clear, which marks those lines as CR
										// LF.
										bitSet = new BitSet( line+1 );
									}
								}
							}

							// add to 'clean' lines collection
							if( bitSet != null && isCurUnix ){
								// Only Unix-ended lines get a bit. Lines left clear, including any
								// index past the last recorded one, read as CR LF.
								bitSet.set( line );
							}

							line++; // increase line
						}
						// isPrevCR is declared outside the read loop, so a CR LF pair split across
						// two buffer fills is still seen as one pair.
						isPrevCR = byteValue == '\r';
					}
				}
				// returns Boolean value TRUE if file has only unix characters - default
				if( allUnix ) {
					// no line terminators found
					if( allDos ){
						return null;
					} else {
						return Boolean.TRUE;
					}
				} else
				if( allDos ) {
					return Boolean.FALSE;
				} else {
					// return BitSet object if has both true and false encoding of end line characters
					return bitSet;
				}
			} catch( IOException ioe ) {
				Logger.getLogger().warn( ioe );
				// A read failure is cached as Unix-only, so such a file reports no DOS terminators
				// and its positions are not shifted.
				return Boolean.TRUE; // default to UNIX encoding
			} finally {
				IOUtils.close( dis );
			}
		}
		private static final int CACHE_SIZE = 1000;
	}
		
	/** 
	 * Cache object for methods hasDosLineTerminators() and convert*()
	 * @see #FileHasULTResultsCache
	 */
	private static AbstractResultsCache _fileHasULTResultsCache = null;

	/**
	 * Converts position in DOS encoding into position in Unix encoding.
	 * @param dosposition - position
	 * @param linenumber - current file line number
	 * @return converted position
	 */
	public static int convertPositionDosToUnix( int dosposition, int linenumber ) {
		// Inverse of convertPositionUnixToDos: DOS position 12 on line 3 gives 10.
		return dosposition - linenumber + 1;
	}
	
	/**
	 * Replaces the illegal file name characters in the specified name with the
	 * underscore character.
	 * 
	 * @param sName The name to be checked.
	 * @return A name where the illegal file name characters have been replaced with the
	 * underscore character.
	 */
	public static String replaceInvalidFileNameChars(String sName){
		return replaceInvalidFileNameChars( sName, '_' );
	}
	
	/**
	 * Replaces the illegal file name characters and additional characters in the specified name
	 * with the underscore character.
	 * 
	 * @param sName The name to be checked.
	 * @param sAdditionalInvalidChars additional illegal characters
	 * @return A name where the illegal file name characters have been replaced with the
	 * underscore character.
	 */
	public static String replaceInvalidFileNameChars(String sName, String sAdditionalInvalidChars){
		return replaceInvalidFileNameChars( sName, '_', sAdditionalInvalidChars );
	}

	/**
	 * Replaces the illegal file name characters in the specified name with the given
	 * character.
	 * 
	 * @param sName The name to be checked.
	 * @param replaceTo char to replace
	 * @return A name where the illegal file name characters have been replaced with the given
	 * character.
	 */
	public static String replaceInvalidFileNameChars(String sName,char replaceTo){
		return replaceInvalidFileNameChars( sName, replaceTo, null );
	}
	
	/**
	 * Replaces the illegal file name characters in the specified name with the given
	 * character.
	 * 
	 * @param sName The name to be checked.
	 * @param replaceTo char to replace
	 * @param sAdditionalInvalidChars additional characters, whhich should be replaced
	 * @return A name where the illegal file name characters have been replaced with the given
	 * character.
	 */
	public static String replaceInvalidFileNameChars(String sName, char replaceTo, String sAdditionalInvalidChars){
		// A null name gives an empty string and a warning trace.
		if( sName == null ){
			Logger.getLogger().warnTrace( "Trying to fix null name" );
			return "";
		}
		// replace all invalid characters
		for (int i = 0; i < ILLEGAL_FILE_CHARS.length; i++) {
			// Each illegal character is replaced, so "a:b/c" becomes "a_b_c".
			sName = sName.replace( ILLEGAL_FILE_CHARS[i],replaceTo );
		}
		// replace additional invalid characters
		if (sAdditionalInvalidChars != null) {
			final char[] aAdditionalInvalidChars = sAdditionalInvalidChars.toCharArray(); 
			for( int i = 0; i < aAdditionalInvalidChars.length; i++ ) {
				sName = sName.replace( aAdditionalInvalidChars[i],replaceTo );
			}
		}
		return sName;
	}
	
	/**
	 * Checks if the file name is proper. File name cannot has any characters which are
	 * unsupported by the file system. It doesn't matter here that how the specified path
	 * begins - directly from file root, or relatively to current directory.  
	 * 
	 * @param sName The file name.
	 * @return <code>true</code> if the file name is proper, otherwise <code>false</code>.
	 */
	public static boolean isProperFileName( String sName ) {
		// Empty or null names are not proper.
		if( sName == null ||  sName.length() == 0 ){
			return false;
		}
		boolean bResult = true;
		for( int i = 0; i < ILLEGAL_FILE_CHARS.length; i++ ) {
			if( sName.indexOf( ILLEGAL_FILE_CHARS[i] ) >= 0 ) {
				bResult = false;
				break;
			}
		}
		return bResult;
	}
	
	/**
	 * Checks if the file path is proper. File path cannot has any characters which are
	 * unsupported by the file system. Backslashes and slashes characters depends on file system. 
	 * Windows separates path elements with backslashes and Unix system uses slashes.
	 *   
	 * @param sPath The file path.
	 * @return <code>true</code> if the file path is proper, otherwise <code>false</code>.
	 */
	public static boolean isProperFilePath( String sPath ) {
		if( sPath == null ||  sPath.length() == 0 ){
			return false;
		}
		boolean bResult = true;
		// Slashes, backslashes and ':' are allowed here so that full paths like C:\x pass. Only
		// wildcard, quote and redirect characters are rejected.
		for( int i = 0; i < ILLEGAL_FILE_PATH_CHARS.length; i++ ) {
			if( sPath.indexOf( ILLEGAL_FILE_PATH_CHARS[i] ) >= 0 ) {
				bResult = false;
				break;
			}
		}
		return bResult;
	}
	
	/**
	 * Scan given file and process obtained line. Can not process the line after the 
	 * last end-line character.   
	 * @param file source file
	 * @param lineProcessor callback object 
	 * @throws IOException
	 */
	public static void scanFile( File file, ILineProcessor lineProcessor ) throws IOException {
		scanFile( file, lineProcessor, false );
	}
	
	/**
	 * Scan given file using given char set encoding and process
	 * obtained line. Can not process the line after the last
	 * end-line character.
	 * 
	 * @param file
	 *            source file
	 * @param charsetName
	 *            The name of a supported character set or null if the system
	 *            default should be used.
	 * @param lineProcessor
	 *            callback object
	 * @throws IOException
	 */
	public static void scanFile( File file, String charsetName, ILineProcessor lineProcessor ) throws IOException {
		scanFile( file, charsetName, lineProcessor, false );
	}
	
	/**
	 * Scan given file and process obtained lines - optionally processes 
	 * <code>null</code> line as a end-of-file marker -> processing a next 
	 * line after the last end-line character is available.
	 * @param file source file
	 * @param lineProcessor callback object
	 * @param bProcessEndOfFile if set to <code>true</code> then an end-of-file 
	 * 		also is processed as a 'virtual' line by calling 
	 * 		<code>ILineProcessor.processLine( null )</code>.
	 * @throws IOException
	 */
	public static void scanFile( File file, ILineProcessor lineProcessor, boolean bProcessEndOfFile ) throws IOException {
		scanFile(file, null, lineProcessor, bProcessEndOfFile);
	}
	
	/**
	 * Scan given file using given char set encoding and process 
	 * obtained lines - optionally processes <code>null</code> line 
	 * as a end-of-file marker -> processing a next line after the 
	 * last end-line character is available.
	 * 
	 * @param file
	 *            source file
	 * @param charsetName
	 *            The name of a supported character set or null if the system
	 *            default should be used.
	 * @param lineProcessor
	 *            callback object
	 * @param bProcessEndOfFile
	 *            if set to <code>true</code> then an end-of-file also is
	 *            processed as a 'virtual' line by calling
	 *            <code>ILineProcessor.processLine( null )</code>.
	 * @throws IOException
	 */
	public static void scanFile( File file, String charsetName, ILineProcessor lineProcessor, boolean bProcessEndOfFile)
			throws IOException {
		if( lineProcessor == null ) 
			throw new IOException( "Line processor is null - aborting." );
		
		FileInputStream fileStream = null;
		Reader inputReader = null;
		try{
			// With no charset, FileReader reads in the platform default encoding.
			if (charsetName != null) {
				fileStream = new FileInputStream(file);
				inputReader = new InputStreamReader(fileStream, charsetName);
			} else {
				inputReader = new FileReader( file );
			}
			BufferedReader reader = new BufferedReader( inputReader );
			String sLine = reader.readLine();
			while( sLine != null ) {
				// The loop stops at the first false, but the end-of-file call below is still made.
				if( ! lineProcessor.processLine( sLine ) ) {
					// terminate process - the caller requested breakup
					sLine = null;
				} else {
					sLine = reader.readLine();
				}
			}
			if( bProcessEndOfFile ){
				lineProcessor.processLine( null );
			}
		}finally{
			UIO.close( inputReader );
			// The raw stream is closed separately because the InputStreamReader constructor can
			// throw on an unknown charset after the stream has been opened.
			UIO.close( fileStream );
		}
	}
	/**
	 * Reads whole file to the vector. Each line is added with terminating character discarded.
	 * @param file - input file
	 * @param lines - vector of Line objects
	 * @throws IOException
	 */
	public static void readFile( File file, List<String> lines ) throws IOException {
		final BufferedReader reader = new BufferedReader( new FileReader( file ) );
		try {
			String sLine = reader.readLine();
			while( sLine != null ) {
				lines.add( sLine );
				sLine = reader.readLine();
			}
		} 
		finally {
			IOUtils.close( reader );
		}
	}
	
	/**
	 * Writes whole file from the vector. Each line is added with terminating newline character.
	 * @param file - output file
	 * @param lines - vector of objects to put
	 * @throws IOException
	 */
	public static void writeFile( File file, List<?> lines ) throws IOException {
		final PrintWriter writer = new PrintWriter( new FileWriter( file ) );
		try {
			for ( Iterator<?> it = lines.iterator(); it.hasNext(); ) {
				// println writes each element's string form, with null printed as "null", followed
				// by the platform separator.
				writer.println( it.next() );
			}
			if( writer.checkError() ) {
				throw new IOException( "Failed to write file: " + file.getPath() );
			}
		}
		finally {
			IOUtils.close( writer );
		}
	}
	
	/**
	 * Read and return the entire contents of the given file including line
	 * breaks and returns it as a single string.
	 */
	public static String readFile( File file )	throws IOException {
		String sContentFile = "";
		// A null file gives an empty string and a warning instead of an exception.
		if(file == null){
			Logger.getLogger().warn("Cannot read contents of null file");
			return sContentFile;
		}
		BufferedReader reader = null;
		try{
	    reader = new BufferedReader( new FileReader( file ) );
	    sContentFile = readFile( reader );
		}finally{
			IOUtils.close(reader);	
		}
	    return sContentFile;
	}
	
	
	/**
	 * Read and return the entire contents of the given file including
	 * line breaks and returns it as a single string. Encoded with charset
	 * the specified in the sEncoding parameter
	 * @param file
	 * @param sEncoding
	 * @return
	 * @throws IOException
	 */
	public static String readFile( File file, String sEncoding )	throws IOException {
    FileInputStream fileStream = null;
    InputStreamReader streamReader = null;
	  BufferedReader reader = null;
	  String sContentFile = "";
	  try{ 
	  	fileStream = new FileInputStream(file);      
	  	streamReader = new InputStreamReader(fileStream, sEncoding);
	    reader = new BufferedReader( streamReader );
	    sContentFile = readFile( reader );
	  }finally{
	    IOUtils.close( fileStream );
    }
    return sContentFile;
	}
	/**
	 * Read and returns the entire contents of the file opened on passed reader,
	 * including line breaks.
	 */
	public static String readFile( BufferedReader reader) throws IOException{
		final StringBuffer buffer = new StringBuffer();
		final char[] aBuffer = new char[1024];
    int len = reader.read( aBuffer, 0, aBuffer.length );
    // read returns -1 at end of data. The reader is left open for the caller.
    while( len > 0 ) {
      buffer.append( String.valueOf( aBuffer, 0, len ) );
      len = reader.read( aBuffer, 0, aBuffer.length );
    }
    return buffer.toString();
	}
	
	public static boolean modifyFile( File file, ILineModifier modifier ) throws IOException {
		return modifyFile( file, modifier, false );
	}
	
	/**
	 * <p>
	 *	Modifies the contents of the file. <br>
	 *  It reads lines from the file, and modifies the contents by means of the specified ILineModifier
	 *  and then writes the modified contents of the file itself.<br>
	 * </p>
	 * @param file the file to modify
	 * @param modifier instance ILineModifier
	 * @param bModifyEndOfFile whether the end-of-file is also passed to the modifier as a <code>null</code> line
	 * @return <code>true</code> indication that the file has been modified; <code>false</code>
	 *         otherwise.
	 * @throws IOException
	 */
	public static boolean modifyFile( File file, ILineModifier modifier, boolean bModifyEndOfFile ) throws IOException {
		if ((file == null) ||
		    (file.exists() == false) ||
		    file.isDirectory()) {
		  throw new IOException("invalid file");
		}
		if ((file.canRead() == false) || (file.canWrite() == false)) {
		  throw new IOException("invalid access");
		}
		if( modifier == null ) 
			throw new IOException( "Line modifier is null - aborting." );

		// Pads short names because File.createTempFile rejects prefixes shorter than three
		// characters. This temp file goes to the system temp directory, not the service one.
		String sFilePrefix = getValidTmpPrefix( file.getName() );
		File tempFile = File.createTempFile( sFilePrefix, TEXT_FILE_EXTENSION );			
		BufferedWriter writer = new BufferedWriter( new FileWriter( tempFile ) );
		boolean bModified = false;
		try {
			LineDumper dumper = new LineDumper( writer, modifier );
			scanFile( file, dumper, bModifyEndOfFile );
			writer.close();
			// Reached only when the whole scan succeeded. If the scan or the modifier throws, the
			// finally block deletes the temp file, leaves the original untouched and lets the
			// exception propagate.
			bModified = true;
		}finally{
			// The writer must be closed before the rename so all buffered output is in the temp
			// file.
			close( writer );
    	// The temp file takes the original's name over the original, which is not deleted first, so
    	// a rename and copy fallback that both fail leave it at its path. The return value reports
    	// whether that rename, or its copy fallback, succeeded.
    	if( bModified ) {
        bModified = renameTo( tempFile, file );
      } else {
      	deleteFile( tempFile );
      }
		}
		return bModified;
	}
	
	/**
	 * Gets absolute path of all passed files.
	 */
	public static String[] toAbsolutePaths( File[] aFiles ){
		String[] asResult = new String[ aFiles.length ];
		for( int i=0; i < aFiles.length; i++ ){
			asResult[ i ] = aFiles[i].getAbsolutePath();
		}
		return asResult;
	}

	/**
	 * Safely close of the given InputStream and handle IOException.
	 * @param is The InputStream to be closed.
	 */
	private static void close( InputStream is ) {
		if (is == null) {
			return;
		}
		try {
			is.close();
		} catch( IOException e ){
			// ignore this; nothing you can do other than log.
		}
	}
	
	/**
	 * Safely close of the given Writer and handle IOException.
	 * @param writer The Writer to be closed.
	 */
	private static void close( Writer writer ) {
		if (writer == null) {
			return;
		}
		try{
			writer.close();
		}catch( IOException exc ){
			// Close failures on writers are logged. Those on input streams are dropped.
			Logger.getLogger().error( exc );
		}
	}

	/**
	 * Safely closes flushes and closes an output stream.
	 * @param os The OutputStream to close.
	 */
	private static void close( OutputStream os ) {
		if (os == null) {
			return;
		}
		try {
			// Flush errors are ignored so close is still attempted.
			os.flush(); // prepare @ flush.
		} catch( IOException e ) {
			// ignore
		}
		try {
			os.close(); // close to be sure.
		} catch( IOException e ) {
			// ignore
		}	
	}
	
	/**
	 * Deletes the given file if it is not <code>null</code>.
	 * @param file The file to delete.
	 * @return true if the file has been deleted
	 */
	private static boolean deleteFile( File file ) {
		boolean deleted = false;
		if( file != null ) {
			deleted = file.delete();
		}
		return deleted;
	}
	
	/**
	 * This method is meant to replace <code>File.renameTo</code> for 
	 * folders, at least partly.  That is, files should be renamed
	 * with the standard Java method, but folders will become merged.
	 * For any duplicate file entries in folders, they will be merged
	 * and then the existing file(s) are overwritten. 
	 *      
	 * @param src	source folder
	 * @param dst	destination folder
	 * @return 		true if successful
	 */
	private static boolean renameTo( File src, File dst ) {
		boolean bResult = false;	
		if ( src.isDirectory() ) {	
			// Files inside are moved one by one, and the result is true only if every move
			// succeeds. The source directory is removed afterwards.
			if ( dst.mkdirs() ) {
				bResult = true;	
				final File[] files = src.listFiles();
				if (files !=null ) {
					for (int i=0; i < files.length; i++)
						bResult &= renameTo( files[i], new File( dst, files[i].getName() ) );
				}
				deleteFile( src );
			}
		} else {
			bResult=rename(src.getPath(), dst.getPath(), false);
		}
		return bResult;
	}
	
  /**
   * It renames existing old file into new file. If renaming fails, the file is copied
   * and the source file deleted.
   */
  private static boolean rename( String fromPath, String toPath, boolean removeTarget ){
  	// Empty or null paths give false without touching the disk.
  	if(UString.isEmptyString( fromPath ) ||
  	   UString.isEmptyString( toPath ) ){
  	  return false;
  	}
  	if( removeTarget ) {
  	  File targetFile = new File( toPath );
      deleteFile( targetFile );
    }
    File fromFile = new File( fromPath );
    File toFile = new File( toPath );
    if( fromFile.renameTo( toFile ) ) {
      return true;    
    } else {
      // When renameTo fails, for example across filesystems, the file is copied and the source
      // removed. A failed delete of the source still counts as success.
      try {
  	    copyFile( fromFile, toFile );
        fromFile.delete();
        return true;
      } catch( IOException exc ) {
      	// nothing
       }
    } 
    return false;
  }
  
	/**
	 * Gets files which are present in the array after changes but not in the array before changes.
	 * @param aFilesBefore array of files before changes
	 * @param aFilesAfter array of files after changes
	 * @return array of added files
	 */
	public static File[] getFilesAdded( File[] aFilesBefore, File[] aFilesAfter ) {
		List<File> list = new ArrayList<File>();
		// If either array is null, the result is an empty array. Null entries in the after array
		// are skipped.
		if( aFilesBefore != null && aFilesAfter != null ) {
			File file = null;
			for( int i = 0; i < aFilesAfter.length; i++ ) {
				file = aFilesAfter[i];
				if( file != null && !containFile( aFilesBefore, file ) ) {
					list.add( file );
				}
			}
		}
		return list.toArray( new File[ list.size() ] );
	}
	
	/**
	 * Check if file exist in array of files.
	 * @param aFiles array of files
	 * @param file file to check
	 * @return true, if file exists in specified array.
	 */
	public static boolean containFile( File[] aFiles, File file ) {
		if( aFiles != null && file != null ) {
			for( int i = 0; i < aFiles.length; i++ ) {
				// Matches with File.equals, that is, by path text and not by the file on disk.
				if( file.equals( aFiles[i] ) ) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	/** 
	 * Gives the topmost ancestor of the given file by following
	 * <code>File.getParentFile()</code> as long as possible.
	 *  
	 * @param file source file
	 * @return A file which is pointing to the root. On Unix systems this
	 *         is just {@link File}( "/" ) for absolute files.
	 */
	public static File getRoot( File file ) {
		if( file == null ) 
			return null;
		// Works on the path text. A relative "a/b" gives "a", not a filesystem root.
		File root = file.getParentFile();
		while( root != null ) {
			file = root;
			root = file.getParentFile();
		}
		return file;
	}
	
	/**
	 * Checks if directory if empty, that is does not have any files and other directories.
	 * @param directory directory top check
	 * @return true, if directory is empty
	 */
	public static boolean isEmpty( File directory ) {
		if( directory.list().length == 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Makes sure that the prefix has at least 3 characters to avoid {@link  IllegalArgumentException}
	 */
	private static String getValidTmpPrefix( String sPrefix ) {
		// File.createTempFile rejects prefixes under three characters, so "a" becomes "a00". A
		// null prefix is not accepted.
		while(sPrefix.length() < 3) {
			sPrefix += '0';
		}
		
		return sPrefix;
	}
		
	/**
	 * Constant for recognizing system line separator.
	 */
	static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
	
	/** Characters not allowed in file names */
	private static final char[] ILLEGAL_FILE_CHARS = {'\\','/',':','*','?','"','<','>','|'};
	/** Characters not allowed in file's paths */
	private static final char[] ILLEGAL_FILE_PATH_CHARS = {'*','?','"','<','>','|'};
	
  public static final File[] EMPTY_FILE_ARRAY = new File[ 0 ];
  public static final String TEXT_FILE_EXTENSION = ".txt";
  /** name of temp directory variable */
  public static final String TMPDIR_PROP_NAME = "java.io.tmpdir";
	private static final String MD5_ALGORITHM = "MD5";	 
	/**
	 * Used both as the stream buffer size and as the copy chunk size in copyFile.
	 */
	private static final int BUFFER_SIZE = 32768;
	private static final int FILE_READ_BUFFER_LENGTH = 512;

	/**
	 * Writes each modified line to the writer. It ends every line with the platform separator, so
	 * the rewritten file uses that separator throughout and its last line always ends with one.
	 */
	private static class LineDumper implements ILineProcessor {
		LineDumper( BufferedWriter writer, ILineModifier modifier ){
			_writer = writer;
			_modifier = modifier;
		}

		@Override
		public boolean processLine( String sLine ) throws IOException {
			// At end of file this receives null. A non-null result there is written as an extra
			// last line.
			final String sModified = _modifier != null ? _modifier.getModified( sLine ) : sLine;
			if( sModified != null ){
				_writer.write( sModified );
				_writer.write( LINE_SEPARATOR );
			}
			// Always continues, so every line of the file is passed to the modifier.
			return true;
		}

		private BufferedWriter _writer = null;
		private ILineModifier _modifier = null;
	}

}
