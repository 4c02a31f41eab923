/*
 * Common view of any measured code element: its name and ids, flags, place in a parent/children
 * tree, the backing parse node, project and package, result location and line counts.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.List;

import javax.annotation.Nonnull;

public interface ILanguageItem {

  public int getFlags();

  @Nonnull
  public String getName();

  /**
   * MetricCalculator keys its result cache on this id together with the metric id, so it must be
   * distinct for each item.
   */
  @Nonnull
  public String getFullId();

  public List<ILanguageItem> getChildren();

  public ILanguageItem getParent();

  public int getNoOfChildren();

  public boolean isValid();

  /**
   * The caller chooses X, so the node comes back as a subtype without a cast at the call site, but
   * the type is not checked here.
   */
  public <X extends IXASTNode> X getNode();

  @Nonnull
  public IResultLocation getResultLocation();

  @Nonnull
  public String getProjectName();

  @Nonnull
  public String getPackageName();

  public int getNoOfSourceLines();

  public int getNoOfPhysicalLines();
}
