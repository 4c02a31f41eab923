package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import java.io.File;
import java.util.List;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

/**
 * Task responsible for code instrumentation for Test.
 */
public class InstrumentTestTask extends AbstractInstrumentTask
{
	@Override
	public void addConfiguredSkip(NestedTypes.BooleanText skip)
	{
		// Each nested skip element overwrites the previous value, so the last one in the build
		// file wins.
		_skip = skip.getBoolean();
	}
	
	public void addConfiguredTestDestDir(NestedTypes.SimpleText testDestDir)
	{
		_destDir = testDestDir.getText();
	}

	@Override
	protected String getDestDirProperty()
	{
		return IPluginConfigurationConsts.TEST_DEST_DIR_PROPERTY;
	}

	/**
	 * Factory method for code instrumentation configuration.
	 * The given class locations are instrumented in Test scope; they are also
	 * put on the instrumentation classpath ahead of the given classpath.
	 * 
	 * @param classesLocations locations of classes to instrument
	 * @param classpath additional classpath entries
	 */
	@Override
	protected ClassInstrumentator getInstrumentator(final List<File> classesLocations, final List<File> classpath)
	{
		// The task-level classesLocations list is both instrumented and placed first on the lookup
		// classpath.
		final InstrumentationConfiguration instrumentationConfig = InstrumentationConfiguration.newConfiguration(classesLocations, null,
				getRuntimeDataLocation(), ClasspathContainer.newBuilder().add(classesLocations).add(classpath).build());
		return new ClassInstrumentator(instrumentationConfig, ClassInstrumentator.Scope.Test);
	}

	@Override
	protected String getName()
	{
		return "instrument-test";
	}
	
	@Override
	public Boolean getSkip()
	{
		// Skip is on if any of three sources says true, checked in this order: the task's own
		// skip, the Ant project property "jtest.coverage.skip", then the JVM system property of
		// the same name.
		if (super.getSkip())
		{
			return true;
		}
		// The cast assumes the project property value is a String. A missing property gives null,
		// and parseBoolean turns null into false, so the check falls through.
		if (Boolean.parseBoolean((String) getProject().getProperties().get(IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY)))
		{
			return true;
		}
		return PropertiesUtil.getBooleanProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY);
	}
}
