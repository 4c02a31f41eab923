/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import com.ellelia.xtest.repository.api.IArchivist;

import java.io.File;

/**
 * An archive of stored elements in a zip file, whose classes the policy resolves.
 */
public class ZipArchivist implements IArchivist {

  private final File _archive;
  private final ClassResolutionPolicy _policy;

  public ZipArchivist( File archive, ClassResolutionPolicy policy ) {
    _archive = archive;
    _policy = policy;
  }
}
