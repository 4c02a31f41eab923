/*
 * Holds the projects of an analysis by name and every registered file by path, and hands out the
 * files that pass a set of scope filters. Files come back in the order they were first added.
 * getFilteredClasses reuses the general filter with one anonymous filter that keeps only the
 * listed Java classes.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextTree implements ITree {
  /**
   * Keyed by project name; addChild and addContextProject store into it the same way, so a later
   * project with an equal name replaces the earlier one.
   */
  private final Map<String,IJtestProject> _projects = new HashMap<>();
  /**
   * Keyed by the file's path; re-adding the same path replaces the file but keeps its original
   * position.
   */
  private final Map<String,IFile> _files = new LinkedHashMap<>(); // Keeps files in insertion order

  public void addChild( IJtestProject project) {
    _projects.put( project.getName(), project);
  }

  public void addContextProject( ContextProject project) {
    _projects.put( project.getName(), project);
  }

  public void addFile( IFile file) {
    _files.put( file.getResource().getPath(), file);
  }

  public IJtestProject getProject( String sName) {
    return _projects.get( sName);
  }

  public Map<String,IJtestProject> getProjects() {
    return _projects;
  }

  public Collection<ITestableInput> getFilteredFiles( List<IExcludeFilter> excludes) {
    List<ITestableInput> filteredFiles = new LinkedList<>();
    Iterator<IFile> filesIter = _files.values().iterator();
    while( filesIter.hasNext()) {
      IFile iFile = filesIter.next();
      boolean bExcluded = false;
      // A file is kept only if every filter scopes it; the first filter that does not excludes it,
      // and an empty filter list keeps all files.
      for( IExcludeFilter excludeFilter : excludes) {
        if( !excludeFilter.isScoped( iFile)) {
          bExcluded = true;
          break;
        }
      }
      if( !bExcluded) {
        filteredFiles.add( iFile);
      }
    }
    return filteredFiles;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper( ContextTree.class)
                      .add( "Projects", _projects)
                      .add( "Number of files", _files.size())
                      .toString();
  }

  public Collection<ITestableInput> getFilteredClasses(final Set<String> fqNames) {
    return getFilteredFiles( Collections.singletonList( (IExcludeFilter)new IExcludeFilter() {
      @Override
      public boolean isScoped( IJtestResource testable) {
        if( testable.getType() == IJtestResource.TYPE.JAVA) {
          IJavaFile javaFile = ((IJavaFile)testable);
          String fqName = javaFile.getQualifiedName();
          // Compares in slash form, so fqNames must hold names like com/acme/Foo rather than
          // com.acme.Foo.
          return fqNames.contains( toInternalName(fqName));
        }
        // Files of any other type are never scoped and so are left out.
        return false;
      }
      
      private String toInternalName( String sFQName) {
        return sFQName.replace( '.', '/');
      }
      
      public int getNumberOfExcluded() {
        return 0;
      }
      
      public boolean isEnabled() {
        return true;
      }
    }));
  }
  
}
