/*
 * Expression node for a field accessed through super, with optional qualifier, dots, super keyword
 * and field name.
 */
package com.ellelia.jtest.parser.api.java;

/**
 * SuperFieldAccess
 * 
 * <pre>
 * super.a
 * </pre>
 */
public interface IXSuperFieldAccess extends IXExpression {
  IXDot getOptionalDot();

  IXDot getDot();

  IXSuperKeyword getSuperKeyword();

  IXName getQualifier();

  IXSimpleName getName();
}
