/*
 * Holds an Ant task whose execute always fails with a BuildException, along with helpers for
 * setting up coverage classpaths. The helpers look up a classpath reference by id, creating and
 * registering one if it is absent. They add the coverage runtime jar and a temp directory holding
 * a runtime.settings properties file that records the runtime data location. They also turn a
 * fileset into a list of class files, first copying the fileset's base directory into a
 * destination directory when one is resolved and differs. Subclasses supply the
 * destination-directory property name and the instrumentator.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.Listener;
import com.ellelia.jtest.execution.runtime.api.IAgentSystemRuntimeConsts;
import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.FileResource;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;

/**
 * The <code>instrument</code> task is no longer available.
 * The <code>agent</code> task should be used to collect coverage data.
 */
public abstract class AbstractInstrumentTask extends AbstractCoverageTask
{
   /**
    * Used when no classpathRefId element was given or its text is empty.
    */
   protected static final String _DEFAULT_COVERAGE_CLASSPATH_REFERENCE_ID = "jtest.classpath";
   /**
    * Subdirectory of the temp dir that receives runtime.settings and is itself put on the
    * classpath.
    */
   protected static final String _DEFAULT_COVERAGE_CLASSPATH_SUBPATH = "path";
   protected String _destDir = null;
   protected Boolean _skip = null;
   private String _classpathRefId = null;
   /**
    * Starts as an empty FileSet, so helpers see size 0 until a fileset element replaces it.
    */
   private FileSet _fileset = new FileSet();
   private String _homeParam = null;

   public void addConfiguredClasspathRefId(NestedTypes.SimpleText coverageClasspathRefId)
   {
      _classpathRefId = coverageClasspathRefId.getText();
   }

   public void addConfiguredFileset(final FileSet set)
   {
      _fileset = set;
   }

   @Override
   public void addConfiguredHome(final NestedTypes.SimpleText home)
   {
      _homeParam = home.getText();
   }

   @Override
   public void execute() throws BuildException
   {
      // Thrown on every call, whatever nested elements were configured.
      throw new BuildException("The 'instrument' task has been deprecated and is no longer available. Use the 'agent' task to collect coverage data.");
   }

   protected abstract String getDestDirProperty();
   protected abstract ClassInstrumentator getInstrumentator(List<File> classes, List<File> scope);

   /**
    * With one matched resource, that file's path is added. With more, only the fileset's base
    * directory is added, not each file. A null or empty fileset adds nothing.
    */
   private static void addFilesetToPath(final Project project, final Path classpath, final FileSet fileset)
   {
      if (fileset == null)
      {
         return;
      }
      int size = fileset.size();
      if (size == 0)
      {
         return;
      }
      if (size == 1)
      {
         classpath.add(new Path(project, fileset.iterator().next().toString()));
      }
      else
      {
         classpath.add(new Path(project, fileset.getDir().getAbsolutePath()));
      }
   }

   /**
    * A requested path counts as present only when it equals, as an exact string, the absolute path
    * of a file resource already in ref. Non-file resources and null files are skipped. Missing
    * paths are appended in argument order. Example: ref holds /a/rt.jar and paths are (/a/rt.jar,
    * /t/path), so only /t/path is added.
    */
   private static void addIfNotPresent(Project project, Path ref, String... paths)
   {
      boolean[] founds = new boolean[paths.length];
      for (Iterator<Resource> ite = ref.iterator(); ite.hasNext();)
      {
         Resource res = ite.next();
         if (!(res instanceof FileResource))
         {
            continue;
         }
         FileResource fres = (FileResource) res;
         File f = fres.getFile();
         if (f == null)
         {
            continue;
         }
         String filePath = f.getAbsolutePath();
         for (int i = 0; i < paths.length; ++i)
         {
            if (!founds[i] && paths[i].equals(filePath))
            {
               founds[i] = true;
            }
         }
      }
      for (int i = 0; i < founds.length; ++i)
      {
         if (!founds[i])
         {
            ref.add(new Path(project, paths[i]));
         }
      }
   }

   /**
    * A missing runtime jar surfaces as a BuildException. Resolving the settings path also writes
    * runtime.settings as a side effect.
    */
   private void addRuntimeJarToPath(Project project, Path ref) throws BuildException
   {
      String runtimeJarPath;
      try
      {
         runtimeJarPath = CoverageUtil.getCoverageRuntimeJar(getHome()).getAbsolutePath();
      }
      catch (FileNotFoundException e)
      {
         throw new BuildException(e);
      }
      String instrumentationSettingsPath = getInstrumentationSettingsPath();
      addIfNotPresent(project, ref, runtimeJarPath, instrumentationSettingsPath);
   }

   private List<File> generateInstrumentationScope(final Project project, final FileSet fileset, final File destDir, final Path pathToExtend)
   {
      if (fileset == null)
      {
         log("No instrumentation scope.", Project.MSG_ERR);
         return Collections.emptyList();
      }
      int size = fileset.size();
      if (size == 0)
      {
         log("Empty insrumentation scope.", Project.MSG_ERR);
         return Collections.emptyList();
      }
      // A single matched file is placed on the path and returned as is, with no copying.
      if (size == 1)
      {
         String path = _fileset.iterator().next().toString();
         pathToExtend.add(new Path(project, path));
         return Collections.singletonList(new File(path));
      }
      List<File> files = new ArrayList<File>(size);
      FileSet instrumentationScope = null;
      // When destDir differs from the fileset's base directory, the whole directory is copied and
      // a clone of the fileset is re-rooted at destDir, so the returned files point at the copies.
      // A copy failure is logged and yields an empty list.
      if (destDir != null)
      {
         File origDirFile = fileset.getDir();
         if (!origDirFile.equals(destDir))
         {
            if (!destDir.exists())
            {
               destDir.mkdirs();
            }
            try
            {
               FileUtils.copyDirectory(origDirFile, destDir);
            }
            catch (IOException ioe)
            {
               log(ioe.getMessage(), Project.MSG_ERR);
               log(String.format("Failed to backup %s into %s", origDirFile, destDir), Project.MSG_ERR);
               return Collections.emptyList();
            }
            instrumentationScope = (FileSet) fileset.clone();
            instrumentationScope.setDir(destDir);
         }
         else
         {
            instrumentationScope = fileset;
         }
      }
      else
      {
         instrumentationScope = fileset;
      }

      // Whichever base directory is in effect, the original or the copy, goes on the path, and
      // each matched resource becomes a File.
      pathToExtend.add(new Path(project, instrumentationScope.getDir().getAbsolutePath()));
      for (Iterator<Resource> scopeIter = instrumentationScope.iterator(); scopeIter.hasNext();)
      {
         files.add(new File(scopeIter.next().toString()));
      }
      return files;
   }

   private String getClasspathRefId()
   {
      if (_classpathRefId == null || "".equals(_classpathRefId))
      {
         return _DEFAULT_COVERAGE_CLASSPATH_REFERENCE_ID;
      }
      else
      {
         return _classpathRefId;
      }
   }

   private File getDestDir()
   {
      // Returns null when neither the attribute nor the property yields a path.
      String path = validatePathParameter(_destDir, getDestDirProperty());
      return path != null ? new File(path) : null;
   }

   private String getInstrumentationSettingsPath() throws BuildException
   {
      // The directory is created if needed and the settings file is rewritten on each call.
      File fakePath = new File(getTempDir(), _DEFAULT_COVERAGE_CLASSPATH_SUBPATH);
      fakePath.mkdirs();
      initInstrumentationSettings(fakePath);
      return fakePath.getAbsolutePath();
   }

   private List<File> getProjectClasspath(Project project)
   {
      // Data is fetched for the whole build, but only this project's entry is used.
      Map<Project, Listener.ProjectDataContainer> projectsData = ProjectHandler.getProjectsData(project, this);
      Listener.ProjectDataContainer dataContainer = projectsData.get(project);
      if (dataContainer == null)
      {
         log("No data collected for project: " + project.getName(), Project.MSG_ERR);
         return Collections.emptyList();
      }
      return ProjectHandler.collectClasspath(dataContainer);
   }

   private Path initCoverageClasspath(Project project) throws BuildException
   {
      final String refId = this.getClasspathRefId();
      Path ref = null;
      // Locking on the task keeps two concurrent callers from each creating and registering a
      // separate Path. A reference of another type under this id triggers ClassCastException. It
      // is logged, and a new Path is registered under the same id.
      synchronized (this)
      {
         try
         {
            ref = (Path) project.getReference(refId);
         }
         catch (ClassCastException e)
         {
            log(e.getMessage(), Project.MSG_WARN);
            log(String.format("Classpath with id %s does not exist. Creating new path.", refId), Project.MSG_WARN);
         }
         if (ref == null)
         {
            ref = new Path(project);
            project.addReference(refId, ref);
         }
      }
      return ref;
   }

   private File initInstrumentationSettings(File settingsDir) throws BuildException
   {
      Properties settings = new Properties();
      // The only key written is the data-out location. getRuntimeDataLocation also creates that
      // directory when it uses the default location.
      settings.setProperty(IAgentSystemRuntimeConsts.DATA_OUT_KEY, getRuntimeDataLocation().getAbsolutePath());
      File instrSettings = new File(settingsDir, "runtime.settings");
      log("Exporting runtime data location : " + getRuntimeDataLocation().getAbsolutePath());
      try (FileOutputStream outputStream = new FileOutputStream(instrSettings))
      {
         // Properties.store writes the comment line and a timestamp line before the key.
         settings.store(outputStream, "Temporary Jtest data file");
      }
      catch (FileNotFoundException e)
      {
         throw new BuildException("Could not create output stream for file: " + instrSettings.getAbsolutePath(), e);
      }
      catch (IOException ioe)
      {
         throw new BuildException("Could not write settings to file: " + instrSettings.getAbsolutePath(), ioe);
      }
      return instrSettings;
   }
}
