package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Annotation type available for customization.
 */
public interface IAnnotationType extends IAbstractTypeItem {

}
