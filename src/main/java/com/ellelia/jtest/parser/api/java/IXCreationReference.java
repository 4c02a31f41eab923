/*
 * Method reference form that names a type together with a new keyword.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXCreationReference extends IXMethodReference {
    IXType getType();

    IXSyntaxKeyword getNewKeyword();
}
