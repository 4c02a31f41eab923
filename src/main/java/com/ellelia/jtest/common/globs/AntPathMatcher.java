package com.ellelia.jtest.common.globs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Matches paths against Ant-style patterns: {@code ?} matches one character, {@code *} zero or more
 * characters within one path segment, and {@code **} zero or more whole segments. Segments are
 * split at the separator (default "/"); empty segments are ignored, but a pattern and a path must
 * agree on whether they start with the separator. Matching is case-sensitive.
 */
public class AntPathMatcher
{
  private static final String _DEFAULT_SEPARATOR = "/"; //$NON-NLS-1$
  private static final String _DOUBLE_WILDCARD = "**"; //$NON-NLS-1$

  private final String _sSeparator;

  public AntPathMatcher()
  {
    this(_DEFAULT_SEPARATOR);
  }

  public AntPathMatcher(String sSeparator)
  {
    _sSeparator = (sSeparator == null || sSeparator.isEmpty()) ? _DEFAULT_SEPARATOR : sSeparator;
  }

  /**
   * @return true when the whole path matches the pattern
   */
  public boolean match(String sPattern, String sPath)
  {
    if (sPattern == null || sPath == null) {
      return false;
    }
    if (sPath.startsWith(_sSeparator) != sPattern.startsWith(_sSeparator)) {
      return false;
    }
    List<String> patternTokens = tokenize(sPattern);
    List<String> pathTokens = tokenize(sPath);
    if (!matchTokens(patternTokens, 0, pathTokens, 0)) {
      return false;
    }
    // After a trailing "**" any ending is fine; otherwise the pattern and the path must agree on
    // ending with the separator.
    if (!patternTokens.isEmpty() && _DOUBLE_WILDCARD.equals(patternTokens.get(patternTokens.size() - 1))) {
      return true;
    }
    return sPattern.endsWith(_sSeparator) == sPath.endsWith(_sSeparator);
  }

  /**
   * Orders patterns so that the one most specific for the given path comes first: the path itself,
   * then patterns with fewer "**", then those not ending with "**", then those with fewer
   * wildcards, then longer ones; a pattern made of "**" alone (any path) comes last.
   */
  public Comparator<String> getPatternComparator(final String sPath)
  {
    return new Comparator<String>() {

      @Override
      public int compare(String sPattern1, String sPattern2)
      {
        if (sPattern1 == null || sPattern2 == null) {
          return sPattern1 == null ? (sPattern2 == null ? 0 : 1) : -1;
        }
        boolean bEqual1 = sPattern1.equals(sPath);
        boolean bEqual2 = sPattern2.equals(sPath);
        if (bEqual1 != bEqual2) {
          return bEqual1 ? -1 : 1;
        }
        boolean bAny1 = isCatchAll(sPattern1);
        boolean bAny2 = isCatchAll(sPattern2);
        if (bAny1 != bAny2) {
          return bAny1 ? 1 : -1;
        }
        int iDouble1 = countDoubleWildcards(sPattern1);
        int iDouble2 = countDoubleWildcards(sPattern2);
        if (iDouble1 != iDouble2) {
          return iDouble1 - iDouble2;
        }
        boolean bPrefix1 = isPrefixPattern(sPattern1);
        boolean bPrefix2 = isPrefixPattern(sPattern2);
        if (bPrefix1 != bPrefix2) {
          return bPrefix1 ? 1 : -1;
        }
        int iWild1 = countWildcards(sPattern1);
        int iWild2 = countWildcards(sPattern2);
        if (iWild1 != iWild2) {
          return iWild1 - iWild2;
        }
        return sPattern2.length() - sPattern1.length();
      }
    };
  }

  private boolean isCatchAll(String sPattern)
  {
    for (String sToken : tokenize(sPattern)) {
      if (!_DOUBLE_WILDCARD.equals(sToken)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A pattern ending with "**" takes everything below its folder.
   */
  private boolean isPrefixPattern(String sPattern)
  {
    List<String> tokens = tokenize(sPattern);
    return !tokens.isEmpty() && _DOUBLE_WILDCARD.equals(tokens.get(tokens.size() - 1));
  }

  private int countDoubleWildcards(String sPattern)
  {
    int iCount = 0;
    for (String sToken : tokenize(sPattern)) {
      if (_DOUBLE_WILDCARD.equals(sToken)) {
        iCount++;
      }
    }
    return iCount;
  }

  private static int countWildcards(String sPattern)
  {
    int iCount = 0;
    for (int i = 0; i < sPattern.length(); i++) {
      char ch = sPattern.charAt(i);
      if (ch == '*' || ch == '?') {
        iCount++;
      }
    }
    return iCount;
  }

  private List<String> tokenize(String sValue)
  {
    List<String> tokens = new ArrayList<String>();
    int iStart = 0;
    while (iStart <= sValue.length()) {
      int iEnd = sValue.indexOf(_sSeparator, iStart);
      if (iEnd < 0) {
        iEnd = sValue.length();
      }
      if (iEnd > iStart) {
        tokens.add(sValue.substring(iStart, iEnd));
      }
      iStart = iEnd + _sSeparator.length();
    }
    return tokens;
  }

  private static boolean matchTokens(List<String> pattern, int iPattern, List<String> path, int iPath)
  {
    while (iPattern < pattern.size()) {
      String sToken = pattern.get(iPattern);
      if (_DOUBLE_WILDCARD.equals(sToken)) {
        // Collapse repeated "**" and try every number of skipped segments.
        while (iPattern + 1 < pattern.size() && _DOUBLE_WILDCARD.equals(pattern.get(iPattern + 1))) {
          iPattern++;
        }
        if (iPattern + 1 == pattern.size()) {
          return true;
        }
        for (int iSkip = iPath; iSkip <= path.size(); iSkip++) {
          if (matchTokens(pattern, iPattern + 1, path, iSkip)) {
            return true;
          }
        }
        return false;
      }
      if (iPath >= path.size() || !matchSegment(sToken, path.get(iPath))) {
        return false;
      }
      iPattern++;
      iPath++;
    }
    return iPath == path.size();
  }

  /**
   * Matches one segment: '*' any run of characters, '?' exactly one.
   */
  static boolean matchSegment(String sPattern, String sText)
  {
    int p = 0;
    int t = 0;
    int iStar = -1;
    int iStarText = 0;
    while (t < sText.length()) {
      if (p < sPattern.length() && (sPattern.charAt(p) == '?' || sPattern.charAt(p) == sText.charAt(t))) {
        p++;
        t++;
      } else if (p < sPattern.length() && sPattern.charAt(p) == '*') {
        iStar = p++;
        iStarText = t;
      } else if (iStar >= 0) {
        p = iStar + 1;
        t = ++iStarText;
      } else {
        return false;
      }
    }
    while (p < sPattern.length() && sPattern.charAt(p) == '*') {
      p++;
    }
    return p == sPattern.length();
  }
}
