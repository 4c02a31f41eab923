/*
 * Gathers Jtest options from nested Ant elements and resolves each one through validateParameter
 * against a named property. They are exposed through the IJtestPlugin getters. runJtest passes the
 * task itself to JtestPluginUtil to build the executable and arguments, then runs them with Ant's
 * Execute and routes output to the task log. It turns launch errors and failure exit codes into
 * BuildException and removes the cache directory afterwards when clean is enabled.
 * createPluginProjects merges custom compilations, then builds a PluginProject for each project's
 * collected data. generateDataFile serializes those projects as JSON into the data file under the
 * temp dir.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.data.api.IDataConsts;
import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.Listener;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.ant.type.Compilation;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;
import com.ellelia.jtest.plugin.api.IJtestPlugin;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.exception.RequiredArgException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;

abstract class AbstractJtestTask extends AbstractTask implements IJtestPlugin
{
   /**
    * Single-value and list variants of settings, resource, include and exclude are stored
    * separately and read by separate getters.
    */
   private String _settings = null;
   private String[] _settingsList = null;
   private String _resource = null;
   private String[] _resources = null;
   private Boolean _publish = null;
   private String _include = null;
   private String[] _includes = null;
   private String _exclude = null;
   private String[] _excludes = null;
   private Boolean _showDetails = null;
   private Boolean _fail = null;
   private Boolean _monitor = null;
   private Boolean _showSettings = null;
   private Compilation _compilation = null;
   private Compilation[] _compilations = null;
   private String _dataUpdate = null;
   /**
    * Insertion-ordered. Duplicate ids collapse, and ids from repeated ignoredIds elements
    * accumulate.
    */
   private Set<String> _ignoredIds = new LinkedHashSet<String>(0);
   private Boolean _clean = null;
   /**
    * Volatile so the map published inside the synchronized block of getProjectsData is seen by
    * threads that take the unlocked fast path.
    */
   private volatile Map<Project, Listener.ProjectDataContainer> _projects = null;

   public void addConfiguredSettings(NestedTypes.SimpleText settings)
   {
      _settings = settings.getText();
   }

   public void addConfiguredSettingsList(NestedTypes.SettingsList settingsList)
   {
      _settingsList = settingsList.toArray();
   }

   public void addConfiguredResource(NestedTypes.SimpleText resource)
   {
      _resource = resource.getText();
   }

   public void addConfiguredResources(NestedTypes.Resources resources)
   {
      _resources = resources.toArray();
   }

   public void addConfiguredInclude(NestedTypes.SimpleText include)
   {
      _include = include.getText();
   }

   public void addConfiguredIncludes(NestedTypes.Includes includes)
   {
      _includes = includes.toArray();
   }

   public void addConfiguredExclude(NestedTypes.SimpleText exclude)
   {
      _exclude = exclude.getText();
   }

   public void addConfiguredExcludes(NestedTypes.Excludes excludeList)
   {
      _excludes = excludeList.toArray();
   }

   public void addConfiguredPublish(NestedTypes.BooleanText publish)
   {
      _publish = publish.getBoolean();
   }

   public void addConfiguredShowDetails(NestedTypes.BooleanText showDetails)
   {
      _showDetails = showDetails.getBoolean();
   }

   public void addConfiguredFail(NestedTypes.BooleanText fail)
   {
      _fail = fail.getBoolean();
   }

   public void addConfiguredShowSettings(NestedTypes.BooleanText showSettings)
   {
      _showSettings = showSettings.getBoolean();
   }

   public void addConfiguredCompilation(Compilation compilation)
   {
      _compilation = compilation;
   }

   public void addConfiguredCompilations(Compilation.Compilations compilations)
   {
      _compilations = compilations.getArray();
   }

   public void addConfiguredIgnoredIds(NestedTypes.Ignoredids ignoredIds)
   {
      // Adds to the existing set rather than replacing it.
      _ignoredIds.addAll(Arrays.asList(ignoredIds.toArray()));
   }

   public void addConfiguredClean(NestedTypes.BooleanText clean)
   {
      _clean = clean.getBoolean();
   }

   @Override
   public Map<String, String> getCmdProperties()
   {
      final Map<String, String> cmdProperties = new HashMap<String, String>();
      Map<Project, Listener.ProjectDataContainer> projectsCompilations = getProjectsData();
      // Walks every project in the cached project data and collects its prefixed user properties
      // into one map.
      for (Project project : projectsCompilations.keySet())
      {
         Map propsMap = project.getUserProperties();
         JtestPluginUtil.filterPropertiesByPrefix(IPluginConfigurationConsts.PROPERTY_PREFIX, propsMap, cmdProperties);
      }
      return cmdProperties;
   }

   @Override
   public String getData()
   {
      // Only the path is built here; the file itself is written by generateDataFile.
      return getTempDir() + File.separator + IDataConsts.DATA_FILE_NAME;
   }

   @Override
   public String getDataUpdate()
   {
      return validateParameter(_dataUpdate, IPluginConfigurationConsts.DATA_UPDATE_PROPERTY);
   }

   @Override
   public String[] getSettingsList()
   {
      return validateParameter(_settingsList, IPluginConfigurationConsts.SETTINGSLIST_PROPERTY);
   }

   @Override
   public Boolean getPublish()
   {
      return validateParameter(_publish, IPluginConfigurationConsts.PUBLISH_PROPERTY);
   }

   @Override
   public String[] getResources()
   {
      return validateParameter(_resources, IPluginConfigurationConsts.RESOURCES_PROPERTY);
   }

   @Override
   public String[] getIncludes()
   {
      return validateParameter(_includes, IPluginConfigurationConsts.INCLUDES_PROPERTY);
   }

   @Override
   public String[] getExcludes()
   {
      return validateParameter(_excludes, IPluginConfigurationConsts.EXCLUDES_PROPERTY);
   }

   @Override
   public Boolean getShowDetails()
   {
      return validateParameter(_showDetails, IConfigurationConsts.SHOWDETAILS_PROPERTY);
   }

   @Override
   public Boolean getFail()
   {
      return validateParameter(_fail, IConfigurationConsts.FAIL_PROPERTY);
   }

   @Override
   public Boolean getMonitor()
   {
      return validateParameter(_monitor, "jtest.monitor");
   }

   protected void setMonitor(Boolean monitor)
   {
      _monitor = monitor;
   }

   @Override
   public Boolean getShowSettings()
   {
      return validateParameter(_showSettings, IConfigurationConsts.SHOWSETTINGS_PROPERTY);
   }

   @Override
   public String getSettings()
   {
      return validatePathParameter(_settings, IConfigurationConsts.SETTINGS_PROPERTY);
   }

   @Override
   public String getResource()
   {
      return validateParameter(_resource, IConfigurationConsts.RESOURCE_PROPERTY);
   }

   @Override
   public String getInclude()
   {
      return validateParameter(_include, IConfigurationConsts.INCLUDE_PROPERTY);
   }

   @Override
   public String getExclude()
   {
      return validateParameter(_exclude, IConfigurationConsts.EXCLUDE_PROPERTY);
   }

   @Override
   public Set<String> getIgnoredCompilationIds()
   {
      // Returns the field itself, so callers see later additions.
      return _ignoredIds;
   }

   protected Compilation getCompilation()
   {
      return _compilation;
   }

   protected Compilation[] getCompilations()
   {
      return _compilations;
   }

   protected Boolean getClean()
   {
      Boolean clean = validateParameter(_clean, IAntConfigurationConsts.CLEAN_PROPERTY);
      // Falls back to the default when neither the element nor the property sets clean.
      return clean != null ? clean : IAntConfigurationConsts.CLEAN_DEFAULT;
   }

   protected void runJtest()
   {
      // Returns before the try block, so a skipped run never reaches the cleanup in finally.
      if (getSkip())
      {
         log("Skipping Jtest execution.", Project.MSG_INFO);
         return;
      }

      final List<String> cmndLine = new LinkedList<String>();
      String jtestcli = JtestPluginUtil.createJtestCli(this);
      cmndLine.add(jtestcli);
      try
      {
         List<String> args = JtestPluginUtil.createArgs(this);
         cmndLine.addAll(args);
         File basedir = getProject().getBaseDir();
         log("Working dir: " + basedir, Project.MSG_INFO);
         log("Execute command: " + jtestcli + JtestPluginUtil.mergeArgs(args), Project.MSG_INFO);
         log("Starting Parasoft Jtest", Project.MSG_INFO);
         // Standard output is logged at INFO and standard error at ERR.
         Execute exec = new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_ERR));
         exec.setAntRun(getProject());
         exec.setWorkingDirectory(basedir);
         exec.setCommandline(cmndLine.toArray(new String[cmndLine.size()]));
         int iExitCode;
         try
         {
            iExitCode = exec.execute();
         }
         catch (final IOException ioe)
         {
            throw new BuildException("Could not launch " + jtestcli + ": " + ioe, getLocation());
         }
         if (Execute.isFailure(iExitCode))
         {
            // The message ends with "return code N", and the catch below parses this.
            throw new BuildException(jtestcli + " failed with return code " + iExitCode, getLocation());
         }
      }
      catch (final BuildException be)
      {
         final String errorMsg = be.getMessage();
         // Launch failures embed the IOException's toString, which begins with its class name. For
         // example, "Could not launch jtestcli: java.io.IOException: ..." matches here.
         if (causedByInvalidJtestHome(errorMsg))
         {
            log("Missing or invalid jtest.home path", Project.MSG_ERR);
         }
         if (errorMsg != null)
         {
            final String errorMsgFragment = "return code ";
            // Recovers the exit code from the message. For "jtestcli failed with return code 3",
            // the text after "return code " is "3", and the log reads "Exit code: 3". An index of
            // 0 or -1 skips this.
            int index = errorMsg.lastIndexOf(errorMsgFragment);
            if (index > 0)
            {
               log("Exit code: " + errorMsg.substring(index + errorMsgFragment.length()), Project.MSG_ERR);
            }
         }
         throw be;
      }
      catch (final RequiredArgException rae)
      {
         // A missing required argument from createArgs is reported as a build failure.
         throw new BuildException(rae);
      }
      finally
      {
         // Runs after success and after either rethrow, so the cache is removed before the
         // exception propagates.
         if (getClean())
         {
            cleanup();
         }
      }
   }

   protected List<PluginProject> createPluginProjects()
   {
      // Must run before projects are built so the custom compilations are in place. Project data
      // here is fetched afresh rather than taken from the getProjectsData cache.
      processCustomCompilations();
      Map<Project, Listener.ProjectDataContainer> projects = ProjectHandler.getProjectsData(getProject(), this);
      List<PluginProject> pluginProjects = new ArrayList<PluginProject>();
      for (Map.Entry<Project, Listener.ProjectDataContainer> projectData : projects.entrySet())
      {
         pluginProjects.add(createProjectDefinition(projectData.getKey(), projectData.getValue()));
      }
      return pluginProjects;
   }

   protected Map<Project, Listener.ProjectDataContainer> getProjectsData()
   {
      // Double-checked locking: the first check avoids locking once the map is set, and the second
      // keeps two threads from both fetching.
      if (_projects != null)
      {
         return _projects;
      }
      synchronized (this)
      {
         if (_projects != null)
         {
            return _projects;
         }
         _projects = ProjectHandler.getProjectsData(getProject(), this);
      }
      return _projects;
   }

   protected void generateDataFile(Collection<PluginProject> projects) throws Exception
   {
      final Gson gson = new GsonBuilder().setPrettyPrinting().create();
      // Overwrites any existing data file and encodes it as UTF-8. Each project's JSON is written
      // directly after the previous one, with no separator.
      try (FileOutputStream output = new FileOutputStream(new File(getData())); OutputStreamWriter outputWriter = new OutputStreamWriter(output, "UTF-8"))
      {
         for (PluginProject project : projects)
         {
            outputWriter.write(gson.toJson(project));
         }
         outputWriter.flush();
      }
   }

   protected void cleanup()
   {
      File cache = new File(getTempDir(), IAntConfigurationConsts.CLEAN_CACHE_PATH);
      try
      {
         // Any Throwable, including a missing directory or a failed delete, is only logged as a
         // warning, so cleanup never fails the build.
         FileUtils.deleteDirectory(cache);
      }
      catch (Throwable ioe)
      {
         log(ioe.getMessage(), Project.MSG_WARN);
      }

   }

   boolean causedByInvalidJtestHome(final String sErrorMessage)
   {
      if (sErrorMessage == null || sErrorMessage.length() == 0)
      {
         return false;
      }
      // True only when the message contains the fully qualified IOException class name. Null or
      // empty messages give false.
      return sErrorMessage.contains(IOException.class.getName()) ? true : false;
   }

   private void processCustomCompilations()
   {
      // The single compilation is put directly, replacing any entry with the same id, unless its
      // id is ignored.
      if (getCompilation() != null && !getIgnoredCompilationIds().contains(getCompilation().getId()))
      {
         _customCompilationsMap.put(getCompilation().getId(), getCompilation());
      }
      if (getCompilations() != null)
      {
         for (Compilation compilation : getCompilations())
         {
            String id = compilation.getId();
            if (!getIgnoredCompilationIds().contains(id))
            {
               // A list entry whose id is already mapped is merged with the existing one. For
               // example, a compilation "c1" given both singly and in the list becomes one merged
               // entry. A null merge result leaves the existing entry in place.
               IPluginCompilation existingCompilation = _customCompilationsMap.get(id);
               if (existingCompilation == null)
               {
                  _customCompilationsMap.put(id, compilation);
               }
               else
               {
                  IPluginCompilation mergedCompilation = JtestPluginUtil.mergeCompilations(id, compilation, existingCompilation);
                  if (mergedCompilation != null)
                  {
                     _customCompilationsMap.put(id, mergedCompilation);
                  }
               }
            }
         }
      }
   }
}
