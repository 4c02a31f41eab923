/*
 * Rewrites class files so that coverage is recorded while they run, with output going to the
 * configured destination directory. getInstrumentator turns the files and classpath it receives
 * into a configuration holding metadata and runtime data locations. getSkip adds two coverage skip
 * checks to the base skip flag.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import com.ellelia.jtest.plugin.api.IPluginConsts;
import java.io.File;
import java.util.List;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

/**
 * <p>
 * Task for class instrumentation to collect coverage without other build modification.
 * Instrumented bytecode is written to an output folder (jtest.destDir parameter).
 *
 * @ant.category {Jtest Tasks}
 */
public class InstrumentTask extends AbstractInstrumentTask {

	/**
	 * The nested metadataLocation element takes precedence; otherwise the property named by
	 * getMetadataLocationProperty decides, then getMetadataDefaultLocation.
	 */
	protected String _metadataLocationParam = null;

	public File getMetadataLocation(boolean useLast) {
		return getFile(validateParameter(_metadataLocationParam, getMetadataLocationProperty()),
			getMetadataDefaultLocation(), useLast);
	}

	public File getMetadataLocation() {
		return getMetadataLocation(false);
	}

	public void addConfiguredDestDir(NestedTypes.SimpleText destDir) {
		_destDir = destDir.getText();
	}

	/** Location of metadata file.
	 * @param metadataLocation
	 * @ant.not-required Can also be set with &lt;property name="jtest.metadataLocation" value="path/to/metadata"/&gt;.
	 */
	public void addConfiguredMetadataLocation(NestedTypes.SimpleText metadataLocation) {
		_metadataLocationParam = metadataLocation.getText();
	}

	@Override
	protected String getDestDirProperty() {
		return IPluginConfigurationConsts.DEST_DIR_PROPERTY;
	}

	@Override
	protected ClassInstrumentator getInstrumentator(List<File> files, List<File> classpath) {
		// The classpath container holds the instrumented files as well as the supplied classpath,
		// so references between the processed classes can be resolved.
		final InstrumentationConfiguration config = InstrumentationConfiguration.newConfiguration(files,
			getMetadataLocation(), getRuntimeDataLocation(),
			ClasspathContainer.newBuilder()
				.add(files)
				.add(classpath)
				.build());
		return new ClassInstrumentator(config, ClassInstrumentator.Scope.Code);
	}

	protected String getMetadataDefaultLocation() {
		return IPluginConsts.DEFAULT_METADATA_PATH;
	}

	protected String getMetadataLocationProperty() {
		return IPluginConfigurationConsts.METADATA_LOCATION_PROPERTY;
	}

	@Override
	protected String getName() {
		return "instrument";
	}

	/**
	 * Skips when the base flag is set, when the project property for coverage skip parses as true,
	 * or when the system property of the same name is true; a missing project property parses as
	 * false.
	 */
	@Override
	public Boolean getSkip() {
		if (super.getSkip()) {
			return true;
		}

		// Skip flag from project properties
		final String jtestSkipCovLib = (String) this.getProject().getProperties().get(IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY);
		if (Boolean.parseBoolean(jtestSkipCovLib)) {
			return true;
		}
		if (PropertiesUtil.getBooleanProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY)) {
			return true;
		}

		return false;
	}

}
