package com.ellelia.jtest.parser.api.java;

/**
 * The "&" in "<T extends A & B>". Two bounds are joined by one symbol, and n bounds by n - 1
 * symbols.
 */
public interface IXMultipleBoundSymbol extends IXSymbol {
  //& separator of multiple interface in TypeBound 
}
