/*
 * Shared logic for classpath resolvers that picks subsets of a project's Java source files,
 * following the order of project.getSourceFiles(). getCompiledSources cuts the project's Java
 * files into fixed-size chunks and returns the chunk that contains a given source. getMoreSources
 * returns a source plus further Java files from the same compilation.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.ICompilation;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IProject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements some functionality common for classpath resolvers, so they can
 * extend this class instead of implementing {@link IClasspathResolver}.
 * 
 */
public abstract class AbstractClasspathResolver implements IClasspathResolver {

  /**
   * {@inheritDoc}
   */
  public List<IJavaFile> getCompiledSources( IFile sourceFile, IProject project, int numberOfSources ) {
    final List<IFile> projectSources = project.getSourceFiles();
    // Zero, a negative count, or a count above the number of all project files (not only Java
    // ones) returns every Java file.
    if( numberOfSources > projectSources.size() || numberOfSources <= 0 ) {
      // return all if numberOfSources is greater than all source files count
      final List<IJavaFile> allSources = new ArrayList<>( projectSources.size() );
      for( final IFile source : projectSources ) {
        if( source instanceof IJavaFile ) {
          allSources.add( (IJavaFile) source );
        }
      }
      return allSources;
    }

    final List<IJavaFile> tmp = new ArrayList<>( numberOfSources );
    int javaFilesCount = 0;
    boolean findSourceFile = false;
    for( final IFile file : projectSources ) {
      if( file instanceof IJavaFile ) {
        tmp.add( (IJavaFile) file );
        ++javaFilesCount;
      }
      if( sourceFile.equals( file ) ) {
        findSourceFile = true;
      }
      // Chunks hold numberOfSources Java files, and a full chunk seen without sourceFile is
      // dropped. E.g. with Java files A,B,C,D,E, size 2 and source D, [A,B] is cleared and [C,D]
      // is returned; with source E, or a source not in the list, the trailing partial chunk [E] is
      // returned.
      if( javaFilesCount > numberOfSources - 1 ) {
        if( !findSourceFile ) {
          tmp.clear();
          javaFilesCount = 0;
        } else {
          break;
        }
      }
    }
    return tmp;
  }

  /**
   * {@inheritDoc}
   */
  public List<IJavaFile> getMoreSources( IJavaFile sourceFile, IProject project, int numberOfMoreSources ) {
    // it's necessary to have at least one source in result
    final List<IJavaFile> result = new ArrayList<>( 1 );
    result.add( sourceFile );

    // Values of 0 or less give just sourceFile.
    if( numberOfMoreSources <= 0 ) {
      return result;
    }

    final List<IFile> projectSources = project.getSourceFiles();
    final ICompilation compilationData = sourceFile.getCompilationData();
    boolean findSourceFile = false;
    for( final IFile file : projectSources ) {
      // Only the first match of sourceFile is skipped, since it is already in result; files before
      // it are also candidates.
      if( !findSourceFile && sourceFile.equals( file ) ) {
        findSourceFile = true;
        continue;
      }
      if( file instanceof IJavaFile && compilationData.equals( ((IJavaFile) file).getCompilationData() ) ) {
        result.add( (IJavaFile) file );
        // Stops once numberOfMoreSources extra files are added, e.g. a value of 2 gives at most
        // three entries.
        if( --numberOfMoreSources < 1 ) {
          return result;
        }
      }
    }

    return result;
  }
}
