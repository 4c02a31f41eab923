/*
 * Annotation expression node exposing its type name, its '@' sign, checks for which kind it is,
 * and a binding lookup.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;

public interface IXAnnotation extends IXExpression {

  boolean isModifier();

  boolean isAnnotation();

  IXName getTypeName();

  IXAnnotationSign getAnnotationSign();

  boolean isNormalAnnotation();

  boolean isMarkerAnnotation();

  boolean isSingleMemberAnnotation();

  /**
   * Resolves to an annotation binding rather than a type binding.
   */
  IXAnnotationBinding resolveAnnotationBinding();

}
