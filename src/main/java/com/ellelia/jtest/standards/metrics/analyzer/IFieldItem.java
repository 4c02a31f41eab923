/*
 * Marks field items; it adds nothing beyond the common item queries.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

public interface IFieldItem extends ILanguageItem {

}
