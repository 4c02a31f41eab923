package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Has general api such as add file(public) <b>Keep private methods for that are project or
 * directory specific</b>
 */
public interface ITree extends IJtestContext {


  /**
   * @Deprecated use {@link IJtestProject} instead.
   */
  @Deprecated
  public void addFile( IFile file );


  /**
   * Returns null when no project has this name, and may throw when the tree cannot yet supply
   * projects.
   */
  @Nullable
  public IJtestProject getProject( @Nonnull String name ) throws MethodNotAvaialableYetException;

  /**
   * @return all projects keyed by name
   */
  @Nonnull
  public Map<String, IJtestProject> getProjects() throws MethodNotAvaialableYetException;

  public @Nonnull Collection<ITestableInput> getFilteredFiles( @Nonnull List<IExcludeFilter> filters );


  /**
   * Filters here are plain strings, unlike the IExcludeFilter list of getFilteredFiles.
   */
  @SuppressWarnings( "rawtypes" )
  public Collection<ITestableInput> getFilteredClasses( @Nonnull Set<String> filters );
}
