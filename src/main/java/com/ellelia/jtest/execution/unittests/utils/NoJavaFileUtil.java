package com.ellelia.jtest.execution.unittests.utils;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.UnitTestsCommonUtil;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Resolves the path reported for a non-Java test source to a file in the project and wraps it as
 * an IFile so it can be used as a test location.
 */
public class NoJavaFileUtil {
  private static final String _filePrefix = "file:"; //$NON-NLS-1$

  public static String getRelativeToProjectPath(ITestResult testResultFile, String sFullPath) {
    // The project name is read before the null check, so testResultFile and its project must be
    // non-null even when sFullPath is null.
    String projectName = testResultFile.getProject().getProjectDirectory().getName();
    if (null == sFullPath) {
      return null;
    }
    // Every occurrence of "file:" is removed, not only a leading one.
    if (sFullPath.contains(_filePrefix)) {
      sFullPath = sFullPath.replace(_filePrefix, ""); //$NON-NLS-1$
    }
    return getPathAfterProjectName(sFullPath, projectName);
  }

  /**
   * The project name is matched literally. String.split drops trailing empty parts, so the tail is
   * returned only when the name splits the path into exactly two parts. For example,
   * "/ws/demo/src/a.feature" with project "demo" gives "/src/a.feature". A path ending in the
   * name, or holding it twice, is returned whole.
   */
  private static String getPathAfterProjectName(String sPath, String sProjectName) {
    String[] split = sPath.split(Pattern.quote(sProjectName));
    if (split.length != 2) {
      return sPath;
    }

    return split[1];
  }

  @CheckForNull
  public static Pair<String, File> findByPath(@Nonnull IJtestProject project, String sFullPath) {
    if (sFullPath == null) {
      return null;
    }

    File projectDirectory = project.getProjectDirectory();
    File feature = null;
    String relativePath = null;
    // Paths starting with "file" are resolved against the project directory. Both the absolute and
    // the relative form go through decodeUri, which logs its errors through StaticLogger.error.
    if (sFullPath.startsWith("file")) { //$NON-NLS-1$
      sFullPath = sFullPath.replace(_filePrefix, ""); //$NON-NLS-1$

      String result = null;
      String path = projectDirectory.getAbsolutePath() + File.separator + sFullPath;
      result = UnitTestsCommonUtil.decodeUri(path, StaticLogger::error);
      relativePath = UnitTestsCommonUtil.decodeUri(sFullPath, StaticLogger::error);
      // If decodeUri returns null, feature stays null and the method returns null below.
      if (result != null) {
        feature = new File(result);
      }
    }
    else { //load file by full path
      relativePath = getPathAfterProjectName(sFullPath, projectDirectory.getName());
      feature = new File(sFullPath);
    }
    // Only files that exist on disk are returned, so a non-null Pair always points at an existing
    // file.
    if (feature == null || !feature.exists()) {
      return null;
    }
    return new Pair<>(relativePath, feature);

  }

  /**
   * Returns null when the event has no path or the file cannot be found. A null source range gives
   * a location without a range, and an empty one gives line 0.
   */
  public static ITestLocation createTestLocation(TestEvent eventLocation, ITestResult testResult) {
    TestEvent.Location location = eventLocation.getLocation();
    if (null == location.getPath()) {
      return null;
    }
    String line = location.getSourceRange();

    Pair<String, File> byPath = findByPath(testResult.getProject(), location.getPath());
    if (null == byPath) {
      return null;
    }
    IFile featureIFile = createFeatureIFile(testResult.getProject(), byPath);
    SourceRange range = null;
    if (null != line) {
      int parseInt;
      if (line.isEmpty()) {
        parseInt = 0;
      }
      else {
        // Non-numeric range text throws NumberFormatException, which is not caught here.
        parseInt = Integer.parseInt(line);
      }
      range = new SourceRange(parseInt);
    }
    return new TestLocation(featureIFile, range);
  }

  /**
   * Builds a childless IFile over the resolved pair. The first element is the project-relative
   * path and the second is the file on disk. The extension is always ".feature", the type is
   * UNKNOWN, and the parent is the project.
   */
  public static IFile createFeatureIFile(IJtestProject project, Pair<String, File> feature) {
    return new IFile() {
      @Nonnull
      public String getExtension() {
        return ".feature"; //$NON-NLS-1$
      }

      @Nonnull
      public String getNamespace() {
        return ""; //$NON-NLS-1$
      }

      // Attributes live only in this instance. getAttributeNames hands out a copy of the key set.
      private final Map<String, String> _attrs = new HashMap<>();

      /**
       * Returns the identifier of this file's project (the project name).
       */
      public String getProjectId() {
        return project.getProjectName();
      }

      /**
       * Returns the name of this file's project.
       */
      @Override
      public String getProjectName() {
        return project.getProjectName();
      }

      public File getProjectLocation() {
        return project.getResource();
      }

      /**
       * Returns the project path of this file's project.
       */
      public String getProjectPath() {
        return createProjectPath(project);
      }

      public String getProjectRelativePath() {
        return feature.getFirst();
      }

      /**
       * Returns the native file system location of this file.
       *
       * @return file location
       */
      public File getFileLocation() {
        return feature.getSecond();
      }

      /***
       * Returns file encoding. The default implementation returns the encoding specified by the "file.encoding" property
       *
       * @return encoding name
       */
      public String getEncoding() {
        return System.getProperty("file.encoding", StandardCharsets.UTF_8.name()); //$NON-NLS-1$
      }

      /**
       * Adds an attribute to the file and overrides previous attribute with the same name.
       * A <code>null</code> value removes the attribute.
       *
       * @param sName
       *          attribute name
       * @param sValue
       *          attribute value
       */
      public void addAttribute(String sName, String sValue) {
        if (sValue == null) {
          _attrs.remove(sName);
        }
        else {
          _attrs.put(sName, sValue);
        }
      }

      /**
       * Returns file attribute names.
       *
       * @return file attribute names
       */
      public Set<String> getAttributeNames() {
        return new HashSet<>(_attrs.keySet());
      }

      /**
       * Returns a file attribute value.
       *
       * @param sName
       *          attribute name
       *
       * @return attribute value or null if attribute was not found.
       */
      public String getAttribute(String sName) {
        return _attrs.get(sName);
      }

      public void addChild(IJtestResource child) {
      }

      @CheckForNull
      public IJtestResource getChild(@Nonnull String sName) {
        return null;
      }

      @CheckForNull
      public Map<String, IJtestResource> getChildren() {
        return new HashMap<>();
      }

      @CheckForNull
      public IJtestResource getParent() {
        return project;
      }

      @Nonnull
      public IJtestProject getProject() {
        return project;
      }

      @Nonnull
      public ITree getContextTree() {
        return project.getContextTree();
      }

      @Override
      public String getName() {
        return feature.getSecond().getName();
      }

      @Nonnull
      public File getResource() {
        return feature.getSecond();
      }

      public TYPE getType() {
        return TYPE.UNKNOWN;
      }

      public boolean isTemporary() {
        return false;
      }

      // Read once when the instance is created. When true, the project's relative path is used.
      // Otherwise the project name is prefixed with "/" if needed, so "demo" becomes "/demo".
      private final boolean bProjectPathFromDirName =
        Boolean.parseBoolean(System.getProperty("jtest.project.path.format.dir", "false")); //$NON-NLS-1$ //$NON-NLS-2$

      private String createProjectPath(IJtestProject iProject) {
        if (bProjectPathFromDirName) {
          return iProject.getProjectRelativePath();
        }
        else {
          String sProjectPath = iProject.getProjectName();
          if (!sProjectPath.startsWith("/")) //$NON-NLS-1$
          {
            return "/" + sProjectPath; //$NON-NLS-1$
          }
          return sProjectPath;
        }
      }
    };
  }
}
