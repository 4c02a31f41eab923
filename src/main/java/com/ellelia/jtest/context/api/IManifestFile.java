package com.ellelia.jtest.context.api;

/**
 * This interface provides the ability to interact with {@code MANIFEST.MF} resources.
 */
public interface IManifestFile extends IFile {

}
