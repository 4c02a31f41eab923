/*
 * Builds and holds one task-tag matcher: whether the given value is a regular expression, the raw
 * value, the regex patterns to search with, and a message index. newInstance is the factory: a
 * regex value is kept as the only pattern with index 2, while a literal value is wrapped into four
 * boundary patterns with index 1. Equality and hashing use the flag, the value and the patterns,
 * while ordering uses the value alone.
 */
package com.ellelia.jtest.standards.api.multirules.CODSTA.TODO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Represents task tag pattern used in various rules based tasks markings.
 */
public final class TaskTag implements Comparable<TaskTag>, Serializable {

    private static final int TAG_MESSAGE_INDEX = 1;
    private static final int REG_EXPR_MESSAGE_INDEX = 2;
    private boolean _bIsRegExpr = false;
    private String _sValue = "";
    private String[] _taskTags;
    private int _iMessageIndex;

    private static final String[] TAG_TEMPLATES = {
        "[^a-zA-Z0-9@_$]%s[^a-zA-Z0-9$_.]",
        "[^a-zA-Z0-9@_$]%s$",
        "^%s[^a-zA-Z0-9$_.]",
        "^%s$",};

    private static final long serialVersionUID = -4083010751393756021L;

    public boolean isRegExpr() {
        return _bIsRegExpr;
    }

    public void setRegExpr(boolean isRegExpr) {
        _bIsRegExpr = isRegExpr;
    }

    public String getValue() {
        return _sValue;
    }

    public void setValue(String value) {
        _sValue = value;
    }

    public String[] getTaskTags() {
        return _taskTags;
    }

    public void setTaskTags(String[] taskTags) {
        _taskTags = taskTags;
    }

    public int getMessageIndex() {
        return _iMessageIndex;
    }

    public void setMessageIndex(int messageIndex) {
        _iMessageIndex = messageIndex;
    }

    /**
     * Creates {@link TaskTag} instance with properly generated pattern based on whether 
     * regular expression pattern is being used or not.
     * 
     * @param isRegExpr if set to <code>true</code> - given value represents regular expression pattern.
     * @param value tag value
     * 
     * @return {@link TaskTag} instance
     */
    public static TaskTag newInstance(boolean isRegExpr, String value) {
        TaskTag tag = new TaskTag();

        tag.setRegExpr(isRegExpr);
        tag.setValue(value);
        if (isRegExpr) {
            tag.setTaskTags(new String[] {value});
            tag.setMessageIndex(REG_EXPR_MESSAGE_INDEX);
        } else {
            tag.setTaskTags(Arrays.stream(TAG_TEMPLATES)
                .map(template -> String.format(template, value))
                .toArray(String[]::new));
            tag.setMessageIndex(TAG_MESSAGE_INDEX);
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskTag tag = (TaskTag)o;
        return _bIsRegExpr == tag._bIsRegExpr &&
            Objects.equals(_sValue, tag._sValue) &&
            Arrays.equals(_taskTags, tag._taskTags);
    }

    @Override
    public int hashCode() {
        // The flag and value hash is scaled by 31 before the pattern array's content hash is
        // added, so equal tags give equal hashes.
        return 31 * Objects.hash(_bIsRegExpr, _sValue) + Arrays.hashCode(_taskTags);
    }

    @Override
    public int compareTo(TaskTag tag) {
        // Compares by value only, so a null value on either side throws NullPointerException.
        return _sValue.compareTo(tag.getValue());
    }

    @Override
    public String toString() {
        return "TaskTag{" +
            "_bIsRegExpr=" + _bIsRegExpr +
            ", _sValue='" + _sValue + '\'' +
            ", _taskTags=" + Arrays.toString(_taskTags) +
            '}';
    }
}
