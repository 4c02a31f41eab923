/*
 * Immutable holder for the raw facts about one class: access flags, an integer class id, class
 * name, enclosing method, source file and debug information. The constructor is package-private,
 * so instances come from DataFactory.createAttributes. ClassData later turns these facts into its
 * own fields.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;

public class ClassAttributes implements IClassAttributes {

    private final int _accessFlags;
    private final int _classId;
    private final String _sClassName;
    private final String _sEnclosingMethod;
    private final String _sSourceFile;
    private final String _sDebugInfo;

    /**
     * Every value is stored as given, with no checks, so null strings pass through to getters and
     * to ClassData.
     */
    ClassAttributes(int accessFlags, int classId, String sClassName, String sEnclosingMethod, String sSourceFile,
        String sDebugInfo) {
        _accessFlags = accessFlags;
        _classId = classId;
        _sClassName = sClassName;
        _sEnclosingMethod = sEnclosingMethod;
        _sSourceFile = sSourceFile;
        _sDebugInfo = sDebugInfo;
    }

    @Override
    public int getAccessFlags() {
        return _accessFlags;
    }

    @Override
    public int getClassId() {
        return _classId;
    }

    @Override
    public String getClassName() {
        return _sClassName;
    }

    @Override
    public String getEnclosingMethod() {
        return _sEnclosingMethod;
    }

    @Override
    public String getSourceFile() {
        return _sSourceFile;
    }

    @Override
    public String getDebugInformation() {
        return _sDebugInfo;
    }
}
