package com.ellelia.jtest.parser.api.java;

/**
 * AST node for a Java 1.5 marker annotation. Marker annotations have the following form:
 *
 * <pre>
 * MarkerAnnotation:
 * @ TypeName
 * </pre>
 * <p>
 * Example:
 *
 * <pre>
 * <code> 
 * &#64;Override
 * </code>
 * </pre>
 *
 */
public interface IXMarkerAnnotation extends IXAnnotation {
  /**
   * Returns the annotation sign.
   *
   * @return the annotation sign
   */
  public IXAnnotationSign getAnnotationSign();

}
