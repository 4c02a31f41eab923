/*
 * Declares the service that reads class metadata from a class file, with a flag for extended data,
 * and the checked error it throws for unusable files.
 */
package com.ellelia.jtest.instrumentation.core.api;

import com.ellelia.jtest.instrumentation.data.api.IClassData;

import java.io.File;

/**
 * Api to retrieve class metadata.
 */
public interface IClassDataService {
	public IClassData getClassData(File clazzFile, boolean useExtendedClassData) throws InvalidFileException;

	
	class InvalidFileException extends Exception {

		private static final long serialVersionUID = 1L;
		
		public InvalidFileException(String message){
			super(message);
		}
	}

}
