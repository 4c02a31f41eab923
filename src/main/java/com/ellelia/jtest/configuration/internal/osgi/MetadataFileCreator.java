/*
 * Builds a coverage metadata file for a set of bundle directories. It gathers the .class files
 * beneath them, sets up a metadata-collecting instrumentation run over those files, and passes
 * each class through the instrumentator. create drives this sequence and must set
 * _instrumentRuntimeConfig and _instrumentator before processMetadata runs, because that method
 * reads both fields. The metadata file sits in the location directory, named "metadata" plus the
 * default serializer's extension.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.api.InterfaceTransformationException;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.io.ManipulationUtil;
import com.ellelia.jtest.instrumentation.core.main.CoreInstrumentator;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.objectweb.asm.ClassReader;

public class MetadataFileCreator {

	/**
	 * The suffix comes from the default serializer, so the file name follows the format that
	 * serializer writes.
	 */
	private static final String METADATA_FILE_NAME = new StringBuilder("metadata")
			.append(SerializersFactory.SERIALIZER.getDefault().extension).toString();

	private InstrumentationConfiguration _instrumentRuntimeConfig;
	private IInstrumentator _instrumentator;

	private static List<String> allowedExtensions = new ArrayList<>(Arrays.asList(".class"));

	/**
	 * Returns the absolute path of the metadata file inside locationFile; the scope of classes
	 * comes from additionalFiles only.
	 */
	public String create(File locationFile, List<File> additionalFiles) {
		List<File> coverageScope = getCoverageScope(locationFile, additionalFiles);

		final File metadataLocation = prepareMetadataFile(locationFile);

		_instrumentRuntimeConfig = InstrumentationConfiguration.collectMetadata(coverageScope, metadataLocation,
				ClasspathContainer.newBuilder().build());

		_instrumentator = CoreInstrumentator.newInstance(_instrumentRuntimeConfig);

		processMetadata();

		return metadataLocation.getAbsolutePath();
	}

	private File prepareMetadataFile(File locationFile) {
		String metadataFileLocation = new StringBuilder(locationFile.getAbsolutePath())
				.append(File.separator)
				.append(METADATA_FILE_NAME)
				.toString();

		File metadataLocation = new File(metadataFileLocation);

		// An existing file is kept as is; if creation fails, only a message is printed and the
		// File is still returned.
		if (!metadataLocation.exists()) {
			try {
				metadataLocation.createNewFile();
			} catch (IOException e) {
				System.out.println("Could not create metadata file!");
			}
		}

		return metadataLocation;
	}

	private List<File> getCoverageScope(File locationFile, List<File> bundles) {

		// A set drops duplicates when bundles overlap, so the order of the returned list is not
		// defined.
		HashSet<File> coverageScope = new HashSet<>();

		bundles.forEach(bundle -> {
			List<File> allowedFiles = findAllowedFiles(bundle);
			coverageScope.addAll(allowedFiles);
		});

		return new ArrayList<>(coverageScope);
	}

	private List<File> findAllowedFiles(File startDirectory) {

		List<File> result = new ArrayList<>();

		File[] childFiles = startDirectory.listFiles();

		// listFiles gives null when the path is not a readable directory, such as a plain file, so
		// that case yields an empty list.
		if (childFiles == null)
			return Collections.emptyList();

		Arrays.asList(childFiles).forEach(file -> {

			if (file.isDirectory()) {
				result.addAll(findAllowedFiles(file));
			}

			// Files are matched by name, so "A.class" is kept and "A.java" is skipped.
			allowedExtensions.forEach(extension -> {
				if (file.getName().endsWith(extension)) {
					result.add(file);
				}
			});
		});

		return result;
	}

	private int processMetadata() {
		int processed = 0;
		int errors = 0;

		List<File> inputs = _instrumentRuntimeConfig.getInputs();
		for (File file : inputs) {
			byte[] bytes = ManipulationUtil.readBytecode(file);
			// An unreadable file counts as an error and is not counted as processed.
			if (bytes == null) {
				++errors;
				continue;
			}
			// process data
			try {
				// The second argument is the hash of the class's internal name as read by ASM, for
				// example "com/x/A".
				byte[] processedClass = _instrumentator.processClass(bytes, hashCode(bytes));
				// A null result leaves the file on disk unchanged.
				if (null != processedClass) {
					ManipulationUtil.writeBytecode(file, processedClass);
				}
			} catch (InterfaceTransformationException ignore) {

			} catch (Throwable t) {
				++errors;
				System.out.println("Could not process class file " + file.getAbsolutePath() + ": " + t);
			}
			// A file whose transformation threw still counts here, including one whose
			// InterfaceTransformationException was ignored.
			++processed;
		}

		// Called once, after every input has been tried, whether or not some of them failed.
		_instrumentator.finish();
		return processed;
	}

	private int hashCode(byte[] clazz) {
		return (new ClassReader(clazz)).getClassName().hashCode();
	}
}
