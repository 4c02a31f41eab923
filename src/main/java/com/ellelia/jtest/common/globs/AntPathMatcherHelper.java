package com.ellelia.jtest.common.globs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds matchers from lists of Ant-style include and exclude patterns ("/"-separated).
 */
public final class AntPathMatcherHelper
{
  private AntPathMatcherHelper()
  {
  }

  /**
   * An exclude pattern wins over an include pattern. With no include patterns every path that is
   * not excluded is included.
   */
  public static IMatcher instance(Collection<String> includes, Collection<String> excludes)
  {
    final List<String> includePatterns = normalize(includes);
    final List<String> excludePatterns = normalize(excludes);
    final AntPathMatcher matcher = new AntPathMatcher();
    return new IMatcher() {

      @Override
      public MatchType match(String sPath)
      {
        String sNormalized = toRelative(sPath.replace('\\', '/'));
        for (String sPattern : excludePatterns) {
          if (matcher.match(sPattern, sNormalized)) {
            return MatchType.Exclude;
          }
        }
        // Reached only when no exclude pattern matched.
        if (includePatterns.isEmpty()) {
          return MatchType.Include;
        }
        for (String sPattern : includePatterns) {
          if (matcher.match(sPattern, sNormalized)) {
            return MatchType.Include;
          }
        }
        return MatchType.None;
      }
    };
  }

  private static List<String> normalize(Collection<String> patterns)
  {
    List<String> result = new ArrayList<String>();
    if (patterns == null) {
      return result;
    }
    for (String sPattern : patterns) {
      if (sPattern == null || sPattern.trim().isEmpty()) {
        continue;
      }
      result.add(toRelative(sPattern.trim().replace('\\', '/')));
    }
    return result;
  }

  private static String toRelative(String sValue)
  {
    int i = 0;
    // Strips every leading slash: "//a/b" gives "a/b".
    while (i < sValue.length() && sValue.charAt(i) == '/') {
      i++;
    }
    return sValue.substring(i);
  }
}
