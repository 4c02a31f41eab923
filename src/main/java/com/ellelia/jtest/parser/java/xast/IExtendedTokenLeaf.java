/*
 * Marker interface joining IExtendedToken and ILeaf, with no members of its own.
 */
package com.ellelia.jtest.parser.java.xast;

interface IExtendedTokenLeaf extends IExtendedToken, ILeaf{
}
