/*
 * Fills a context tree from each project's classpath data and can print that tree for diagnostics.
 * Each resolved root becomes a Directory child of its project, or the project itself when the root
 * is the project directory, and is paired with a file predicate. Roots are added to the project
 * before the walk starts from them. The walk uses ContextFileFilter and ContextDirectoryFilter and
 * recurses into every directory the directory filter records. The dump methods read the finished
 * tree back and list the files under source roots that never reached it.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.SimplePath;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestDirectory;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.util.filefilters.ContextDirectoryFilter;
import com.ellelia.jtest.context.util.filefilters.ContextFileFilter;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

public class ContextTreeUtil {

  /**
   * Directory names that findSpecialFolders matches exactly, and only directly under the project
   * directory, to add them to the source walk.
   */
  private static final String _OSGI_INF_FOLDER = "OSGI-INF",
      _META_INF_FOLDER = "META-INF", _WEB_INF_FOLDER = "WEB-INF";

  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(ContextTreeUtil.class.getName());

  private ContextTreeUtil() {
  }

  /**
   * Test binary roots get no resource set, so none is filtered, and they are not marked as source
   * directories. Every root is registered on the project before any of them is walked.
   */
  public static void fillContextTestBinaryPaths(Map<File, ContextProject> hProject, ITree tree) {
    for (ContextProject projTmp : hProject.values()) {
      IClasspathResolver opResolver = projTmp.getClasspathResolver();
      String sProjectDirPath = projTmp.getResource().getAbsolutePath();
      // test binary paths file search
      List<IPath> cTestBinaryPath = opResolver.getBinarypath(IClasspathResolver.EPathType.test);
      Map<IJtestResource, Predicate<File>> hResourceFiles =
          getJtestResourcePredicateMap(tree, projTmp,
              new ArrayList<>(cTestBinaryPath),
              Collections.emptySet(),
              sProjectDirPath,
              false);
      projTmp.addBinaryPaths(new ArrayList<>(hResourceFiles.keySet()));

      // iterates on these directories and add corresponding file to the ITree
      hResourceFiles.forEach(ContextTreeUtil::iterateOnProjectFiles);
    }
  }

  /**
   * Returns the walked roots of all projects in one list, project after project. Within a project
   * the order is source paths, then special folders, then resource-only paths, counting only those
   * that exist as directories.
   */
  public static List<IJtestResource> fillContextSourcePaths(Map<File, ContextProject> hProject, ITree tree) {
    List<IJtestResource> cIteratedSourcePath = new LinkedList<>();

    for (ContextProject projTmp : hProject.values()) {
      IClasspathResolver opResolver = projTmp.getClasspathResolver();
      String sProjectDirPath = projTmp.getResource().getAbsolutePath();

      List<IPath> cSourcePath = opResolver.getSourcepath(sProjectDirPath);
      LinkedHashSet<IPath> hsResourcePath =
          new LinkedHashSet<>(opResolver.getResourcepath(sProjectDirPath));
      // resource path file search
      List<IPath> cPathToIterate = new ArrayList<>();
      cPathToIterate.addAll(cSourcePath);
      List<IPath> cSpecialFolders = findSpecialFolders(projTmp, cSourcePath);
      cPathToIterate.addAll(cSpecialFolders);

      // A resource path that is also a source path or special folder leaves the resource set here.
      // It is therefore walked once and without the resource filter. e.g. source [src] and
      // resources [src, res] give the walk [src, res], and only res is filtered.
      hsResourcePath.removeAll(cPathToIterate);
      cPathToIterate.addAll(hsResourcePath);
      Map<IJtestResource, Predicate<File>> hSourcePathsFiles =
          getJtestResourcePredicateMap(tree, projTmp,
              cPathToIterate,
              hsResourcePath,
              sProjectDirPath, true);
      projTmp.addSourcePaths(new ArrayList<>(hSourcePathsFiles.keySet()));

      // iterates on these directories and add corresponding file to the ITree
      hSourcePathsFiles.forEach(ContextTreeUtil::iterateOnProjectFiles);
      cIteratedSourcePath.addAll(hSourcePathsFiles.keySet());
    }
    return cIteratedSourcePath;
  }

  /**
   * Maps each walk root to its predicate in list order. Paths that do not exist or are not
   * directories are skipped without a log.
   */
  private static Map<IJtestResource, Predicate<File>> getJtestResourcePredicateMap(ITree tree,
      ContextProject projTmp,
      List<IPath> cPathToIterate, Set<IPath> hsResourcePath,
      String sProjectDirPath, boolean isSourceDirectory) {
    Map<IJtestResource, Predicate<File>> hSourcePathsFiles = new LinkedHashMap<>();
    for (IPath dirPath : cPathToIterate) {
      File file = new File(dirPath.toOsString());

      if (!file.exists() || !file.isDirectory()) {
        continue;
      }

      Predicate<File> filter;
      if (hsResourcePath.contains(dirPath)) {
        filter = _RESOURCE_FOLDER_CONTENT_FILTER;
      } else {
        // A null predicate is handed to ContextFileFilter as is.
        filter = null;
      }

      // this is used when source path is the root directory of a project
      if (file.getAbsolutePath().equals(sProjectDirPath)) {
        hSourcePathsFiles.put(projTmp, filter);
      } else {
        Directory sourceDirectory = new Directory(tree, projTmp, projTmp, file, isSourceDirectory);
        projTmp.addChild(sourceDirectory);
        hSourcePathsFiles.put(sourceDirectory, filter);
      }
    }
    return hSourcePathsFiles;
  }

  /**
   * Passes every non-file, so directories stay walkable. Among files it keeps only names ending in
   * ".xml" or ".properties" in any case: "app.XML" passes, "Main.java" does not.
   */
  private static final Predicate<File> _RESOURCE_FOLDER_CONTENT_FILTER = file -> {
    return !file.isFile() ||
        file.getName().toLowerCase().endsWith(".xml") ||
        file.getName().toLowerCase().endsWith(".properties");
  };

  /**
   * Finds only immediate subdirectories of the project directory and returns them as absolute
   * SimplePaths.
   */
  private static List<IPath> findSpecialFolders(ContextProject projTmp,
      List<IPath> cSourcePath) {
    List<IPath> cResult = new ArrayList<>();

    File projectDirectory = projTmp.getProjectDirectory();

    File[] cFiles = projectDirectory.listFiles(new FileFilter() {

      @Override
      public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
          if (_WEB_INF_FOLDER.equals(pathname.getName())
              || _META_INF_FOLDER.equals(pathname.getName())
              || _OSGI_INF_FOLDER.equals(pathname.getName())) {
            return true;
          }
        }
        return false;
      }
    });

    // listFiles gives null when the path cannot be read or is not a directory; that case yields an
    // empty result.
    if (cFiles == null || cFiles.length == 0) {
      return cResult;
    }

    for (File file : cFiles) {
      cResult.add(new SimplePath(file.getAbsolutePath()));
    }

    return cResult;

  }

  /**
   * Iterates built ITree on project files.
   */

  private static void iterateOnProjectFiles(IJtestResource parentResource,
      Predicate<File> filterPredicate) {
    File parentFileDirectory = parentResource.getResource();

    boolean isDirectory = parentFileDirectory.exists();

    // A resource whose file no longer exists is logged and not walked.
    if (!isDirectory) {
      LOGGER.error(
          parentFileDirectory.getAbsoluteFile() + " does not exist");
      return;
    }

    // A resource that is a plain file is walked from its parent directory. A file with no parent
    // is logged and skipped.
    if (!parentFileDirectory.isDirectory()) {
      parentFileDirectory = parentFileDirectory.getParentFile();

      if (parentFileDirectory == null) {
        LOGGER.error(
            "Unable to get the parent of: " + parentResource.getResource().getAbsolutePath());
        return;
      }
    }

    ContextFileFilter filter = new ContextFileFilter(parentResource, filterPredicate);
    ContextDirectoryFilter contextDirectoryFilter = new ContextDirectoryFilter(parentResource);

    // The returned iterator is not used; the directories the directory filter records during this
    // call are read back next.
    FileUtils.iterateFiles(parentFileDirectory, filter, contextDirectoryFilter);

    List<IJtestDirectory> cDirectory = contextDirectoryFilter.getContextDirectories();

    // Each recorded directory is walked with the same predicate, so a resource root's filter
    // reaches its whole subtree.
    for (IJtestDirectory directory : cDirectory) {
      iterateOnProjectFiles(directory, filterPredicate);
    }
  }

  public static final void dumpContextTree(ContextTree contextTree,
      List<IJtestResource> cSourcePath,
      IJtestApplicationContext context) {
    // Writes only when both serialization and tech support are enabled. An open failure is logged
    // rather than thrown, and the stream closes on exit.
    if (!context.isSerializeContext() || !context.isTechSupportEnabled()) {
      return;
    }
    try (PrintStream output = new PrintStream(context.getSerializedContextLocation())) {
      dumpContextTree(contextTree, cSourcePath, output);
    } catch (IOException exc) {
      LOGGER.error(
          "Cannot create context serialization log!. Exception: " + exc.getMessage());
    }
  }

  public static final void dumpContextTree(ContextTree contextTree,
      List<IJtestResource> cSourcePath,
      PrintStream output) {
    // Each input returned here must be an IFile, or the cast below throws ClassCastException.
    Collection<ITestableInput> cInput = contextTree.getFilteredFiles(Collections.emptyList());

    output.println("input files: " + cInput.size());

    output.println("context structure:");

    Map<String, IJtestProject> hProject = contextTree.getProjects();

    for (Map.Entry<String, IJtestProject> entry : hProject.entrySet()) {
      IJtestProject project = entry.getValue();
      output.println("project: " + project.getName());
      Map<String, IJtestResource> hResource = entry.getValue().getChildren();
      dump(output, "  ", hResource.values());
    }

    // check which file is not represented in context tree

    Set<File> hsContextFile =
        cInput.stream().map(currentInput -> ((IFile)currentInput).getResource())
            .collect(Collectors.toSet());

    // An extension runs from the first dot of the name, so "Foo.test.java" gives ".test.java". The
    // set starts with three extensions and gains every extension seen in the tree.
    Set<String> hsExtensions = Stream.of(".java", ".xml", ".properties")
        .collect(Collectors.toCollection(HashSet::new));

    hsContextFile.stream().filter(file -> file.getName().contains("."))
        .map(file -> file.getName().substring(file.getName().indexOf(".")))
        .distinct().forEach(sExt -> hsExtensions.add(sExt));

    // Lists every entry under each distinct source root, recursively. It keeps dotted names whose
    // extension is in the set but whose File is not in the tree.
    List<File> cIgnoredFile = cSourcePath.stream().map(res -> res.getResource()).distinct()
        .map(ContextTreeUtil::list).flatMap(cFile -> cFile.stream())
        .filter(file -> !hsContextFile.contains(file))
        .filter(file -> file.getName().contains("."))
        .filter(file -> hsExtensions.contains(file.getName().substring(file.getName().indexOf("."))))
        .collect(Collectors.toList());

    if (cIgnoredFile.size() > 0) {
      output.println("");
      output.println("not in context: " + cIgnoredFile.size());
      cIgnoredFile.forEach(file -> output.println("  " + file.getPath()));
    }
  }

  /**
   * Indents two more spaces per level; a null children map ends that branch.
   */
  private static void dump(PrintStream output, String sOffset, Collection<IJtestResource> cResource) {
    for (IJtestResource resource : cResource) {
      output.println(sOffset + "resource [" + resource.getClass().getSimpleName() + "]: " + resource.getResource());
      Map<String, IJtestResource> hResource = resource.getChildren();
      if (hResource != null) {
        dump(output, sOffset + "  ", resource.getChildren().values());
      }
    }
  }

  /**
   * Depth-first listing in which each subdirectory comes before its own contents. A non-directory
   * or unreadable one yields an empty list.
   */
  private static List<File> list(File file) {
    List<File> cFile = new ArrayList<>();
    if (!file.isDirectory()) {
      return cFile;
    }
    File[] cChildren = file.listFiles();
    if (cChildren == null) {
      return cFile;
    }
    for (File child : cChildren) {
      cFile.add(child);
      if (child.isDirectory()) {
        cFile.addAll(list(child));
      }
    }

    return cFile;
  }

}
