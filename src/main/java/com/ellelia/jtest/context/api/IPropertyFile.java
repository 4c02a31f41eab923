package com.ellelia.jtest.context.api;

/**
 * This interface provides the ability to interact with {@code .properties} resources.
 */
public interface IPropertyFile extends IFile {

}
