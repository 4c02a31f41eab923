package com.ellelia.jtest.context.api;

/**
 * This interface provides the ability to interact with {@code .xml} resources.
 */
public interface IXmlFile extends IFile {

}
