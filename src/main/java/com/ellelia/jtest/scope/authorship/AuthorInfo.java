package com.ellelia.jtest.scope.authorship;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Holds the author ranges of one file, plus a default author for lines that no range covers.
 */
public class AuthorInfo implements IAuthorInfo {
  private String _sAuthor = null;
  private Collection<AuthorRange> _cAuthorRange = null;

  public AuthorInfo(Collection<AuthorRange> authorRanges) {
    init(authorRanges);
  }

  @Override
  public String getJavadocAuthor() {
    return _sAuthor;
  }

  @Override
  public String getJavadocAuthor(int line) {
    // Ranges are checked in TreeSet order, so on overlap the inner range wins over the range
    // enclosing it.
    for (AuthorRange authorRange : _cAuthorRange) {
      if (authorRange.contains(line)) {
        return authorRange.getAuthor();
      }
    }

    return getJavadocAuthor();
  }

  @Override
  public String getJavadocAuthor(int firstLine, int lastLine) {
    Map<String, Integer> authorOccurrencesMap = new HashMap<String, Integer>();
    // Takes a majority vote over the lines. For example, 7 lines by "a" and 3 by "b" give "a".
    // Null results are skipped, so lastLine < firstLine gives null, and ties keep the first entry
    // in HashMap order.
    for (int i = firstLine; i <= lastLine; i++) {
      String author = getJavadocAuthor(i);
      if (author == null) {
        continue;
      }

      Integer occurrencesCount = authorOccurrencesMap.get(author);
      if (occurrencesCount == null) {
        authorOccurrencesMap.put(author, 1);
      } else {
        authorOccurrencesMap.put(author, occurrencesCount + 1);
      }
    }

    String mostOccurringAuthor = null;
    int occurrencesCount = 0;
    for (Map.Entry<String, Integer> occurrencesCountEntry : authorOccurrencesMap.entrySet()) {
      if (occurrencesCountEntry.getValue() > occurrencesCount) {
        occurrencesCount = occurrencesCountEntry.getValue();
        mostOccurringAuthor = occurrencesCountEntry.getKey();
      }
    }

    return mostOccurringAuthor;
  }

  private void init(Collection<AuthorRange> authorRanges) {
    // The guard means ranges are loaded only once.
    if (_cAuthorRange == null) {
      _cAuthorRange = new TreeSet<AuthorRange>();
      if (authorRanges != null) {
        _cAuthorRange.addAll(authorRanges);
      }

      int max = 0;
      // Need to be smart about this:
      // * Traverse set in reverse order, from high line number to low line number;
      // * If author doesn't have a range that can be considered for a default author, give up (rule 1);
      // * Save the author that covers the higest number of lines;
      AuthorRange[] ranges = _cAuthorRange.toArray(new AuthorRange[0]);
      for (int i = ranges.length - 1; i >= 0; --i) {
        AuthorRange range = ranges[i];
        if (!range.canBeDefault()) {
          // Ranges scanned before this one keep their result. If a non-default range sorts last,
          // no default author is set.
          return; // Rule 1
        }
        if (range.size() > max) {
          _sAuthor = range.getAuthor();
          max = range.size();
        }
      }
    }
  }
}
