/*
 * Holds the data for one instrumented method: name, descriptor, bytecode attributes, constructor
 * line, executable lines and annotations. Jackson uses the short keys in the property order. The
 * executable lines are exposed in JSON only as a comma-separated string under "lns", while code
 * works with the underlying Set. The package-private constructor copies the given lines and
 * annotations into the method's own collections. The no-argument constructor and the setters let
 * Jackson rebuild an instance.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonPropertyOrder({"name", "desc", "attr", "cln", "lns", "annotations"})
public class MethodData implements IMethodData, Serializable {

    private static final long serialVersionUID = 1L;
    // Both collections start empty and mutable, so the JSON line setter and addExecutableLine can
    // add to them directly.
    private List<IAnnotation> annotations = new ArrayList<>();
    private Set<Integer> executableLines = new HashSet<>();
    private int constructorLine;
    private String name;
    private String descriptor;
    private Set<BytecodeAttributes> attributes;

    public MethodData() {
        // -10 is the value before any "cln" is read, and it differs from the -1 that isConstructor
        // treats as "not a constructor".
        constructorLine = -10;
        name = null;
        descriptor = null;
        attributes = null;
    }

    // The line and annotation lists are copied with addAll, so later changes to the caller's lists
    // do not affect this object. Duplicate lines collapse in the set.
    MethodData(String methodName, String methodDescriptor, List<Integer> lines, Set<BytecodeAttributes> attributes,
        int constructorLineParam, List<IAnnotation> annotationsParam) {
        executableLines.addAll(lines);
        constructorLine = constructorLineParam;
        name = methodName;
        descriptor = methodDescriptor;
        this.attributes = attributes;
        annotations.addAll(annotationsParam);
    }

    @Override
    @JsonProperty("attr")
    public Set<BytecodeAttributes> getAttributes() {
        return attributes;
    }

    @JsonProperty("annotations")
    public List<IAnnotation> getAnnotations() {
        return annotations;
    }

    @JsonDeserialize(contentAs = AnnotationData.class)
    public void setAnnotations(List<IAnnotation> annotationsParam) {
        this.annotations = annotationsParam;
    }

    @JsonProperty("cln")
    public int getConstructorLine() {
        return constructorLine;
    }

    // Duplicate lines are ignored because executableLines is a set.
    public void addExecutableLine(int... lines) {
        for (int line : lines) {
            executableLines.add(line);
        }
    }

    @JsonProperty("desc")
    public String getDescriptor() {
        return descriptor;
    }

    @Override
    @JsonIgnore
    public Set<Integer> getExecutableLines() {
        return executableLines;
    }

    // Order follows HashSet iteration, not line order, so {3, 7} may appear as "3,7" or "7,3". The
    // trailing comma is cut off, and an empty set gives "".
    @JsonProperty("lns")
    public String getExecutableLinesAsString() {
        StringBuilder sb = new StringBuilder();
        getExecutableLines().forEach(line -> {
            sb.append(line.toString()).append(",");
        });
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    // Parsed lines are added to the existing set rather than replacing it. A null or empty string
    // leaves the set unchanged.
    @JsonProperty("lns")
    public void setExecutableLinesAsString(String lines) {
        if (lines == null || lines.isEmpty()) {
            return;
        }

        for (String token : lines.split(",")) {
            try {
                // Each bad token is logged and skipped, so "3,x,5" yields {3, 5}.
                executableLines.add(Integer.parseInt(token));
            } catch (NumberFormatException nfe) {
                RuntimeLogger.warn(nfe);
            }
        }
    }

    public String getName() {
        return name;
    }

    // Only a constructor line of -1 gives false. Any other value, including the -10 the
    // no-argument constructor sets, gives true.
    @JsonIgnore
    public boolean isConstructor() {
        if (constructorLine != -1) {
            return true;
        }
        return false;
    }

    // Excluded from JSON, so lines are deserialized only through the "lns" string setter. This
    // setter replaces the set by reference.
    @JsonIgnore
    public void setExecutableLines(Set<Integer> executableLines) {
        this.executableLines = executableLines;
    }

    @JsonProperty("cln")
    public void setConstructorLine(int constructorLine) {
        this.constructorLine = constructorLine;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("desc")
    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    @JsonProperty("attr")
    public void setAttributes(Set<BytecodeAttributes> attributes) {
        this.attributes = attributes;
    }

    // The default mechanism writes and reads all non-static fields, including the line set and
    // annotations.
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }
}
