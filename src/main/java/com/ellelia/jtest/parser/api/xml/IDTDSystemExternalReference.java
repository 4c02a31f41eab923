/*
 * External reference variant that adds no members to its base.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDSystemExternalReference extends IDTDExternalReference {
}
