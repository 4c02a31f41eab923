/*
 * Expands Android library archives in a dependency list into the jar files they contain and leaves
 * every other entry in place, so the output keeps the input order with each archive replaced by
 * its jars. Each archive is unzipped into its own folder under the context's temp directory. A
 * marker file written after a successful unzip lets later calls reuse that folder instead of
 * extracting again. If extraction fails with an IOException, the stack trace is printed and the
 * archive contributes no entries.
 */
package com.ellelia.jtest.context.controller.classpath.resolver;

import com.ellelia.jtest.common.util.ZipArchiveUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.nio.charset.StandardCharsets;

public class AarResolver implements IDependencyResolver<String>{
	
	/**
	 * This class takes jar and aar files path and converts aar files
	 * into contained main Jar and libraries
	 */
	private IJtestApplicationContext _context;
	
	private static final String FILE_EXTENSION = "aar";
	
	private static final String MAIN_JAR_FILE = "classes.jar";
	private static final String LIBS_FOLDER_NAME = "libs";
	private static final String EXTRACTED_MARKER_NAME = ".extracted";
	
	public AarResolver(IJtestApplicationContext _context) {
		this._context = _context;
	}
	
	@Override
	public List<String> resolve(List<String> files) {
		List<String> result = new ArrayList<String>(files.size());
		for(String entry : files) {
			// The test looks only at the last three characters, case-sensitively, and requires no
			// dot before them.
			if(entry.endsWith(FILE_EXTENSION)) {
				result.addAll(unzipAarFile(entry));
			} else {
				result.add(entry);
			}
		}
		return result;
	}
	
	private List<String> unzipAarFile(String filename) {
		try {
			File aarFile = new File(filename);
			File tempContextDir = FileUtil.getTempDir(_context);
			// The extraction folder is named after the archive's file name and full path. If that folder
			// holds a completed extraction, extraction is skipped and its current content is reused.
			File targetArchiveFolder = new File(tempContextDir.getAbsolutePath() + '/' + aarFile.getName() + '_'
					+ UUID.nameUUIDFromBytes(aarFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
			File extractedMarker = new File(targetArchiveFolder, EXTRACTED_MARKER_NAME);
			// Without the marker, leftovers from an interrupted run are deleted before a fresh
			// unzip. The marker is created only after unzip returns, so a failed unzip is retried
			// on the next call.
			if(!extractedMarker.exists()) {
				FileUtil.recursiveDelete(targetArchiveFolder);
				targetArchiveFolder.mkdirs();
				ZipArchiveUtil.unzip(filename, targetArchiveFolder);
				extractedMarker.createNewFile();
			}
			return collectJarFiles(targetArchiveFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	/**
	 * classes.jar comes first when present, then every entry of libs with no filter on type, in
	 * the order listFiles gives, which is not specified.
	 */
	private List<String> collectJarFiles(File folder) {
		List<String> result = new ArrayList<String>();
		
		String classesFilename = folder.getAbsolutePath() + File.separator + MAIN_JAR_FILE;
		File classesFile = new File(classesFilename);
		if(classesFile.exists()) {
			result.add(classesFilename);
		}
		
		String libsFolderFilename = folder.getAbsolutePath() + File.separator + LIBS_FOLDER_NAME;
		File libsFolder = new File(libsFolderFilename);
		if(libsFolder.exists()) {
			File[] libsFolderContent = libsFolder.listFiles();
			// listFiles returns null if libs is not a directory or cannot be read.
			if(libsFolderContent != null) {
				for (File file : libsFolderContent) {
					result.add(file.getAbsolutePath());
				}
			}
		}
		
		return result;
	}
	
	
}
