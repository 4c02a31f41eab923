package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides access to the projects and files under test.
 */
public interface ITestingContext {

  /**
   * @return All projects (or better the root file).
   *         All test sets will run these projects
   */
  @Nonnull
  public Collection<IJtestProject> getProjects();


  /**
   * @return the files accepted by the given filters
   */
  @Nonnull
  public Collection<ITestableInput> getFilteredFiles( @Nullable List<IExcludeFilter> filters );

  /**
   * Not marked non-null, unlike IJtestResource.getContextTree; the filters above accept null,
   * while ITree.getFilteredFiles requires a list.
   */
  ITree getContextTree();

}
