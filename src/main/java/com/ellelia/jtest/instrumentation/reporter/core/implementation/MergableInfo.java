/*
 * An immutable holder for one class's built stats together with its project, qualified name,
 * source file, enclosing method and inner class names. These records are grouped by namespace and
 * handed to the tree builder.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IClass;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MergableInfo implements IMergableInfo {

  private final IClass _classStats;
  private final String _sEnclosingMethod;
  private final String _sFullQualifiedClassName;
  private final String _sSourceFileName;
  private final String _sProject;
  private final List<String> _innerClasses;

  /**
   * Source file name and enclosing method may be null; the inner class list is stored as given,
   * not copied, so later changes to it show through getInnerClasses.
   */
  public MergableInfo(@Nonnull String sProject, @Nonnull IClass classStats,
                      @Nonnull String sFullQualifiedClassName, @Nullable String sSourceFileName,
                      @Nullable String sEnclosingMethod, List<String> innerClasses) {
    _classStats = classStats;
    _sFullQualifiedClassName = sFullQualifiedClassName;
    _sSourceFileName = sSourceFileName;
    _sEnclosingMethod = sEnclosingMethod;
    _sProject = sProject;
    _innerClasses = innerClasses;
  }

  @Override
  public String getEnclosingMethod() {
    return _sEnclosingMethod;
  }

  @Override
  public String getFullQualifiedClassName() {
    return _sFullQualifiedClassName;
  }

  @Override
  public List<String> getInnerClasses() {
    return _innerClasses;
  }

  @Override
  public String getProject() {
    return _sProject;
  }

  @Override
  public String getSourceFileName() {
    return _sSourceFileName;
  }

  @Override
  public IClass getStats() {
    return _classStats;
  }

  @Override
  public String toString() {
    // The qualified class name serves as the text form, which keeps log output readable.
    return _sFullQualifiedClassName;
  }
}
