package com.ellelia.jtest.context.api;

/**
 * This interface provides the ability for Jtest to represent a file which is not listed by any plugin.
 */
public interface IUnknownFile extends IFile {

}
