/*
 * Ant child element types whose values can come from the build file, from Ant properties or from
 * system properties. TextChild expands property references in an element's body once, when Ant
 * delivers it through addText. The boolean subclasses parse that text, and one kind falls back to
 * a named property when no text was given. The list classes collect entries from nested elements.
 * When nothing was added, the property-backed lists return the parsed value of a named project or
 * system property, and NestedResourcesList also appends the files chosen by a fileset.
 */
package com.ellelia.jtest.plugin.ant.type;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.plugin.CoverageUtil;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.types.FileSet;

public class NestedTypes
{
	/*---------------------------------------------
	 * PRIVATE generic nested evaluable text types
	 *---------------------------------------------*/
	/** Base class for nested text tags */
	abstract static class TextChild
	{
		/**
		 * Project used for property expansion in addText and, in subclasses, for property lookups.
		 */
		protected Project _project;
		/**
		 * Null until addText runs and never null afterwards.
		 */
		private String _text;
		
		public TextChild(Project p)
		{
			_project = p;
		}
		
		/**
		 * First tries parseProperties on the whole text; any failure, including a result that is
		 * not a String, is swallowed and the raw text is kept. replaceProperties then expands
		 * remaining ${...} references against the project's properties, and a null result is
		 * stored as an empty string.
		 */
		public void addText(String t)
		{
			PropertyHelper proHelper = PropertyHelper.getPropertyHelper(_project);
			String processedText = t;
			try
			{
				processedText = (String) proHelper.parseProperties(processedText);
			}
			catch (Throwable tr)
			{
				// ignore
			}
			processedText =  proHelper.replaceProperties(null,processedText, proHelper.getProperties());
			_text = (processedText != null) ? processedText : "";
		}
		
		public String getText()
		{
			return _text;
		}
		
		@Override
		public String toString()
		{
			return getText();
		}
	}
	
	/**
	 * Represents text value in Ant file that can contain properties that will be evaluate.
	 */
	public static class SimpleText extends TextChild
	{
		public SimpleText(Project p)
		{
			super(p);
		}
	}
	
	/**
	 * Represents boolean value in Ant file that can contain text property 
	 * that will be evaluate, e.g.: <skip>${my.skip.property}</skip>
	 */
	public static class BooleanText extends TextChild
	{
		public BooleanText(Project p)
		{
			super(p);
		}
		
		/**
		 * Boolean.parseBoolean accepts only a case-insensitive true: TRUE gives true, while yes or
		 * a null text gives false.
		 */
		public boolean getBoolean()
		{
			String bool = super.getText();
			return Boolean.parseBoolean(bool);
		}
	}
	/**
	 * Represents boolean value in Ant file that can contain text property 
	 * that will be evaluate, e.g.: <skip>${my.skip.property}</skip>
	 */
	abstract static class BooleanTextWithProperty extends TextChild
	{
		private String _property;
		public BooleanTextWithProperty(Project p, String property)
		{
			super(p);
			_property = property;
		}
		
		/**
		 * Lookup order is the element's own text, then the project property, then the system
		 * property. Given text always wins, even when it parses to false, and null is returned
		 * only when none of the three exists.
		 */
		public Boolean getBoolean()
		{
			String boolText = super.getText();
			Boolean bool = (boolText != null) ? Boolean.parseBoolean(boolText) : null;
			if (bool == null)
			{
				boolText = _project.getProperty(_property);
				bool = (boolText != null) ? Boolean.parseBoolean(boolText) : null;
				if (bool == null)
				{
					boolText = System.getProperty(_property);
					bool = (boolText != null) ? Boolean.parseBoolean(boolText) : null;
				}
			}
			return bool;
		}
	}

	/**
	 * Represents boolean value in Ant file that can contain text property 
	 * that will be evaluate, e.g.: <skip>${my.skip.property}</skip>
	 */
	public static class CoverageSkipBooleanText extends BooleanTextWithProperty
	{
		public CoverageSkipBooleanText(Project p)
		{
			super(p, IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY);
		}
	}
	
	/** 
	 * Represents set of nested types text e.g Ignoredids
	*/
	protected static abstract class NestedList<T>
	{
		/**
		 * Filled in the order Ant adds nested elements; getList hands out this same list.
		 */
		private final List<T> _list = new ArrayList<T>();
		
		protected void add(T obj)
		{
			_list.add(obj);
		}
		
		public List<T> getList()
		{
			return _list;
		}
	}

	/** 
	 * Represents set of nested types text e.g Ignoredids
	*/
	protected static abstract class NestedStringList extends NestedList<String>
	{
		protected void add(SimpleText text)
		{
			add(text.getText());
		}
		
		/**
		 * Copies the current entries into a new array, so later additions do not appear in it.
		 */
		public String[] toArray()
		{
			return getList().toArray(new String[getList().size()]);
		}
	}

	/*---------------------------------------------------
	 * PRIVATE generic nested lists of files, paths etc.
	 *---------------------------------------------------*/
	/** 
	 * Represents set of nested types text e.g Ignoredids, and reads/stores values of given property
	*/
	protected static abstract class NestedStringListWithProperties extends NestedStringList
	{
		private final Project _project;
		public NestedStringListWithProperties(Project project)
		{
			_project = project;
		}
		
		protected abstract String getProperty();
		
		@Override
		protected void add(SimpleText text)
		{
			add(text.getText());
		}
		
		/**
		 * An empty list triggers the fallback: the project property is parsed first, and the
		 * system property only if that gives an empty list. Because the fallback runs only when
		 * nothing was added, nested entries and property values are never combined.
		 */
		@Override
		public List<String> getList()
		{
			List<String> list = super.getList();
			if (list == null || list.isEmpty())
			{
				list = PropertiesUtil.parseListProperty(_project.getProperty(getProperty()));
				if (list.isEmpty())
				{
					list = PropertiesUtil.parseListProperty(System.getProperty(getProperty()));
				}
			}
			return list;
		}
		
		@Override
		public String[] toArray()
		{
			return getList().toArray(new String[getList().size()]);
		}
	}

	/*
	 * Internal class for nested lists of resources e.g. include fileset(s)
	 */
	public static abstract class NestedResourcesList extends NestedStringListWithProperties
	{
		/**
		 * Only the most recently added fileset is kept, since each add call replaces it.
		 */
		FileSet _resources = null;
		
		public NestedResourcesList(Project project)
		{
			super(project);
		}

		@Override
		public List<String> getList()
		{
			return getList(true);
		}
		
		/**
		 * With fileset expansion the result is a new list: first the entries or the property
		 * fallback, then every file the fileset's directory scanner includes, as paths relative to
		 * the fileset's base directory passed through checkSeparator. Without expansion, the
		 * property-backed list is returned directly.
		 */
		public List<String> getList(boolean withFileSet)
		{
			if (!withFileSet)
			{
				return super.getList();
			}
			List<String> paths = new ArrayList<String>(super.getList());
			if (_resources != null)
			{
				// The included files reflect what the scanner finds at the time getList is called.
				String[] files =_resources.getDirectoryScanner().getIncludedFiles();
				for (String file : files)
				{
					paths.add(CoverageUtil.checkSeparator(file));
				}
			}
			return paths;
		}
		
		public FileSet getResources()
		{
			return _resources;
		}

		public void add(FileSet files)
		{
			_resources = files;
		}
	}
	
	/*---------------------------------------------------
	 * PUBLIC generic nested lists of files, paths etc...
	 *---------------------------------------------------*/
	public static class SettingsList extends NestedResourcesList
	{
		public SettingsList(Project project)
		{
			super(project);
		}
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.SETTINGSLIST_PROPERTY;
		}
		
		/**
		 * Each settings child adds one entry; with none, the settings list property is used
		 * instead.
		 */
		public void addConfiguredSettings(SimpleText setting)
		{
			add(setting);
		}
	}
	
	/**
	 * Internal class for nested <resource> elements
	 */
	public static class Resources extends NestedResourcesList
	{
		public Resources(Project project)
		{
			super(project);
		}
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.RESOURCES_PROPERTY;
		}
		
		public void addConfiguredResource(SimpleText resource)
		{
			add(resource);
		}
	}
	
	/**
	 * This and the following list classes behave alike and differ only in the property read when
	 * the list is empty and in the name of the nested text element.
	 */
	public static class Includes extends NestedResourcesList
	{
		public Includes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.INCLUDES_PROPERTY;
		}
		
		public void addConfiguredInclude(SimpleText include)
		{
			add(include);
		}
	}

	public static class Excludes extends NestedResourcesList
	{
		public Excludes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.EXCLUDES_PROPERTY;
		}

		public void addConfiguredExclude(SimpleText exclude)
		{
			add(exclude);
		}
	}

	public static class CoverageIncludes extends NestedResourcesList
	{
		public CoverageIncludes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.COVERAGE_INCLUDES_PROPERTY;
		}
		
		public void addConfiguredInclude(SimpleText include)
		{
			add(include);
		}
	}

	public static class CoverageExcludes extends NestedResourcesList
	{
		public CoverageExcludes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.COVERAGE_EXCLUDES_PROPERTY;
		}

		public void addConfiguredExclude(SimpleText exclude)
		{
			add(exclude);
		}
	}

	public static class TestIncludes extends NestedResourcesList
	{
		public TestIncludes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.COVERAGE_TEST_INCLUDES_PROPERTY;
		}
		
		public void addConfiguredTestInclude(SimpleText include)
		{
			add(include);
		}
	}
	
	public static class TestExcludes extends NestedResourcesList
	{
		public TestExcludes(Project project)
		{
			super(project);
		}
		
		@Override
		protected String getProperty()
		{
			return IPluginConfigurationConsts.COVERAGE_TEST_EXCLUDES_PROPERTY;
		}

		public void addConfiguredTestExclude(SimpleText exclude)
		{
			add(exclude);
		}
	}
	
	/**
	 * Implements Ignoredids parser
	 */
	public static class Ignoredids extends NestedStringList
	{
		/**
		 * Unlike the property-backed lists, this list has no fallback and returns only the id
		 * elements given.
		 */
		public void addConfiguredId(SimpleText id)
		{
			add(id);
		}
	}

	/**
	 * Same text, then project property, then system property lookup, keyed by the agent server
	 * enabled property.
	 */
	public static class AgentServerEnabled extends BooleanTextWithProperty
	{
		public AgentServerEnabled(Project p)
		{
			super(p, IPluginConfigurationConsts.AGENT_SERVER_ENABLED_PROPERTY);
		}
	}

	/**
	 * Same lookup order as above, keyed by the autostart agent property.
	 */
	public static class AutostartAgent extends BooleanTextWithProperty
	{
		public AutostartAgent(Project p)
		{
			super(p, IPluginConfigurationConsts.AUTOSTART_AGENT_PROPERTY);
		}
	}
}
