package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.common.IntRange;
import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;

import javax.annotation.Nonnull;

/**
 * A cache of line info for source ranges resulting from analysis of files.
 */
public final class LineInfo extends AbstractResultsCache implements IJtestLogger {
  /**
   * Shared cache used by all static methods; line-end arrays are looked up through it.
   */
  public static final LineInfo INSTANCE = new LineInfo(1000);
  public static final int UNKNOWN_LINE = -1;

  private static final int[] EMPTY_INT_ARRAY = new int[0];

  //
  // construction
  //

  /**
   * Private constructor.
   */
  private LineInfo(int size) {
    super(size, UNKNOWN_LINE);
  }

  //
  // toLines()
  //

  /**
   * Convenience method to compute line range corresponding to offset range of this source range.
   * 
   * @return Set possibly empty, never null
   */
  public static BitSet toLines(IModelSourceRange range) {
    BitSet set = new BitSet();
    try {
      IntRange intRange = toIntRange(range);
      int end = intRange.getEnd();
      // Both ends are inclusive: a range from line 3 to line 5 sets bits 3, 4 and 5.
      for (int i = intRange.getBegin(); i <= end; ++i) {
        set.set(i);
      }
    } catch (FileNotFoundException fnfe) {
      // The file may not exist; proceed with an empty set.
      StaticLogger.debug(fnfe);
    } catch (Exception e) {
      // Any failure also yields the empty set.
      StaticLogger.error(e);
    }
    return set;
  }

  /**
   * This method calculates the line number range of some source code based on offset.
   * 
   * @return line number
   * @throws Exception
   */
  public static IntRange toIntRange(IModelSourceRange range) throws Exception {
    int[] line_ends = lineEndOffsets(range);
    // The end position is offset + length, one past the last character, so a range ending exactly
    // at a line end reports the next line.
    return new IntRange(posToLines(range.getOffset(), line_ends), posToLines(range.getOffset() + range.getLength(), line_ends));
  }

  /**
   * This method calculates the line number of some source code based on offset or use the node starting line number if needed. The starting line number is
   * used when the range prefers lines over offsets.
   * 
   * @param range The source range
   * @return line number
   */
  public static int getStartLine(IModelSourceRange range) {
    // Any other preference computes the line from the offset; OffsetLengthSourceRange reports 1
    // and always takes that path.
    if (range.getPreferedMethod() == 2) {
      return range.getStartLine();
    } else {
      try {
        int[] line_ends = lineEndOffsets(range);
        return posToLines(range.getOffset(), line_ends);
      } catch (Exception e) {
        StaticLogger.error(e);
      }
    }
    // Reached only when the line-end lookup throws.
    return UNKNOWN_LINE;
  }

  /**
   * Internal method to returns the line number of the specified position (in character offset). The last array column is used for the end of the file. (The
   * number of lines in the file is array.length - 1)
   */
  static int posToLines(int pos, int[] line_ends) {
    // Starts at 1 because entry 0 is the start of line 1. With ends [0, 3, 7], pos 0 gives 1, pos
    // 3 gives 2, pos 9 gives 2.
    for (int i = 1; i < line_ends.length; ++i) {
      if (line_ends[i] > pos) {
        return i;
      }
    }
    // Positions past the last end clamp to the last line. An empty array gives -1, equal to
    // UNKNOWN_LINE.
    return line_ends.length - 1;
  }

  /**
   * Returns an array of the end line positions (in character offsets) of each line in the file. In case there is no range, returns an empty array.
   */
  private static int[] lineEndOffsets(IModelSourceRange range) throws Exception {
    if (range == null) {
      return EMPTY_INT_ARRAY;
    } else {
      return lineEndOffsets(range.getFile());
    }
  }

  /**
   * Returns an array of the end line positions of each line in the file.
   */
  static int[] lineEndOffsets(FileInfo file) throws Exception {
    return (int[])INSTANCE.getResult(new FileInfo[] {file});
  }

  @Override
  protected Object computeResult(Object[] aArgs) {
    FileInfo file = (FileInfo)aArgs[0];

    final String[] asLines = toLines(file);

    // One extra slot: entry 0 is 0 and entry i is the end offset of line i. Line lengths 3 and 4
    // give [0, 3, 7].
    final int[] aiLineEndOffsets = new int[asLines.length + 1];

    aiLineEndOffsets[0] = 0;
    int char_count = 0;
    for (int i = 0; i < asLines.length; i++) {
      // Sums of line lengths match offsets in sContent only if the returned lines keep their
      // terminators.
      char_count += asLines[i].length();
      aiLineEndOffsets[i + 1] = char_count;
    }

    return aiLineEndOffsets;
  }

  @Override
  protected Object upToDateCriteria(Object[] args) {
    final FileInfo appFile = (FileInfo)args[0];

    // Freshness uses the on-disk timestamp of sFileName, although the line ends come from
    // sContent. A missing file yields null.
    final File file = new File(appFile.sFileName);
    if (file.exists()) {
      return file.lastModified();
    }

    return null;
  }

  @Override
  protected Object upToDateCriteriaForResult(Object result) {
    return null;
  }

  /**
   * Convert a file's content to lines.
   */
  private static String[] toLines(FileInfo file) {
    InputStream fileStream = null;
    try {
      return UIO.toLines(file.sContent, true);
    } finally {
      UIO.close(fileStream);
    }
  }

  public static void clearCache() {
    INSTANCE.clear();
  }

  /**
   * Class to describe a file to caching engines.
   */
  public static class FileInfo {
    public final String sFileName;
    public final String sContent;

    public FileInfo(String sFileNameParam, String sContentParam) {
      sFileName = sFileNameParam;
      sContent = sContentParam;
    }
  }

  public static int computeLineLength(FileInfo file, int line) throws Exception {
    int[] aLineEnds = lineEndOffsets(file);
    // Valid lines are 1 to length - 1. With [0, 3, 7], line 2 has length 7 - 3 = 4.
    if (aLineEnds.length > line && line >= 1) {
      return aLineEnds[line] - aLineEnds[line - 1];
    } else {
      throw new IllegalArgumentException("Invalid line number to compute!"); //$NON-NLS-1$
    }
  }

  public static void computeOffset(AbstractModelSourceRange range) throws Exception {
    int[] aLineEnds = lineEndOffsets(range);
    // A null range or out-of-range lines leave the range untouched.
    if (range == null || aLineEnds.length < range.getStartLine() || aLineEnds.length < range.getEndLine()) {
      return;
    }
    // Entry line - 1 is where that line starts. Line 2, column 1 in [0, 3, 7] gives offset 4.
    int offset = aLineEnds[range.getStartLine() - 1] + range.getStartLineOffset();
    range.setOffset(offset);
    int end = aLineEnds[range.getEndLine() - 1] + range.getEndLineOffset();
    range.setLength(end - offset);
  }

  public static void computeLine(@Nonnull AbstractModelSourceRange range) throws Exception {
    int[] aLineEnds = lineEndOffsets(range);

    int offset = range.getOffset();
    int length = range.getLength();
    int startLine;
    startLine = posToLines(offset, aLineEnds);
    range.setStartingLine(startLine);
    // Offset 4 with length 2 in [0, 3, 7] gives start line 2 and column 1. End position 6 gives
    // end line 2 and column 3.
    range.setStartingLineOffset(offset - aLineEnds[startLine - 1]);
    int endLine;
    endLine = posToLines(offset + length, aLineEnds);
    range.setEndingLine(endLine);
    range.setEndingLineOffset(offset + length - aLineEnds[endLine - 1]);
  }

  /**
   * Computes the line number and line offset of a source range containing information about the offset.
   * 
   * @param range The source range to obtain the line numbers and offsets
   * @return Array containing four position information values. The index 0 correspond to start line number; the index 1, start line offset; the index 2, end
   *         line number; the index 3, end line offset. Null if the line ends of the file cannot be computed.
   */
  public static int[] computeLinesOffsets(@Nonnull IModelSourceRange range) {
    int[] line_ends = null;
    try {
      line_ends = lineEndOffsets(range);
    } catch (Exception e) {
      StaticLogger.error(e);
    }
    // Null only when the lookup threw.
    if (line_ends == null) {
      return null;
    }

    final int offset = range.getOffset();
    final int length = range.getLength();

    final int startLine = posToLines(offset, line_ends);
    final int startOffset = offset - line_ends[startLine - 1];

    final int endLine = posToLines(offset + length, line_ends);
    final int endOffset = offset + length - line_ends[endLine - 1];

    return new int[] {startLine, startOffset, endLine, endOffset};
  }
}
