/*
 * Extends compilation data with an id, include and exclude path filters, lists of path entries
 * found invalid, and separate test source, binary and resource paths.
 */
package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.inputs.ICompilationData;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Expands the compilation data by adding information available only in this context.
 */
public interface IJtestCompilation extends ICompilationData {

  /**
   * Each constant carries isInclude, true for Include and false for Exclude, so callers can branch
   * on the flag.
   */
  public enum FilterType {
    Include( true ), Exclude( false );

    public final boolean isInclude;

    private FilterType( boolean b ) {
      isInclude = b;
    }
  }

  public String getId();

  /**
   * Each filter key maps to include or exclude.
   */
  public Map<String, FilterType> getFilters();

  @Nonnull
  public List<String> getInvalidBinarypath();

  @Nonnull
  public List<String> getInvalidBootpath();

  @Nonnull
  public List<String> getInvalidClasspath();

  @Nonnull
  public List<String> getInvalidSourcepath();

  @Nonnull
  public List<String> getInvalidResourcepath();

  public List<String> getTestSourcepath();

  public List<String> getTestBinarypath();

  public List<String> getResourcepath();

  public List<String> getTestResourcepath();

}
