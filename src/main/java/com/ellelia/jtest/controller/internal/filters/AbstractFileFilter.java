/*
 * Decides whether a file matches a set of exclusion patterns, using one of two matchers for each
 * pattern. Entries prefixed "path:" are tested against the file's absolute path. All other entries
 * are tested against the qualified name, with dots turned into slashes. Pattern-list files are
 * expanded line by line first. Only files whose type is in the scope set can match, and qualified
 * names are tried only for coverable types.
 */
package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

abstract class AbstractFileFilter extends AbstractFilter<IFile> {
  private final IMatcher _qualifiedNameMatcher;
  private final IMatcher _absolutePathMatcher;

  public AbstractFileFilter() {
    _qualifiedNameMatcher = StandardMatcher.getInstance();
    _absolutePathMatcher = StandardMatcher.getInstance();
  }

  @Override
  protected void initPatterns(String[] asPatterns) {
    for (String sPattern : asPatterns) {
      // The lines of a list file go through addPattern directly, so a line naming another list
      // file is taken as a plain pattern and not expanded.
      if (Matchers.isFileWithPatterns(sPattern)) {
        addPatternsFromFile(new File(sPattern));
      } else {
        addPattern(sPattern);
      }
    }
  }

  @Override
  protected boolean matches(IFile objectToMatch) {
    if (!IFile.SCOPE_FILES.contains(objectToMatch.getType())) {
      return false;
    }
    if (matchesQualifiedName(objectToMatch) || matchesAbsolutePath(objectToMatch)) {
      return true;
    }
    
    return false;
  }
  
  private void addAbsolutePathPattern(String sPattern) {
    String sTrimmedPattern = trimmPrefix(sPattern);
    _absolutePathMatcher.addPattern(sTrimmedPattern);
  }

  private void addPattern(String sPattern) {
    // The prefix check is case-sensitive. On Windows the pattern is lowercased so it compares
    // case-insensitively with the paths that matchesAbsolutePath also lowercases.
    if (sPattern.startsWith("path:")) {
      if(SystemUtils.IS_OS_WINDOWS) {
        sPattern = sPattern.toLowerCase();
      }
      addAbsolutePathPattern(sPattern);
    } else {
      _qualifiedNameMatcher.addPattern(sPattern);
    }
  }

  private void addPatternsFromFile(File file) {
    List<String> loadPatternsFromFile = Matchers.readLines(file);
    for (String sPattern : loadPatternsFromFile) {
      addPattern(sPattern);
    }
  }

  private boolean matchesAbsolutePath(IJtestResource objectToMatch) {
    // Backslashes become slashes so Windows paths fit slash-based patterns; on Windows,
    // C:\src\A.java is tested as c:/src/a.java.
    String sPath = objectToMatch.getResource().getPath().replace("\\", "/");
    if(SystemUtils.IS_OS_WINDOWS) {
      sPath = sPath.toLowerCase();
    }
    return _absolutePathMatcher.matches(sPath);
  }

  private boolean matchesQualifiedName(IJtestResource objectToMatch) {
    if (IFile.COVERABLE_FILES.contains(objectToMatch.getType())) {
      // The cast relies on every coverable type being an IBaseJvmFile.
      return matchesQualifiedName((IBaseJvmFile) objectToMatch);
    }
    return false;
  }

  private boolean matchesQualifiedName(IBaseJvmFile objectToMatch) {
    // For example, com.acme.Foo is tested as com/acme/Foo, so name patterns use the slash form.
    String sQualifiedName = objectToMatch.getQualifiedName().replace('.', '/');
    return _qualifiedNameMatcher.matches(sQualifiedName);
  }

  private String trimmPrefix(String sPattern) {
    return sPattern.substring("path:".length());
  }

  protected String getMessageElement() {
    return Messages.EXCLUDED_ELEMENT;
  }
}
