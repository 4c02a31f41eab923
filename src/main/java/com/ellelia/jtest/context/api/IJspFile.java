/*
 * Marker type for JSP files, adding nothing to the general file contract.
 */
package com.ellelia.jtest.context.api;

public interface IJspFile extends IFile {
}
