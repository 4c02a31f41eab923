package com.ellelia.jtest.parser.api.java;

/**
 * Symbol '@' before annotation name.
 */
public interface IXAnnotationSign extends IXSymbol {
}
