/*
 * Represents one project as the root resource of a context tree: it has no parent, reports itself
 * as its own project, and holds the resolvers, generator details and extras passed at
 * construction. Builders register top-level children by name, source files, and source and binary
 * path lists through the add methods. Readers get the same live collections back from the getters.
 * Source files are kept twice, in an ordered list and in a set of slash-separated relative paths,
 * so that existence checks are set lookups. Equality and hash code depend only on the project
 * name.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.IEncodingResolver;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IProjectExtras;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class ContextProject extends AbstractResource implements IJtestProject {
  /**
   * Top-level resources keyed by their getName(); adding a second child with the same name
   * replaces the first.
   */
  private final Map<String,IJtestResource> _children = new HashMap<>( 100);
  private final File _projectDirectory;
  private final String _projectRelativePath;
  private String _sProjectName = null;
  private final List<IJtestResource> _sourcePaths = new LinkedList<>();
  private final List<IJtestResource> _binaryPaths = new ArrayList<>();
  private final List<IFile> _sourceFiles = new ArrayList<>();
  /**
   * Holds keys in the form built by addSourceFile, kept alongside _sourceFiles so that
   * isSourceFileExisiting is a constant-time lookup.
   */
  private final Set<String> _sourceFilesSet = new HashSet<>();
  private final IEncodingResolver _encodingResolver;
  private final IClasspathResolver _classpathResolver;
  private final String _sGeneratedBy;
  private final String _sGeneratorVersion;
  private final IProjectExtras _extras;

  public ContextProject( ITree root, String sProjectName,
                         @Nonnull File underlyingResource,  // project directory or a file inside it
                         IEncodingResolver encodingResolver,
                         IClasspathResolver classpathResolver,
                         String sGeneratedBy,
                         String sGeneratorVersion,
                         IProjectExtras extras ) {
    super( root, underlyingResource);
    _sProjectName = sProjectName;
    _encodingResolver = encodingResolver;
    _classpathResolver = classpathResolver;
    // When given a file inside the project, the directory is that file's parent; otherwise the
    // argument itself is taken as the directory.
    _projectDirectory = underlyingResource.isFile() ? underlyingResource.getParentFile() : underlyingResource;
    final String sProjectDirName = _projectDirectory.getName();
    // Prefixes a slash only when it is missing, so a directory named core gives /core.
    _projectRelativePath = sProjectDirName.startsWith( "/") ? sProjectDirName : "/" + sProjectDirName;
    _sGeneratedBy = sGeneratedBy;
    _sGeneratorVersion = sGeneratorVersion;
    _extras = extras;
  }

  public String getName() {
    return _sProjectName;
  }

  public void addChild( IJtestResource contextChild) {
    _children.put( contextChild.getName(), contextChild);
  }

  public void addSourceFile( IFile source) {
    _sourceFiles.add( source);
    // Builds the set key by turning the namespace into a path and appending the file name:
    // namespace com.acme and name Foo.java give com/acme/Foo.java, while an empty namespace gives
    // just Foo.java. The list keeps duplicates, but the set does not.
    _sourceFilesSet.add( getNamespace( source).replace( '.', '/') + source.getName());
  }

  private static String getNamespace( IFile file) {
    // Adds a trailing dot only to a non-empty namespace, so files in the default package get a key
    // with no leading slash.
    return file.getNamespace().isEmpty() ? "" : file.getNamespace() + ".";
  }

  @Deprecated
  public List<IFile> getSourceFiles() {
    return _sourceFiles;
  }

  public boolean isSourceFileExisiting( String sourcePath) {
    // Expects the path in the same slash form built by addSourceFile, including the file
    // extension; a dotted name will not match.
    return _sourceFilesSet.contains( sourcePath);
  }
  
  public void addSourcePaths( List<IJtestResource> sourcepaths) {
    _sourcePaths.addAll( sourcepaths);
  }

  public void addBinaryPaths( List<IJtestResource> binaryPaths) {
    _binaryPaths.addAll( binaryPaths);
  }

  public IJtestResource getChild( String sName) {
    return _children.get( sName);
  }

  public Map<String,IJtestResource> getChildren() {
    return _children;
  }

  public IClasspathResolver getClasspathResolver() {
    return _classpathResolver;
  }

  public IEncodingResolver getEncodingResolver() {
    return _encodingResolver;
  }

  public IJtestResource getParent() {
    return null;
  }

  public IJtestProject getProject() {
    return this;
  }

  public String getProjectName() {
    return _sProjectName;
  }

  public List<IJtestResource> getSourcePaths() {
    return _sourcePaths;
  }

  /**
   * Returns the same list for every path type; the argument is not consulted.
   */
  public List<IJtestResource> getBinaryPaths( EPathType pathType) {
    return _binaryPaths;
  }

  @Nonnull
  public File getProjectDirectory() {
    return _projectDirectory;
  }

  @Nonnull
  public String getProjectRelativePath() {
    return _projectRelativePath;
  }

  public IProjectExtras getExtras() {
    return _extras;
  }

  public String getGeneratedBy() {
    return _sGeneratedBy;
  }

  public String getGeneratorVersion() {
    return _sGeneratorVersion;
  }

  @Override
  public boolean equals( Object obj) {
    if( this == obj) {
      return true;
    }
    if( obj == null) {
      return false;
    }
    if( getClass() != obj.getClass()) {
      return false;
    }
    ContextProject other = (ContextProject)obj;
    // Two projects are equal when both names are null or both names are equal; directory, files
    // and resolvers are ignored.
    if( _sProjectName == null) {
      if( other._sProjectName != null) {
        return false;
      }
    }
    else if( !_sProjectName.equals( other._sProjectName)) {
      return false;
    }
    return true;
  }

  public TYPE getType() {
    return TYPE.PROJECT;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Consistent with equals because it depends on the name alone, with a null name contributing
    // 0.
    result = prime * result + ((_sProjectName == null) ? 0 : _sProjectName.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper( getClass())
                      .add( "Project name", _sProjectName)
                      .add( "Location", getResource().toString())
                      .toString();

  }
}
