/*
 * Holds one annotation attribute as a name and text value pair. Jackson maps the JSON keys "name"
 * and "value" onto the matching getters and setters. The no-argument constructor sets both fields
 * to empty strings, so an instance has values before Jackson sets them.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;

/**
 * Jackson-mapped annotation attribute: a name and its value as text.
 */
public class AnnotationAttribute implements IAnnotation.IAnnotationAttribute {
    private String _sName;

    private String _sValue;

    public AnnotationAttribute() {
        this("", "");
    }

    public AnnotationAttribute(String sName, String sValue) {
        _sName = sName;
        _sValue = sValue;
    }

    @Override
    @JsonProperty("name")
    public String getName() {
        return _sName;
    }

    @JsonProperty("name")
    public void setName(String sName) {
        _sName = sName;
    }

    @Override
    @JsonProperty("value")
    public String getValue() {
        return _sValue;
    }

    @JsonProperty("value")
    public void setValue(String sValue) {
        _sValue = sValue;
    }
}
