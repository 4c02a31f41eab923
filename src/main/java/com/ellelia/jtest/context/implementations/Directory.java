/*
 * Models a directory node in the context tree, with its parent, owning project, and children keyed
 * by file name. Its main logic is getNamespace, which derives a dotted package name lazily from
 * the chain of parents and caches it. Equality and hash code combine the file, namespace, source
 * flag and parent, so computing either one triggers the namespace calculation.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.ellelia.jtest.context.api.IJtestDirectory;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Directory extends AbstractResource implements IJtestDirectory {
  
  private final boolean _bSourceDirectory;
  private final IJtestResource _parent;
  private final Map<String,IJtestResource> _children = new HashMap<>();
  private IJtestProject _contextProject = null;
  /**
   * Cached result of getNamespace; null until first computed.
   */
  private String _sNamespace = null;
  
  public Directory( ITree contextTree, IJtestProject contextProject, IJtestResource parent, File underlyingResource, boolean bIsSourceDirectory) {
    super( contextTree, underlyingResource);
    _contextProject = contextProject;
    _parent = parent;
    _bSourceDirectory = bIsSourceDirectory;
  }

  public Directory( ITree contextTree, IJtestProject contextProject, IJtestResource parent, File underlyingResource) {
    this( contextTree, contextProject, parent, underlyingResource, false);
  }

  public void addChild( IJtestResource resource) {
    // Keyed by the underlying file name, so a child with the same file name replaces the previous
    // one.
    _children.put( resource.getResource().getName(), resource);
  }

  public IJtestResource getChild( String sName) {
    return _children.get( sName);
  }

  public Map<String,IJtestResource> getChildren() {
    return _children;
  }

  public IJtestResource getParent() {
    return _parent;
  }


  public IJtestProject getProject() {
    return _contextProject;
  }

  public boolean isSourceDirectory() {
    return _bSourceDirectory;
  }

  /**
   * The namespace is the package of the directory that contains this one and does not include this
   * directory's own name. For project/src/com/acme/util with src a source directory: src gives
   * empty, com gives empty because its parent is a source directory directly under the project,
   * acme gives com, and util gives com.acme.
   */
  public String getNamespace() {
    if (_sNamespace == null) {
      // Source directories and directories directly under the project start a new root, so their
      // namespace is empty.
      if( isSourceDirectory() || getParent() instanceof IJtestProject) {
        _sNamespace = "";
      } else if( getParent() instanceof IJtestDirectory) {
        _sNamespace = ( (IJtestDirectory)getParent()).getNamespace();
        if( !Strings.isNullOrEmpty( _sNamespace)) {
          // A non-empty parent namespace is extended with the parent's name.
          _sNamespace = _sNamespace + "." + getParent().getName();
        }
        else if( ( ( IJtestDirectory)getParent()).isSourceDirectory() && getParent().getParent() instanceof IJtestProject) {
          ;
        }
        else {
          // Otherwise the parent's name becomes the first segment.
          _sNamespace = _sNamespace + getParent().getName();
        }
      }
    }
    return _sNamespace;
  }

  public TYPE getType() {
    return TYPE.DIR;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper( getClass())
                      .add( "Directory", getResource().getPath())
                      .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hash( _bSourceDirectory, getResource(), _parent, getNamespace());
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
    Directory other = (Directory)obj;
    if( Objects.equals( getResource(), other.getResource()) && Objects.equals( getNamespace(), other.getNamespace())
        && Objects.equals( _bSourceDirectory, other._bSourceDirectory) && Objects.equals( _parent, other._parent)) {
      return true;
    }
    return false;
  }
}
