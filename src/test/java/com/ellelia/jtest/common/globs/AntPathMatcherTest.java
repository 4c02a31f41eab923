/*
 * Tests Ant-style path matching: "*" and "?" stay within one segment, "**" spans any number of
 * segments including none, and leading or trailing separators must be present on both sides or
 * neither. It also checks a custom separator, the comparator that orders patterns from most to
 * least specific for one path, and the include/exclude helper, where an exclude wins over an
 * include and empty lists include every path.
 */
package com.ellelia.jtest.common.globs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class AntPathMatcherTest
{
  private final AntPathMatcher _matcher = new AntPathMatcher();

  @Test
  void wildcardsMatchWithinAndAcrossSegments()
  {
    assertTrue(_matcher.match("**/*Test.java", "com/a/FooTest.java"));
    // Because "**" may match zero segments, a bare file name matches.
    assertTrue(_matcher.match("**/*Test.java", "FooTest.java"));
    assertTrue(_matcher.match("com/**/b/*.java", "com/b/X.java"));
    assertTrue(_matcher.match("com/?/*.java", "com/a/X.java"));
    assertTrue(_matcher.match("src/**", "src"));
    assertFalse(_matcher.match("com/*.java", "com/a/X.java"));
    // "?" stands for exactly one character, so the two-character segment "ab" fails.
    assertFalse(_matcher.match("com/?/*.java", "com/ab/X.java"));
    assertFalse(_matcher.match("**/*Test.java", "com/a/FooTest.javax"));
  }

  @Test
  void leadingAndTrailingSeparatorsMustAgree()
  {
    assertFalse(_matcher.match("/com/**", "com/a"));
    assertTrue(_matcher.match("/com/**", "/com/a"));
    assertFalse(_matcher.match("com/a/", "com/a"));
    assertTrue(_matcher.match("com/a/", "com/a/"));
  }

  @Test
  void otherSeparatorSplitsSegments()
  {
    // With "\\" as the separator, "c:" is just a segment; the second path fails because "*.java"
    // cannot cross the extra segment "x".
    AntPathMatcher matcher = new AntPathMatcher("\\");
    assertTrue(matcher.match("**\\gen\\*.java", "c:\\p\\gen\\A.java"));
    assertFalse(matcher.match("**\\gen\\*.java", "c:\\p\\gen\\x\\A.java"));
  }

  @Test
  void comparatorPutsMostSpecificPatternFirst()
  {
    String sPath = "src/gen/A.java";
    List<String> patterns = new ArrayList<>(Arrays.asList("**", "src/**", "src/gen/*.java", sPath, "src/**/*.java"));
    Collections.sort(patterns, _matcher.getPatternComparator(sPath));
    // For src/gen/A.java the order is the exact path, then the pattern with only "*", then the
    // "**" patterns with more literal parts first, and the bare "**" last.
    assertEquals(Arrays.asList(sPath, "src/gen/*.java", "src/**/*.java", "src/**", "**"), patterns);
  }

  @Test
  void helperExcludeWinsAndNoIncludesMeansAll()
  {
    IMatcher matcher = AntPathMatcherHelper.instance(Arrays.asList("com/**/*.class"), Arrays.asList("com/gen/**"));
    assertEquals(IMatcher.MatchType.Include, matcher.match("com/a/B.class"));
    assertEquals(IMatcher.MatchType.Exclude, matcher.match("com/gen/B.class"));
    // A path that matches neither list gives None, not Exclude.
    assertEquals(IMatcher.MatchType.None, matcher.match("org/B.class"));
    assertEquals(IMatcher.MatchType.Include, AntPathMatcherHelper.instance(Collections.emptyList(), Collections.emptyList()).match("org/B.class"));
  }
}
