/*
 * Reads class bytecode from a file or a stream and writes bytes back to a file. I/O errors are
 * logged and turned into a null or false result instead of being thrown, and streams are closed in
 * finally blocks.
 */
package com.ellelia.jtest.instrumentation.core.io;

import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.objectweb.asm.ClassReader;

public class ManipulationUtil {
	
	@CheckForNull
	public static byte[] readBytecode (@Nonnull File clazz){
		InputStream is = null;
		try{
			is = new FileInputStream(clazz);
			return readBytecode(is);
		} catch(IOException e){
			RuntimeLogger.error(e);
		} finally {
			Helper.close(is);
		}
		return null;
	}
	
	public static byte[] readBytecode(InputStream classFileStream) throws IOException {
		// ClassReader reads the whole stream, and its b field holds the raw class bytes, so the
		// full class file contents are returned.
		return new ClassReader(classFileStream).b;
	}
	
	public static boolean writeBytecode(File clazz, byte[] bytes){
		
		OutputStream os = null;
		try{
			// Passing false opens the file for overwriting, which replaces any existing content.
			os = new FileOutputStream(clazz, false);
			os.write(bytes);
			return true;
		} catch(FileNotFoundException e){
			RuntimeLogger.error(e);
			return false;
		} catch (IOException e) {
			RuntimeLogger.error(e);
		} finally {
			Helper.close(os);
		}
		return false;
	}

}
