/*
 * Holds one annotation as a description string and a list of attributes, which Jackson maps to the
 * JSON keys "description" and "attributes". The no-argument constructor starts with an empty
 * description and an empty mutable list, so Jackson can build an instance and then fill it through
 * the setters. The two-argument constructor keeps the given list by reference.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationData implements IAnnotation {
    private String _description;

    private List<IAnnotationAttribute> _attributes;

    public AnnotationData() {
        _description = "";
        _attributes = new ArrayList<IAnnotationAttribute>();
    }

    public AnnotationData(String desc, List<IAnnotationAttribute> attributes) {
        _description = desc;
        _attributes = attributes;
    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.instrumentation.data.api.IAnnotation#getDescription()
     */
    @Override
    @JsonProperty("description")
    public String getDescription() {
        return _description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        _description = description;
    }

    @JsonProperty("attributes")
    public List<IAnnotationAttribute> getAttributes() {
        return _attributes;
    }

    /**
     * The list element type is an interface, so Jackson is told to build each element as
     * AnnotationAttribute.
     */
    @JsonProperty("attributes")
    @JsonDeserialize(contentAs = AnnotationAttribute.class)
    public void setAttributes(List<IAnnotationAttribute> attributes) {
        _attributes = attributes;
    }

}
