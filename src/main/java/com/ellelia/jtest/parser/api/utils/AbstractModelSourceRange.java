package com.ellelia.jtest.parser.api.utils;

/**
 * Constructing a source range.
 */
public abstract class AbstractModelSourceRange implements IModelSourceRange {

  /**
   * Constant meaning that the computation of something (like the hashcode or the offset)
   * was not done yet.
   */
  private static final int NOT_COMPUTED = -1;

  /**
   * Selects the form used by equals, hashCode and toString: true for offset-length ranges, false
   * for line-position ones. The single-file constructor leaves this initial true in place.
   */
  private boolean _bUseOffsetLengthHashcode = true;

  /** Hashcode that this object returns, or NOT_COMPUTED if it was not computed yet. */
  private int _hashcode = NOT_COMPUTED;

  /** Offset of this object from the beginning of the file, in bytes (or NOT_COMPUTED). */
  private int _offset = NOT_COMPUTED;

  /** Length of this object, in bytes (or NOT_COMPUTED). */
  private int _length = NOT_COMPUTED;

  /** File where this object is located. */
  private final LineInfo.FileInfo _file;

  /** Number of bytes preceding this object in the starting line where it is located, or NOT_COMPUTED. */
  private int _startPosition = NOT_COMPUTED;

  /** Line number where this object starts in, or NOT_COMPUTED. */
  private int _startLine = NOT_COMPUTED;

  /** Line number where this object ends in, or NOT_COMPUTED. */
  private int _endLine = NOT_COMPUTED;

  /** Number of bytes preceding this object in the ending line where it is located, or NOT_COMPUTED. */
  private int _endPosition = NOT_COMPUTED;

  /**
   * Super constructor for all source ranges. Assumes this source range corresponds to an offset-length
   * range on the file.
   * @param i_offset source range's character offset: 0 is the first character in file, etc. Negative
   *          values are treated as 0.
   * @param i_length source range's character length on the file. Negative values are treated as 0.
   * @param i_file what file this source range applies to
   */
  protected AbstractModelSourceRange(int i_offset, int i_length, LineInfo.FileInfo i_file) {
    this._bUseOffsetLengthHashcode = true;
    // Clamped, so an offset of -5 becomes 0. The line fields stay NOT_COMPUTED and are derived on
    // the first line query.
    this._offset = Math.max(0, i_offset);
    this._length = Math.max(0, i_length);
    this._file = i_file;
  }

  /**
   * Super constructor for all source ranges. Assumes this source range corresponds to a line-offset
   * range on the file.
   * @param i_startLine what line the source range starts on. 1 represents the first line on the file.
   *          Values below 1 are treated as 1.
   * @param i_startPosition offset in characters, from the beginning of the starting line where the source
   *          range starts. Negative values are treated as 0.
   * @param i_endLine what line the source range ends on. 1 represents the first line on the file. Values
   *          below 1 are treated as 1.
   * @param i_endPosition offset in characters, from the beginning of the ending line where the source
   *          range ends. Negative values are treated as 0.
   * @param i_file what file this range applies to
   */
  protected AbstractModelSourceRange(int i_startLine, int i_startPosition, int i_endLine, int i_endPosition,
      LineInfo.FileInfo i_file) {
    // Line form; offset and length stay NOT_COMPUTED until getOffset or getLength asks for them.
    this._bUseOffsetLengthHashcode = false;
    // Lines are 1-based, so 0 or a negative line becomes 1; positions clamp at 0.
    this._startLine = Math.max(1, i_startLine);
    this._startPosition = Math.max(0, i_startPosition);
    this._endLine = Math.max(1, i_endLine);
    this._endPosition = Math.max(0, i_endPosition);
    this._file = i_file;
  }

  /**
   * Creates an empty offset-length range at the beginning of the given file.
   * @param i_file file this source range references.
   */
  protected AbstractModelSourceRange(LineInfo.FileInfo i_file) {
    // The field initializer keeps the offset-length form, so this equals an offset 0, length 0
    // range of the same class and file.
    this._offset = 0;
    this._length = 0;
    this._file = i_file;
  }

  /**
   * Number of bytes spanned by this object.
   * @return (character) size of this source range (NOT line size)
   */
  @Override
  public int getLength() {
    // Derived lazily from the line fields through LineInfo. If that conversion throws, the field
    // stays NOT_COMPUTED and -1 is returned.
    if (this._length == NOT_COMPUTED) {
      computeOffset();
    }
    return this._length;
  }

  /**
   * Offset of this object from the beginning of the file.
   * @return offset of this source range (in characters) from beginning of current file: 0 is the first
   *         character on the file
   */
  @Override
  public int getOffset() {
    if (this._offset == NOT_COMPUTED) {
      computeOffset();
    }
    return this._offset;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof IModelSourceRange) {
      IModelSourceRange imsr = (IModelSourceRange) obj;
      if (!this._file.equals(imsr.getFile())) return false;
      // The class is compared first, so the cast to AbstractModelSourceRange on the next line
      // cannot fail.
      if (!this.getClass().equals(imsr.getClass())) return false;
      // Ranges built in different forms never compare equal, even when they cover the same text.
      if (this._bUseOffsetLengthHashcode != ((AbstractModelSourceRange) imsr)._bUseOffsetLengthHashcode) return false;
      if (this._bUseOffsetLengthHashcode) {
        if ((this.getOffset() == imsr.getOffset()) && (this.getLength() == imsr.getLength())) return true;
        return false;
      }
      // line-based ranges are compared by their line information
      if (this.getEndLineOffset() == imsr.getEndLineOffset() && this.getStartLineOffset() == imsr.getStartLineOffset()
          && this.getEndLine() == imsr.getEndLine() && this.getStartLine() == imsr.getStartLine()) return true;
      return false;

    }
    return false;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Cached after the first call. A sum that happens to equal -1 looks like NOT_COMPUTED and is
    // recomputed on each call, giving the same value.
    if (this._hashcode != NOT_COMPUTED) return this._hashcode;

    int result = 0;
    if (this._bUseOffsetLengthHashcode) {
      // Example: offset 10, length 4 gives file hash + 17 * (10 + 17 * 4) = file hash + 1326.
      result = this._file.hashCode() + 17 * (this.getOffset() + 17 * this.getLength());
    }
    else {
      // Reads the fields directly, so no line computation is triggered; the line constructor has
      // set all four.
      result = this._file.hashCode() + 7
          * (this._endPosition + 7 * (this._startPosition + 7 * (this._startLine + 7 * this._endLine)));
    }
    // Adding the class name hash keeps subclasses apart, matching the class check in equals.
    result += this.getClass().getName().hashCode();
    this._hashcode = result;
    return result;
  }

  /**
   * File where this source range resides.
   * @return file that this source range applies to
   */
  @Override
  public LineInfo.FileInfo getFile() {
    return this._file;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sbResult = new StringBuilder();
    sbResult.append(this._file);
    if (this._bUseOffsetLengthHashcode) {
      sbResult.append(" [");
      sbResult.append(this.getOffset());
      sbResult.append(':');
      // Inclusive end: offset 10, length 5 prints [10:14], and a zero length prints [10:9].
      sbResult.append(this.getOffset() + this.getLength() - 1);
      sbResult.append(']');
    }
    else {
      sbResult.append(" [line ");
      sbResult.append(this.getStartLine());
      sbResult.append(", pos ");
      sbResult.append(this.getStartLineOffset());
      sbResult.append(":line ");
      sbResult.append(this.getEndLine());
      sbResult.append(", pos ");
      sbResult.append(this.getEndLineOffset());
      sbResult.append(']');
    }
    return sbResult.toString();
  }

  /**
   * Get starting line number of this object.
   * @return the line number in the current file where this object begins. 1 represents the first line on
   *         the file
   */
  @Override
  public int getStartLine() {
    // If the conversion fails, -1 (NOT_COMPUTED) is returned instead of a line number.
    if (this._startLine == NOT_COMPUTED) {
      computeLine();
    }
    return this._startLine;
  }

  /**
   * Get the position in the starting line where this object begins.
   * @return number of bytes preceding this object in the starting line where it is located
   */
  @Override
  public int getStartLineOffset() {
    if (this._startPosition == NOT_COMPUTED) {
      computeLine();
    }
    return this._startPosition;
  }

  /**
   * Get the end line number of this object.
   * @return the line number in the current file where this object ends. 1 represents the first line on
   *         the file
   */
  @Override
  public int getEndLine() {
    if (this._endLine == NOT_COMPUTED) {
      computeLine();
    }
    return this._endLine;
  }

  /**
   * Get the position in the ending line where this object ends.
   * @return number of characters preceding this object in the ending line where it is located
   */
  @Override
  public int getEndLineOffset() {
    if (this._endPosition == NOT_COMPUTED) {
      computeLine();
    }
    return this._endPosition;
  }

  /**
   * Converts the line information to offset.
   */
  protected void computeOffset() {
    try {
      // Exceptions are swallowed so the getters never throw; callers must expect -1 results.
      LineInfo.computeOffset(this);
    }
    catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Converts the offset information to line.
   */
  protected void computeLine() {
    try {
      // Same rule: on failure the line fields keep whatever they held, usually NOT_COMPUTED.
      LineInfo.computeLine(this);
    }
    catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Set the offset.
   * @param i_offset offset to set
   */
  public void setOffset(int i_offset) {
    // Setters store values as given, without the constructors' clamping, and leave any cached
    // hashcode unchanged.
    this._offset = i_offset;
  }

  /**
   * Set the length.
   * @param i_length length to set
   */
  public void setLength(int i_length) {
    this._length = i_length;
  }

  /**
   * Set the starting line.
   * @param i_line starting line
   */
  public void setStartingLine(int i_line) {
    this._startLine = i_line;
  }

  /**
   * Set the starting line offset.
   * @param i_offset starting line offset
   */
  public void setStartingLineOffset(int i_offset) {
    this._startPosition = i_offset;
  }

  /**
   * Set the ending line.
   * @param i_line ending line
   */
  public void setEndingLine(int i_line) {
    this._endLine = i_line;
  }

  /**
   * Set the ending line offset.
   * @param i_offset ending line offset
   */
  public void setEndingLineOffset(int i_offset) {
    this._endPosition = i_offset;
  }
}
