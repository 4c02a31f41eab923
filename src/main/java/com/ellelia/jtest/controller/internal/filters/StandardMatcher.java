/*
 * Matches slash-separated paths against patterns in two ways: a literal prefix test and an
 * Ant-style glob test. Each added pattern is stored as prefix forms and as glob forms with and
 * without a leading slash, so a path matches the same way whether or not it starts with "/".
 * getInstance returns a new, empty matcher each time.
 */
package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.common.globs.AntPathMatcher;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

class StandardMatcher implements IMatcher, IJtestLogger{
  
  private final AntPathMatcher _matcher;
  private final List<String> _basicPatterns;
  private final List<String> _absolutePatterns;
  private final List<String> _relativePatterns;

  private StandardMatcher() {
    _matcher = new AntPathMatcher();
    _basicPatterns = new ArrayList<String>();
    _absolutePatterns = new ArrayList<String>();
    _relativePatterns = new ArrayList<String>();
  }

  public void addPattern(String sPattern) {
    if (UString.isEmptyStringTrimmed(sPattern)) {
      warn("Matcher received empty pattern");
      return;
    }
    
    // For "com/acme" the prefixes are "com/acme/" and "com/acme.", so com/acme/Foo matches but
    // com/acmeX does not. A pattern already ending in "." gets only the "/" form.
    if (sPattern.endsWith("/")) {
      _basicPatterns.add(sPattern);
    } else {
      _basicPatterns.add(sPattern + "/");
      if (!sPattern.endsWith(".")) {
        _basicPatterns.add(sPattern + ".");
      }
    }
    
    if (sPattern.startsWith("/")) {
      _absolutePatterns.add(sPattern);
      _relativePatterns.add(sPattern.substring(1));
    } else {
      _relativePatterns.add(sPattern);
      _absolutePatterns.add("/" + sPattern);
    }
  }

  public boolean matches(String sPath) {
    // A null, empty or blank path never matches.
    if (UString.isEmptyStringTrimmed(sPath)) {
      return false;
    }
    if (matchesBasicPatterns(sPath)) {
      return true;
    }
    // The leading slash picks the glob list whose form agrees with the path, so Ant matching
    // compares like with like.
    if (sPath.startsWith("/")) {
      return matchesWithSeparator(sPath);
    }
    return matchesWithoutSeparator(sPath);
  }

  private boolean matches(List<String> patterns, String sPath) {
    for (String sPattern : patterns) {
      if (_matcher.match(sPattern, sPath)) {
        return true;
      } 
    }
    return false;
  }

  private boolean matchesBasicPatterns(String sPath) {
    for (String pattern : _basicPatterns) {
      // Position 0 makes this a literal prefix test; glob characters in these forms are not
      // expanded.
      if (sPath.indexOf(pattern) == 0) {
        return true;
      }
    }
    return false;
  }

  private boolean matchesWithoutSeparator(String sPath) {
    return matches(_relativePatterns, sPath);
  }

  private boolean matchesWithSeparator(String sPath) {
    return matches(_absolutePatterns, sPath);
  }
  
  public static StandardMatcher getInstance() {
    return new StandardMatcher();
  }
}
