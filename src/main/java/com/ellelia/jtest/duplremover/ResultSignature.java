/*
 * Value key for duplicate detection made of eight ints: hash codes of rule id, message, path and
 * name, plus start and end line and offset. equals and hashCode cover the same eight fields, so
 * the key works in hash sets. Two signatures compare by the stored hash codes, not by the strings
 * those codes came from.
 */
package com.ellelia.jtest.duplremover;

import java.util.Objects;

public class ResultSignature {

  private int _iRuleIdHashCode;

  private int _iRuleMessageHashCode;

  /**
   * Set from the hashCode of the resource path in DuplRemover.
   */
  private int _iRuleDirectoryHashCode;

  private int _iRuleFileNameHashCode;

  /**
   * This and the three position fields below are -1 when the violation had no source range.
   */
  private int _iStartLine;

  private int _iStartOffset;

  private int _iEndLine;

  private int _iEndOffset;

  public ResultSignature(int iRuleIdHashCode, int iRuleMessageHashCode, int iRuleDirectoryHashCode, int iRuleFileNameHashCode, int iStartLine, int iStartOffset, int iEndLine, int iEndOffset) {
    _iRuleIdHashCode = iRuleIdHashCode;
    _iRuleMessageHashCode = iRuleMessageHashCode;
    _iRuleDirectoryHashCode = iRuleDirectoryHashCode;
    _iRuleFileNameHashCode = iRuleFileNameHashCode;
    _iStartLine = iStartLine;
    _iStartOffset = iStartOffset;
    _iEndLine = iEndLine;
    _iEndOffset = iEndOffset;
  }

  public int getRuleIdHashCode() {
    return _iRuleIdHashCode;
  }

  /**
   * Setters change hashCode, so a signature must not be altered once it is in a hash set, or later
   * lookups miss it.
   */
  public void setRuleIdHashCode(int iRuleIdHashCode) {
    this._iRuleIdHashCode = iRuleIdHashCode;
  }

  public int getRuleMessageHashCode() {
    return _iRuleMessageHashCode;
  }

  public void setRuleMessageHashCode(int iRuleMessageHashCode) {
    this._iRuleMessageHashCode = iRuleMessageHashCode;
  }

  public int getRuleDirectoryHashCode() {
    return _iRuleDirectoryHashCode;
  }

  public void setRuleDirectoryHashCode(int iRuleDirectoryHashCode) {
    this._iRuleDirectoryHashCode = iRuleDirectoryHashCode;
  }

  public int getRuleFileNameHashCode() {
    return _iRuleFileNameHashCode;
  }

  public void setRuleFileNameHashCode(int iRuleFileNameHashCode) {
    this._iRuleFileNameHashCode = iRuleFileNameHashCode;
  }

  public int getStartLine() {
    return _iStartLine;
  }

  public void setStartLine(int iStartLine) {
    this._iStartLine = iStartLine;
  }

  public int getStartOffset() {
    return _iStartOffset;
  }

  public void setStartOffset(int iStartOffset) {
    this._iStartOffset = iStartOffset;
  }

  public int getEndLine() {
    return _iEndLine;
  }

  public void setEndLine(int iEndLine) {
    this._iEndLine = iEndLine;
  }

  public int getEndOffset() {
    return _iEndOffset;
  }

  public void setEndOffset(int iEndOffset) {
    this._iEndOffset = iEndOffset;
  }

  @Override
  public int hashCode() {
    // Mixes exactly the fields equals checks, so equal signatures always hash alike.
    return Objects.hash(_iRuleIdHashCode, _iRuleMessageHashCode, _iRuleDirectoryHashCode, _iRuleFileNameHashCode, _iStartLine, _iStartOffset, _iEndLine, _iEndOffset);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null) return false;
    // Needs an exact class match, so an instance of a subclass never equals a plain
    // ResultSignature.
    if (getClass() != object.getClass()) return false;
    ResultSignature that = (ResultSignature) object;
    // Objects.equals on ints autoboxes them and gives the same result as ==.
    if (!Objects.equals(_iRuleIdHashCode, that._iRuleIdHashCode)) return false;
    if (!Objects.equals(_iRuleMessageHashCode, that._iRuleMessageHashCode)) return false;
    if (!Objects.equals(_iRuleDirectoryHashCode, that._iRuleDirectoryHashCode)) return false;
    if (!Objects.equals(_iRuleFileNameHashCode, that._iRuleFileNameHashCode)) return false;
    if (!Objects.equals(_iStartLine, that._iStartLine)) return false;
    if (!Objects.equals(_iStartOffset, that._iStartOffset)) return false;
    if (!Objects.equals(_iEndLine, that._iEndLine)) return false;
    return Objects.equals(_iEndOffset, that._iEndOffset);
  }
}
