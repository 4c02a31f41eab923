package com.ellelia.jtest.context.api;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface IClasspathResolver {
  /**
   * Separate from IJtestProject.EPathType; the two enums have different constants and are not
   * interchangeable.
   */
  enum EPathType {
    test, main, ALL
  };

  /**
   * Shared empty list from Collections.emptyList, so adding to it throws
   * UnsupportedOperationException.
   */
  List<IPath> EMPTY_LIST = Collections.emptyList();

  /**
   * May return null when no compilation has the given name; callers must check.
   */
  @CheckForNull
  public IJtestCompilation getCompilation( @Nonnull String name );

  /**
   * Looks up by id rather than name, and reports absence as an empty Optional instead of null.
   */
  public Optional<IJtestCompilation> getCompilationById( String id );


  @Nonnull
  public List<IPath> getClasspath( @Nonnull String compileName );

  /**
   * Without a name this returns a Set, so entries are unique and no order is promised, unlike the
   * per-compilation list.
   */
  @Nonnull
  public Set<IPath> getClasspath();

  @Nonnull
  public List<IPath> getSourcepath( @Nonnull String compileName );

  @Nonnull
  public List<IPath> getResourcepath( @Nonnull String compileName );

  /**
   * @return a List of IPath objects sorted by how "focused" their classes are.
   */
  public List<IPath> getBinarypath( EPathType type );

  /**
   * @deprecated Use {@link #getMoreSources(IJavaFile, IJtestProject, int)} from {@link IClasspathResolver}
   */
  @Deprecated
  @Nonnull
  public List<IJavaFile> getCompiledSources( @Nonnull IFile root, @Nonnull IJtestProject parent, int maxNB );

  /**
   * Get more java files for given java file source or class has compilable details. Two conditions are required here
   * namely more
   * files must be within same project of given java source file and more files and given java source file must fall
   * under same compilation.
   *
   * @param userInput - source of java where more are required
   * @param parent - parent for this user input
   * @param maxNB - maximum limit for input files
   * @return return collection of java source
   */
  @Nonnull
  public List<IJavaFile> getMoreSources( @Nonnull IJavaFile userInput, @Nonnull IJtestProject parent,
      @Nonnegative int maxNB );

  /**
   * Finds class file corresponding to given java source,
   *
   * @param source the java source whose class file to be found
   * @return the class file corresponding to java source else null
   */
  public File findClassFile( IJavaFile source );

  /**
   * Finds test class file needed for test generation.
   *
   * @param className - test class name
   */
  public File findTestClassFile( String className );

}
