/*
 * Identifies where coverage data belongs by three strings: project, qualified package and source
 * file. The public factory derives the package from the class name in an IMergableInfo and fills
 * in fixed placeholder text when the source file or project is null or blank, so each instance it
 * builds has all three parts set. Instances are immutable, and equals and hashCode use all three
 * fields, so they can serve as map keys.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IMergableInfo;
import com.ellelia.jtest.instrumentation.reporter.core.api.INamespace;
import com.ellelia.jtest.instrumentation.reporter.core.util.ReportingUtil;

import java.text.MessageFormat;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class Namespace implements INamespace {
  private final String _sFile;

  private final String _sPackage;

  private final String _sProject;

  private Namespace(@Nonnull String sProject, @Nonnull String sPackage, @Nonnull String sFile) {
    _sProject = sProject;
    _sPackage = sPackage;
    _sFile = sFile;
  }

  @Override
  @Nonnull
  public String getFile() {
    return _sFile;
  }

  @Override
  @Nonnull
  public String getPackage() {
    return _sPackage;
  }

  @Override
  public String getProject() {
    return _sProject;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Namespace namespace = (Namespace) o;
    return Objects.equals(_sFile, namespace._sFile) && Objects.equals(_sPackage, namespace._sPackage) && Objects.equals(_sProject, namespace._sProject);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_sFile, _sPackage, _sProject);
  }

  @Override
  public String toString() {
    // Project is left out here, so two namespaces that differ only in project print the same text.
    return MessageFormat.format("{0}#{1}", _sPackage, _sFile);
  }

  public static Namespace createNamespaceFor(IMergableInfo data) {
    final String sFullQualifiedClassName = data.getFullQualifiedClassName();
    String sQualifiedPackageName = ReportingUtil.getQualifiedPackageName(sFullQualifiedClassName);
    String sourceFileName = data.getSourceFileName();
    // A whitespace-only name such as " " counts as missing too, because isNullOrEmpty trims before
    // checking the length.
    if (isNullOrEmpty(sourceFileName)) {
      sourceFileName = "NO_FILE_INFORMATION";
    }

    String sProject = data.getProject();
    if (isNullOrEmpty(sProject)) {
      sProject = "NO_PROJECT_INFORMATION";
    }

    return createNamespaceFor(sProject, sQualifiedPackageName, sourceFileName);
  }

  /**
   * Null, empty and blank strings all return true; any string with a non-space character returns
   * false.
   */
  static private boolean isNullOrEmpty(String value){
    return value == null || value.trim().length() == 0;
  }

  static private Namespace createNamespaceFor(@Nonnull String sProject, @Nonnull String sPackage, @Nonnull String sFile) {
    return new Namespace(sProject, sPackage, sFile);
  }

}
