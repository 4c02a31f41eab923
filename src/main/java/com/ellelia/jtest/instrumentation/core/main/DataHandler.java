/*
 * Static helpers for the instrumentator: finishing a writer that may be null, hashing a file's
 * absolute path to key its class, and checking bytecode.
 */
package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.data.api.IWriter;

import java.io.File;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.util.CheckClassAdapter;

public class DataHandler {
	
	static void finish(IWriter writer) {
		if (writer != null) {
			writer.finish();
		}
	}
	
	static int getFileHashCode(File file) {
		return file.getAbsolutePath().hashCode();
	}
	
	public static boolean verifyBytecode(byte[] clazz){
		ClassReader reader = new ClassReader(clazz);
		// CheckClassAdapter throws on invalid bytecode, so this method either returns true or
		// throws; it never returns false.
		reader.accept(new CheckClassAdapter(new ClassWriter(0)), 0);
		return true;
	}
}
