/*
 * Ant nested element that describes one compilation by hand, filling the fields of
 * PluginCompilation from child elements. Each addConfigured method receives an already configured
 * child, whose text has had Ant properties expanded, and passes its value to the matching setter.
 * The small subclasses only give each list-valued child its own element name. Compilations
 * collects several compilation elements and exposes them as an array, and every instance reports
 * true from isCustomCompilation.
 */
package com.ellelia.jtest.plugin.ant.type;

import com.ellelia.jtest.plugin.PluginCompilation;

import java.util.Iterator;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Resource;

public class Compilation extends PluginCompilation
{
	/*
	 * ----------
	 * CONSTANTS
	 * ----------
	 */
	public static final transient String ID_DEFAULT = "";

	/*
	 * -------------
	 * CONSTRUCTOR
	 * -------------
	 */
	public Compilation(Project project)
	{}

	/*
	 * --------------------------------------------------
	 * ANT type add*() methods for text nested <tag>s
	 * --------------------------------------------------
	 */
	public void addConfiguredId(NestedTypes.SimpleText id)
	{
		setId(id.getText());
	}

	/**
	 * Sourcepath, includes, excludes, tests and binarypath children accept only nested path
	 * elements; classpath and bootpath also accept filesets.
	 */
	public void addConfiguredSourcepath(Sourcepath sourcepath)
	{
		setSourcepath(sourcepath.getList());
	}

	public void addConfiguredIncludes(Includes includes)
	{
		setIncludes(includes.getList());
	}

	public void addConfiguredExcludes(Excludes excludes)
	{
		setExcludes(excludes.getList());
	}

	public void addConfiguredTests(Tests excludes)
	{
		setTests(excludes.getList());
	}

	public void addConfiguredBinarypath(Binarypath binarypath)
	{
		setBinarypath(binarypath.getList());
	}

	/**
	 * Sets the classpath from the nested classpath element.
	 */
	public void addConfiguredClasspath(Classpath classpath)
	{
		setClasspath(classpath.getList());
	}
	
	/**
	 * Sets the bootpath from the nested bootpath element.
	 */
	public void addConfiguredBootpath(Bootpath bootpath)
	{
		setBootpath(bootpath.getList());
	}

	public void addConfiguredEncoding(NestedTypes.SimpleText encoding)
	{
		setEncoding(encoding.getText());
	}

	public void addConfiguredSourcelevel(NestedTypes.SimpleText sourcelevel)
	{
		setSourcelevel(sourcelevel.getText());
	}

	public void addConfiguredOverride(NestedTypes.BooleanText override)
	{
		// The text is parsed with Boolean.parseBoolean, so anything other than a case-insensitive
		// true, including a missing body, gives false.
		setOverride(override.getBoolean());
	}
	/*
	 * ------------------------------
	 * IPluginCompilation - overrides
	 * ------------------------------
	 */
	@Override
	public boolean isCustomCompilation()
	{
		return true;
	}

	/*
	 * -----------------------------------
	 * Optional compilation sub-elements
	 * -----------------------------------
	 */
	public static class Sourcepath extends AbstractNestedPathList
	{}

	public static class Includes extends AbstractNestedPathList
	{}

	public static class Excludes extends AbstractNestedPathList
	{}

	public static class Tests extends AbstractNestedPathList
	{}

	public static class Binarypath extends AbstractNestedPathList
	{}

	public static class Classpath extends AbstractNestedResourcesList
	{}
	
	public static class Bootpath extends AbstractNestedResourcesList
	{}

	/*
	 * ------------------------------------------------------------
	 * Helper methods for nested lists of text e.g. sourcepath path
	 * ------------------------------------------------------------
	 */
	
	/*
	 * Internal class for nested lists of <path> elements
	 */
	static abstract class AbstractNestedPathList extends NestedTypes.NestedStringList
	{
		/**
		 * Each nested path element contributes its property-expanded text as one entry, in the
		 * order the elements appear.
		 */
		public void addConfiguredPath(NestedTypes.SimpleText resource)
		{
			add(resource);
		}
	}

	/*
	 * Internal class for nested <classpath> and <bootpath> list of <fileset>
	 */
	public static abstract class AbstractNestedResourcesList extends AbstractNestedPathList
	{
		/**
		 * Adds one entry per resource the fileset selects, using each resource's string form; a
		 * null or empty fileset adds nothing. Entries are appended after any entries already
		 * added, so the resulting order follows the order of the elements in the build file.
		 */
		public void addConfiguredFileSet(FileSet fileset)
		{
			if (fileset == null)
			{
				return;
			}
			final int size = fileset.size();
			if (size == 0)
			{
				return;
			}
			final Iterator<Resource> filesetIterator = fileset.iterator();
			while (filesetIterator.hasNext())
			{
				final Resource resource = filesetIterator.next();
				add(resource.toString());
			}
		}
	}

	/*
	 * Internal class for nested lists of compilation(s)
	 */
	public static class Compilations extends NestedTypes.NestedList<Compilation>
	{
		/**
		 * Cache that is filled on the first getArray call.
		 */
		private Compilation[] array = null;

		public Compilations(Project project)
		{}

		/**
		 * Builds the array only once, so compilations added after the first call do not show up in
		 * later results.
		 */
		public Compilation[] getArray()
		{
			if (array == null)
			{
				array = getList().toArray(new Compilation[getList().size()]);
			}
			return array;
		}

		public void addConfiguredCompilation(Compilation compilation)
		{
			add(compilation);
		}
	}

}
