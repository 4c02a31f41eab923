package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IJtestProject extends IJtestResource, ITestableInput {
  /**
   * Separate from IClasspathResolver.EPathType; here the constants are SOURCE, TEST and ALL.
   */
  enum EPathType {
    SOURCE, TEST, ALL
  };

  public void addSourcePaths( @Nonnull List<IJtestResource> sourcePaths );

  /**
   * @Deprecated use {@link #addSourcePaths(List)} instead.
   */
  @Deprecated
  public void addSourceFile( @Nonnull IFile file );

  /**
   * Both resolvers are never null, so callers need no null check.
   */
  public @Nonnull IEncodingResolver getEncodingResolver();

  public @Nonnull IClasspathResolver getClasspathResolver();

  public @Nonnull List<IJtestResource> getSourcePaths();

  /**
   * @param type
   * @return a List of IJtestResource objects sorted by how "focused" they are. (specific .jar for instance will be
   *         first).
   */
  public List<IJtestResource> getBinaryPaths( EPathType type );

  /**
   * @deprecated use {@link #getSourcePaths()} instead
   */
  @Deprecated
  public @Nonnull List<IFile> getSourceFiles();

  public boolean isSourceFileExisiting( String sourcePath );

  public @Nonnull String getProjectName();

  public @Nonnull File getProjectDirectory();

  /**
   * Provides the relative path from the workspace root to the project directory. For example,
   * this method would return something like "/Widget" assuming the absolute path to the same
   * project directory was "/home/user/widget".
   */
  public @Nonnull String getProjectRelativePath();

  /**
   * Extras may be null, unlike the other getters here; check before use.
   */
  public @Nullable IProjectExtras getExtras();

}
