package com.ellelia.jtest.context.api.utils;

import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class ContextUtil {

  private ContextUtil() {
  }

  /**
   * Given the relative path to some java file like "src/com/ellelia/foo/Bar.java",
   * this method returns the java file with that relative path.
   * @param project The project to search in.
   * @param sRelativePath The relative path of the java file, e.g. "src/c/my/pack/A.java"
   * @return The java file with that relative path, {@code null} if such context file was not found.
   */
  @CheckForNull
  public static IJavaFile findByRelativePath( @Nonnull IJtestProject project, @Nonnull String sRelativePath ) {
    // The first segment names the source folder and the rest is the path inside it. For example
    // "src/com/a/B.java" gives the folder "src" and the segments ["com", "a", "B.java"]. A path
    // with no separator leaves no segments, so the result is null.
    String[] asRelativePathSplitted = sRelativePath.split( "[/\\\\]" ); //splits on both / and \
    int iRelativePathLength = asRelativePathSplitted.length - 1;
    String [] asQualifiedNameSplitted = new String[iRelativePathLength];
    System.arraycopy( asRelativePathSplitted, 1, asQualifiedNameSplitted, 0, iRelativePathLength );
    List<IJtestResource> sources = project.getSourcePaths();

    for (IJtestResource source : sources) {
      // Only source folders whose name equals the first segment are searched.
      if (!asRelativePathSplitted[0].equals(source.getName())) {
        continue;
      }
      IJavaFile javaFile = findContextFile(source, new ArrayList<String>(Arrays.asList(asQualifiedNameSplitted)));
      if (javaFile != null) {
        return javaFile;
      }
    }
    return null;
  }

  /**
   * Given the fully qualified name to some java file like "com.ellelia.foo.Bar",
   * this method resolves the java file with package and class name.
   * For example {@code com.ellelia} will be translated to {@code /com/ellelia} (as a directory)
   * and the class name {@code Bar} would be translated to {@code Bar.java}.
   * @param projects The {@link Collection} of projects to search in.
   * @param sQualifiedName The qualified name of the java file, e.g. "com.my.pack.A"
   * @return The java file with fully qualified name, {@code null} if such java file was not found.
   */
  @CheckForNull
  public static IJavaFile findContextFileInProjects( @Nonnull Collection<IJtestProject> projects, @Nonnull String sQualifiedName ) {
    for (IJtestProject project : projects) {
      IJavaFile jf = findContextFileInProject(project, sQualifiedName);
      if (jf != null) {
        return jf;
      }
    }
    return null;
  }

  public static Optional<IBaseJvmFile> getSourceFile( @Nonnull IJtestProject project, @Nonnull String sQualifiedName, String sourceFileName ) {
    if (sourceFileName == null) {
      return Optional.empty();
    }
    // A .java source is resolved by the full qualified name. Any other source is resolved by the
    // top-level class name plus the source file's own extension.
    if (sourceFileName.endsWith(IJavaFile.FILE_EXTENSION)) {
      return Optional.ofNullable(findContextFileInProject(project, sQualifiedName));
    }
    return Optional.ofNullable(findJvmFileInProject(project, getQualifiedNameMainClass(sQualifiedName), getExtension(sourceFileName)));
  }

  private static String getExtension(String sourceName) {
    // The dot is kept, so "A.groovy" gives ".groovy".
    return sourceName.substring(sourceName.lastIndexOf('.'));
  }

  private static String getQualifiedNameMainClass(String className) {
    // Cuts at the first '$': "a.B$C$D" gives "a.B".
    return className.indexOf('$') < 0 ? className : className.substring(0, className.indexOf('$'));
  }

  /**
   * @see #findContextFileInProjects(Collection, String)
   */
  @CheckForNull
  public static IJavaFile findContextFileInProject( @Nonnull IJtestProject project, @Nonnull String sQualifiedName ) {
    return findContextFile(sQualifiedName, project.getSourcePaths(), IJavaFile.class, IJavaFile.FILE_EXTENSION);
  }

  public static IClassFile findClassFileInProject( @Nonnull IJtestProject project, @Nonnull String sQualifiedName ) {
    return findContextFile(sQualifiedName, project.getSourcePaths(), IClassFile.class, IClassFile.FILE_EXTENSION);
  }

  public static IJvmFile findJvmFileInProject( @Nonnull IJtestProject project, @Nonnull String sQualifiedName, @Nonnull String extension ) {
    return findContextFile(sQualifiedName, project.getSourcePaths(), IJvmFile.class, extension);
  }

  private static <T> T findContextFile(String sQualifiedName, List<IJtestResource> sources, Class<T> clazz, String extension) {
    // Each dotted segment is looked up as a directory. A segment with no matching directory is
    // retried with the extension, so "com.a.B" with ".java" finds com/a/B.java.
    String [] asQualifiedNameSplitted = sQualifiedName.split( "\\." );
    for (IJtestResource source : sources) {
      T javaFile = findFile(source, Arrays.asList(asQualifiedNameSplitted), clazz, extension);
      if (javaFile != null) {
        return javaFile;
      }
    }
    return null;
  }

  public static Optional<IClassFile> findBinaryFileInProject( IJtestProject project, String sQualifiedName ) {
    String[] asQualifiedNameSplitted = sQualifiedName.split("\\.");
    // Only the TEST binary paths are searched.
    List<IJtestResource> dirsToCheck = project.getBinaryPaths(IJtestProject.EPathType.TEST);
    for (IJtestResource dir : dirsToCheck) {
      IClassFile classFile = findFile(dir, Arrays.asList(asQualifiedNameSplitted), IClassFile.class, IClassFile.FILE_EXTENSION);
      if (classFile != null) {
        return Optional.of(classFile);
      }
    }
    return Optional.empty();
  }

  public interface ICompilationFinder {
    IJtestCompilation findCompilation(String fileName);
  }

  public static File findClassFile(IJavaFile javaFile, ICompilationFinder finder) {
    String fqName = javaFile.getQualifiedName();
    String className = javaFile.getSimpleName();
    String location = javaFile.getFileLocation().getAbsolutePath();

    return findClass(fqName, className, location, finder);
  }

  /**
   * Looks for the <code>.class</code> file of the <code>.java</code> file whose location
   * is specified as the third parameter.
   * The class to search for is specified by supplying the fully qualified name of that class
   * (the first parameter)
   *
   * @param fqName the fully qualified name of the class to search
   * @param className the simple name (name without package) of the class to search
   * @param location the location of the <code>.java</code> file with for the class
   * @param finder the {@link ICompilationFinder} used to find the {@link IJtestCompilation}
   *   information for the given <code>.java</code> location
   * @return the <code>.class</code> file for the class with the given name and
   *   from the given <code>.java</code> file location or <code>null</code>
   *   if could not be found
   */
  public static File findClass(String fqName, String className, String location, ICompilationFinder finder) {
    // Null is returned when className is null or is not a suffix of fqName. A nested simple name
    // such as "Outer.Inner" becomes "Outer$Inner.class".
    if (className != null && fqName.endsWith( className )) {
      // The package keeps its trailing dot, so the separator is doubled. java.io.File normalizes
      // that.
      String packageName = fqName.substring(0, fqName.lastIndexOf( className ));
      String packagePath = packageName.replace('.', File.separatorChar);
      String classFileName = className.replace('.', '$');
      File file = new File(packagePath + File.separator + classFileName + IClassFile.FILE_EXTENSION);
      // The compilation is looked up by the .java location. If there is no compilation or no
      // binary path, the result is null.
      IJtestCompilation compilation = finder.findCompilation(location);
      if (compilation == null) {
        return null;
      }
      List<String> binarypath = compilation.getBinarypath();
      if (binarypath == null || binarypath.isEmpty()) {
        return null;
      }
      // The first binary path entry that holds an existing file wins.
      for (String path: binarypath) {
        File proposal = new File(path + File.separator + file.getPath());
        if (proposal.exists()) {
          return proposal;
        }
      }
    }
    return null;
  }

  public static FQNameToFileMap createFQNameMap(ITree context) {
    FQNameToFileMap map = new FQNameToFileMap();
    // A null context gives an empty map.
    if (context == null) {
      return map;
    }
    Collection<ITestableInput> files = context.getFilteredFiles(Collections.<IExcludeFilter>singletonList(new CollectAllJavaFilesFilter()));
    for (ITestableInput file : files) {
      // The filter only admits JAVA resources, and the cast relies on that.
      IFile javafile = (IFile) file;
      // The key is namespace plus the name without ".java": "com.a" and "B.java" give "com.a.B".
      map.put(join(javafile.getNamespace(), trimJava(javafile.getName())), javafile);
    }
    return map;
  }

  private static String trimJava(String name) {
    return name.endsWith(IJavaFile.FILE_EXTENSION) ? name.substring(0, name.length() - IJavaFile.FILE_EXTENSION.length()) : name;
  }

  private static String join(String namespace, String name) {
    // A namespace that is blank after trimming means the default package. A non-blank namespace is
    // joined untrimmed.
    return namespace.trim().length() > 0 ? namespace + "." + name : name;
  }

  /**
   * Accepts every JAVA resource, so it always reports zero excluded.
   */
  private static class CollectAllJavaFilesFilter
      implements
      IExcludeFilter<IFile> {

    @Override
    public int getNumberOfExcluded() {
      return 0;
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isScoped( IFile testable ) {
      if (testable.getType() == IJtestResource.TYPE.JAVA) {
        return true;
      }
      return false;
    }
  }

  /**
   * Files are keyed by top-level qualified name. A second put with the same key replaces the
   * first.
   */
  public static class FQNameToFileMap {
    private Map<String, IFile> _fqnameToFile = new HashMap<String, IFile>();

    public void put(String sFQName, IFile file) {
      _fqnameToFile.put(sFQName, file);
    }

    public IFile get(String sFQName) {
      if (sFQName == null) {
        return null;
      }
      // Nested names map to their top-level file: "com.a.B$C" looks up "com.a.B".
      String key = extractTopClass(sFQName);
      return _fqnameToFile.get(key);
    }

    private static String extractTopClass(String sFQName) {
      // A '$' at index 0 is not treated as a nesting mark.
      return sFQName.indexOf('$') > 0 ? sFQName.substring( 0, sFQName.indexOf('$') ) : sFQName;
    }

    public int size() {
      return _fqnameToFile.size();
    }
  }

  /**
   * Walks one child per segment. At the first missing segment it tries that segment plus ".java"
   * and stops, ignoring any segments left. This makes "com.a.B.Inner" resolve to B.java. An empty
   * segment list returns null.
   */
  private static IJavaFile findContextFile(
                                            IJtestResource source,
                                            List<String> nameSplitted ) {
    IJtestResource parent = source;
    IJtestResource child = null;
    for (int i=0; i<nameSplitted.size(); i++) {
      child = parent.getChild( nameSplitted.get( i ) );
      if (child == null) {
        child = parent.getChild( nameSplitted.get( i ) + IJavaFile.FILE_EXTENSION);
        return child instanceof IJavaFile ? (IJavaFile)child : null;
      }
      parent = child;
    }
    // A walk that matches every segment still needs the last child to be a Java file. A directory
    // gives null.
    return child instanceof IJavaFile ? (IJavaFile)child : null;
  }

  /**
   * Same walk as the .java lookup, with the given extension and result type. Only an instance of
   * clazz is returned, otherwise null.
   */
  private static <T> T findFile(
                                IJtestResource source,
                                List<String> nameSplitted,
                                Class<T> clazz,
                                String extension) {
    IJtestResource parent = source;
    IJtestResource child = null;
    for (int i=0; i<nameSplitted.size(); i++) {
      child = parent.getChild( nameSplitted.get( i ) );
      if (child == null) {
        child = parent.getChild( nameSplitted.get( i ) + extension);
        return clazz.isInstance( child ) ? clazz.cast( child ) : null;
      }
      parent = child;
    }
    return clazz.isInstance( child ) ? clazz.cast( child ) : null;
  }

}
