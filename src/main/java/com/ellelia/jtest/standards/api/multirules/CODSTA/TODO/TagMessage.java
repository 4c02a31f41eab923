/*
 * Holds one task tag, given either as a plain word or as a ready regular expression, together with
 * the regex patterns used to find it. newInstance is the builder that derives the patterns. A
 * plain word is put into each of the four TAG_TEMPLATES and gets TAG_MESSAGE_INDEX. A regex is
 * used as the single pattern and gets REG_EXPR_MESSAGE_INDEX.
 */
package com.ellelia.jtest.standards.api.multirules.CODSTA.TODO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Common class to handle non-standard task tags, given either as a plain tag or as a regular expression.
 *
 */
public final class TagMessage implements Comparable<TagMessage>, Serializable {
  private static final int TAG_MESSAGE_INDEX = 1;
  private static final int REG_EXPR_MESSAGE_INDEX = 2;

  private static final String[] TAG_TEMPLATES = {
    "[^a-zA-Z0-9_]%s[^a-zA-Z0-9$_]", //tag in middle
    "[^a-zA-Z0-9_]%s$",              //tag at end
    "^%s[^a-zA-Z0-9$_]",             //tag at beginning
    "^%s$",                          //tag is only word in comment
  };

  private static final long serialVersionUID = -4083010751393756021L;

  private boolean _bIsRegExpr = false;
  private String _sValue = "";
  private String[] _tagMessageTemplates;
  private int _iMessageIndex;

  public boolean isRegExpr() {
    return _bIsRegExpr;
  }

  public void setRegExpr(boolean _bIsRegExpr) {
    this._bIsRegExpr = _bIsRegExpr;
  }

  public String getValue() {
    return _sValue;
  }

  /**
   * Changes only the value. The templates and message index set by newInstance are not rebuilt, so
   * after this call they still describe the old value.
   */
  public void setValue(String _sValue) {
    this._sValue = _sValue;
  }

  public String[] getTagMessageTemplates() {
    return _tagMessageTemplates;
  }

  public void setTagMessageTemplates(String[] taskTags) {
    this._tagMessageTemplates = taskTags;
  }

  public int getMessageIndex() {
    return _iMessageIndex;
  }

  public void setMessageIndex(int _iMessageIndex) {
    this._iMessageIndex = _iMessageIndex;
  }

  public static TagMessage newInstance(boolean isRegExpr, String sValue) {
    TagMessage tagMessage = new TagMessage();
    tagMessage.setRegExpr(isRegExpr);
    tagMessage.setValue(sValue);
    if (isRegExpr) {
      tagMessage.setTagMessageTemplates(new String[]{sValue});
      tagMessage.setMessageIndex(REG_EXPR_MESSAGE_INDEX);
    } else {
      String[] tagTasks = Arrays.stream(TAG_TEMPLATES).map(t -> String.format(t, sValue)).toArray(String[]::new);
      tagMessage.setTagMessageTemplates(tagTasks);
      tagMessage.setMessageIndex(TAG_MESSAGE_INDEX);
    }
    return tagMessage;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final TagMessage that = (TagMessage) o;

    // Compares the flag, the value and the contents of the pattern array, but not the message
    // index. hashCode uses the same three fields, which keeps the two methods consistent.
    if (_bIsRegExpr != that._bIsRegExpr) return false;
    if (!Objects.equals(_sValue, that._sValue)) return false;
    return Arrays.equals(_tagMessageTemplates, that._tagMessageTemplates);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(_bIsRegExpr, _sValue);
    result = 31 * result + Arrays.hashCode(_tagMessageTemplates);
    return result;
  }

  @Override
  public int compareTo(final TagMessage o) {
    // Orders by value alone, so a plain tag and a regex with the same text compare as 0 even
    // though equals returns false. A null value on either side throws NullPointerException.
    return _sValue.compareTo(o.getValue());
  }

  @Override
  public String toString() {
    return "TaskTag{" +
      "_bIsRegExpr=" + _bIsRegExpr +
      ", _sValue='" + _sValue + '\'' +
      ", _tagMessageTemplates=" + Arrays.toString(_tagMessageTemplates) +
      '}';
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
