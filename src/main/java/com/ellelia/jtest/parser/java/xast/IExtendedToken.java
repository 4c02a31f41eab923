/*
 * Marker interface with no members of its own; it extends ILeaf.
 */
package com.ellelia.jtest.parser.java.xast;

interface IExtendedToken extends ILeaf{
}
