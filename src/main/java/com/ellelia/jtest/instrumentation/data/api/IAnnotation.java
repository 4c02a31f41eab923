package com.ellelia.jtest.instrumentation.data.api;

import java.util.List;

/**
 * An annotation of a class or a method: its type descriptor and its attributes.
 */
public interface IAnnotation {

    /**
     * Return the type descriptor of the annotation, for example "Lorg/junit/Test;".
     */
    public String getDescription();

    /**
     * Return the attributes (not null but could be empty).
     */
    public List<IAnnotationAttribute> getAttributes();

    /**
     * One named attribute, its value kept as text.
     */
    public interface IAnnotationAttribute {

        public String getName();

        public String getValue();
    }
}
