/*
 * Marker interface with no members; RecordPosition adds only nodes implementing it to lines.
 */
package com.ellelia.jtest.parser.java.xast;

interface ITokenOnLine{
}
