/*
 * Marker interface with no members; implementing types are only tagged by it.
 */
package com.ellelia.jtest.parser.java.xast;

interface ILeaf{
}
