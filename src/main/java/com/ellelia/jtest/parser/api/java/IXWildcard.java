/*
 * Symbol node type for a wildcard, adding nothing to the symbol contract.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXWildcard extends IXSymbol {

}
