/*
 * Describes one instrumented class: its id, name, source file, CRC, enclosing method, inner
 * classes, bytecode attributes, methods and annotations. Jackson serializes it under the short
 * keys listed in the property order. The package-private constructor derives data from an
 * IClassAttributes. It maps the access flags to attribute flags and mixes the class id with the
 * highest executable line found across all methods. The no-argument constructor and the setters
 * let Jackson rebuild an instance. Java serialization writes the fields with the default
 * mechanism.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.util.FlagsUtil;
import com.ellelia.jtest.instrumentation.util.Helper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Represents the information and data about an instrumented class.
 */
@JsonPropertyOrder({"id", "name", "src", "crc", "encMet", "inClass", "attr", "methods", "annotations"})
public class ClassData implements IClassData, Serializable {

    private static final long serialVersionUID = 1L;

    private List<IAnnotation> _annotations;
    // These fields stay null until the data constructor or a setter fills them, except _classId
    // and _crc, which start at -1.
    private List<IMethodData> _methods = null;
    private Set<BytecodeAttributes> _bytecodeAttributes = null;
    private List<String> _innerClasses = null;
    private String _sClassName = null;
    private long _classId = -1;
    private long _crc;
    private String _sEnclosingMethod = null;
    private String _sSourceFile = null;

    // for JSON serialization/deserialization
    public ClassData() {
        // -1 marks a CRC that has not been set yet; setCRC replaces it when the "crc" value is
        // read.
        _crc = -1;
    }

    // The methods list must not be null, because findMaxLine iterates it to compute the stored
    // class id.
    ClassData(IClassAttributes classAttributes, List<IMethodData> methods, List<String> innerClasses,
        List<IAnnotation> annotations) {
        _methods = methods;
        _innerClasses = innerClasses;
        _bytecodeAttributes = FlagsUtil.getAttributes(classAttributes.getAccessFlags());
        // The stored id depends on the methods' lines as well as the attribute id, so the same
        // class with a different highest line gets a different id.
        _classId = rehashClassId(classAttributes.getClassId(), findMaxLine(methods));
        _sClassName = classAttributes.getClassName();
        _sEnclosingMethod = classAttributes.getEnclosingMethod();
        _sSourceFile = classAttributes.getSourceFile();
        _annotations = annotations;
    }

    public static int rehashClassId(int classNameHash, int maxLineNumber) {
        return (1487228149 * classNameHash) + maxLineNumber;
    }

    // The value is recomputed from the current methods on each call and is excluded from JSON.
    @JsonIgnore
    public int getMaxLine() {
        return findMaxLine(_methods);
    }

    // Starts at 0, so an empty method list, or methods with no executable lines, yields 0. Methods
    // with lines {3, 7} and {12} yield 12.
    private static int findMaxLine(List<IMethodData> methods) {
        int max = 0;
        for (IMethodData method : methods) {
            for (Integer executableLine : method.getExecutableLines()) {
                max = Math.max(executableLine, max);
            }
        }
        return max;
    }

    @JsonProperty("attr")
    public Set<BytecodeAttributes> getBytecodeAttributes() {
        return _bytecodeAttributes;
    }

    @JsonProperty("attr")
    public void setBytecodeAttributes(Set<BytecodeAttributes> bytecodeAttributes) {
        _bytecodeAttributes = bytecodeAttributes;
    }

    @Override
    @JsonProperty("id")
    public long getClassId() {
        return _classId;
    }

    @Override
    @JsonProperty("name")
    public String getClassName() {
        return _sClassName;
    }

    @JsonProperty("name")
    public void setClassName(String className) {
        _sClassName = className;
    }

    @JsonProperty("encMet")
    public String getEnclosingMethod() {
        return _sEnclosingMethod;
    }

    // for JSON serialization/deserialization

    @JsonProperty("encMet")
    public void setEnclosingMethod(String enclosingMethod) {
        _sEnclosingMethod = enclosingMethod;
    }

    @JsonProperty("annotations")
    public List<IAnnotation> getAnnotations() {
        return _annotations;
    }

    // The list holds an interface type, so each JSON element is built as AnnotationData.
    @JsonDeserialize(contentAs = AnnotationData.class)
    public void setAnnotations(List<IAnnotation> annotations) {
        _annotations = annotations;
    }

    @JsonProperty("inClass")
    public List<String> getInnerClasses() {

        return _innerClasses;
    }

    @JsonProperty("inClass")
    public void setInnerClasses(List<String> innerClasses) {
        _innerClasses = innerClasses;
    }

    @Override
    public List<IMethodData> getMethods() {
        return _methods;
    }

    // for JSON serialization/deserialization
    @JsonDeserialize(contentAs = MethodData.class)
    public void setMethods(List<IMethodData> methods) {
        _methods = methods;
    }

    @JsonProperty("src")
    public String getSourceFileName() {
        return _sSourceFile;
    }

    @JsonProperty("src")
    public void setSourceFileName(String fileName) {
        _sSourceFile = fileName;
    }

    // for JSON serialization/deserialization
    @JsonProperty("id")
    public void setClassId(long classId) {
        _classId = classId;
    }

    @Override
    @JsonProperty("crc")
    public long getCRC() {
        return _crc;
    }

    // for JSON serialization/deserialization
    @JsonProperty("crc")
    public void setCRC(long crc64) {
        _crc = crc64;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The class name line is written only when a name is set. The inner-class section lists
        // each name on its own line, or prints "No inner classes" for an empty list.
        if (_sClassName != null) {
            builder.append("Class name : " + _sClassName).append(Helper.LINE_SEPARATOR);
        }
        List<String> innerClasses = getInnerClasses();
        if (innerClasses.size() != 0) {
            builder.append("Inner Classes: ").append(Helper.LINE_SEPARATOR);
            for (String s : innerClasses) {
                builder.append(s).append(Helper.LINE_SEPARATOR);
            }
        } else {
            builder.append("No inner classes").append(Helper.LINE_SEPARATOR);
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared instead of instanceof, so a subclass instance never equals a
        // ClassData.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClassData classData = (ClassData)o;
        // The CRC and annotations are not part of equality. hashCode uses the same seven fields,
        // which keeps equals and hashCode consistent.
        return _classId == classData._classId && Objects.equals(_methods, classData._methods)
            && Objects.equals(_bytecodeAttributes, classData._bytecodeAttributes)
            && Objects.equals(_innerClasses, classData._innerClasses) && Objects.equals(_sClassName, classData._sClassName)
            && Objects.equals(_sEnclosingMethod, classData._sEnclosingMethod)
            && Objects.equals(_sSourceFile, classData._sSourceFile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_methods, _bytecodeAttributes, _innerClasses, _sClassName, _classId, _sEnclosingMethod,
            _sSourceFile);
    }

    // The default mechanism handles all non-static fields, including the CRC and annotations.
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }
}
