/*
 * Models a file node in a project's resource tree. Each file holds its parent, its project, a
 * project path, a path relative to the project, a namespace taken from its parent directory, and a
 * set of string attributes. The constructor computes these in a fixed order. It then hands the
 * finished object to the tree and, through a callback, to the project. Subclasses can replace both
 * that callback and the function that builds the relative path.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestDirectory;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import javax.annotation.concurrent.GuardedBy;

public abstract class AbstractFile
  extends AbstractResource
  implements IFile
{
  private final IJtestResource _parent;
  @GuardedBy ( "itself" ) private final Map< String, String > _attrs;
  protected String _sNamespace;  //This is mutable, so it shouldn't be final.
  private final String _sProjectPath;
  private final String _sPathRelativeToProjectDir;
  protected final IJtestProject _contextProject;

  protected AbstractFile( ITree contextTree,
                          IJtestProject contextProject,
                          IJtestResource parent,
                          File underlyingResource )
  {
    // Default wiring passes the new file to the project's addSourceFile and builds its relative
    // path with getProjectRelativePath below.
    this( contextTree, contextProject, parent,
        underlyingResource, IJtestProject::addSourceFile, AbstractFile::getProjectRelativePath );
  }

  protected AbstractFile( ITree contextTree,
                          IJtestProject contextProject,
                          IJtestResource parent,
                          File underlyingResource,
                          BiConsumer<IJtestProject, AbstractFile> contextExtend,
                          BiFunction<String, IJtestResource, String> getProjectRelativePath )
  {
    // Must run first, because getName, used by the path function below, reads the file held by the
    // superclass.
    super( contextTree, underlyingResource );
    _contextProject = contextProject;
    _parent = parent;
    _attrs = new ConcurrentHashMap<>();
    _sProjectPath = createProjectPath( contextProject );
    _sPathRelativeToProjectDir = getProjectRelativePath.apply(getName(), parent);
    _sNamespace = resolveNamespace( _parent );

    // Registration comes after every field here is set but before any subclass constructor body
    // runs, so subclass fields are still unset when the tree and the project first see this
    // object.
    contextTree.addFile( this );
    contextExtend.accept( _contextProject, this );
  }

  /**
   * Walks from the parent up to, but not including, the project, prepending one piece per level.
   * Example: A.java in directory com inside source directory /p/src, under project directory /p,
   * becomes com/A.java and then src/com/A.java.
   */
  static String getProjectRelativePath(String fileName, IJtestResource parent) {
    final StringBuilder pathBuilder = new StringBuilder(fileName);
    for (
        IJtestResource res = parent;
        res != null && !(res instanceof IJtestProject);
        res = res.getParent()
    ) {
      // A source directory adds nothing when it is the project directory itself. Inside the
      // project it adds its relative path with backslashes turned into slashes, and outside it
      // adds EXT. The walk continues past it to any enclosing nodes.
      if (res instanceof IJtestDirectory && ((IJtestDirectory) res).isSourceDirectory()) {
        String parentPath = res.getResource().getAbsolutePath();
        String projectDirPath = parent.getProject().getProjectDirectory().getAbsolutePath();
        if (!parentPath.equals(projectDirPath)) {
          // prepend '/'
          pathBuilder.insert(0, "/");
          // prepend path to source directory relative to the project
          if (parentPath.startsWith(projectDirPath + File.separator)) {
            String sourceDirRelativePath = parentPath.substring(projectDirPath.length() + 1);
            sourceDirRelativePath = sourceDirRelativePath.replace("\\", "/");
            pathBuilder.insert(0, sourceDirRelativePath);
          } else {
            // it's external source directory, prepend 'EXT'
            pathBuilder.insert(0, "EXT");
          }
        }
      } else {
        // prepend node name with '/'
        pathBuilder.insert(0, "/");
        pathBuilder.insert(0, res.getName());
      }
    }
    return pathBuilder.toString();
  }

  /**
   * With parent namespace a.b and parent directory c, the result is a.b.c. With an empty namespace
   * only the parent's name is used (com), except for a source directory directly under the
   * project, which adds nothing. A parent that is not a directory gives an empty namespace.
   */
  private static String resolveNamespace(IJtestResource parent) {
    if(parent instanceof IJtestDirectory){
      String namespace = ((IJtestDirectory)parent).getNamespace();
      if(!Strings.isNullOrEmpty(namespace)){
        namespace = namespace + '.' +parent.getName(); 
      }
      else if(!(((IJtestDirectory)parent).isSourceDirectory() && parent.getParent()instanceof IJtestProject)){
        namespace = namespace + parent.getName();
      }
      return namespace;
    }
    return "";
  }

  /**
   * Read once when the class loads, so later changes to the system property have no effect.
   */
  private static final boolean bProjectPathFromDirName
    = Boolean.parseBoolean( System.getProperty( "jtest.project.path.format.dir", "false" ) );

  /**
   * Example: with the property unset, a project named demo yields /demo, while /demo stays
   * unchanged.
   */
  private static String createProjectPath( IJtestProject project )
  {
    if( bProjectPathFromDirName ) {
      return project.getProjectRelativePath();
    }
    String sProjectPath = project.getProjectName();
    if( !sProjectPath.startsWith( "/" ) ) {
      return "/" + sProjectPath;
    }
    return sProjectPath;
  }

  private static String getExtension( File file )
  {
    return Files.getFileExtension( file.getName() );
  }

  @Override
  public void addChild( IJtestResource child )
  {}

  public IJtestResource getChild( String sName )
  {
    return null;
  }

  @Override
  public Map< String, IJtestResource > getChildren()
  {
    return null;
  }

  public String getEncoding()
  {
    return _contextProject.getEncodingResolver().getEncoding( getFileLocation().getAbsolutePath() );
  }

  public String getExtension()
  {
    return getExtension( getFileLocation() );
  }

  public File getFileLocation()
  {
    return getResource();
  }

  @Override
  public String getNamespace()
  {
    return _sNamespace;
  }

  @Override
  public IJtestResource getParent()
  {
    return _parent;
  }

  @Override
  public IJtestProject getProject()
  {
    return _contextProject;
  }

  public String getProjectId()
  {
    return _contextProject.getProjectName();
  }

  public File getProjectLocation()
  {
    return _contextProject.getResource();
  }

  public String getProjectName()
  {
    return _contextProject.getProjectName();
  }

  public String getProjectPath()
  {
    return _sProjectPath;
  }

  public String getProjectRelativePath()
  {
    return _sPathRelativeToProjectDir;
  }

  /**
   * A null value removes the attribute, because ConcurrentHashMap refuses null values; the map
   * also refuses a null name.
   */
  public void addAttribute( String sName, String sValue )
  {
    if( sValue == null ) {
      _attrs.remove( sName );
    }
    else {
      _attrs.put( sName, sValue );
    }
  }

  /**
   * Returns a snapshot copy, so callers can iterate over it without seeing later writes.
   */
  public Set< String > getAttributeNames()
  {
    return new HashSet<>( _attrs.keySet() );
  }

  public String getAttribute( String sName )
  {
    return _attrs.get( sName );
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( AbstractFile.class )
        .add( "name", getName() )
        .toString();
  }
}
