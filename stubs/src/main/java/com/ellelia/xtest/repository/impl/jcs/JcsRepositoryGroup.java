/* Stand-in for the flow-analysis engine's disk cache of elements (com.ellelia.xtest.repository.impl.jcs), which no part holds. */
package com.ellelia.xtest.repository.impl.jcs;

import com.ellelia.xtest.repository.api.IRepository;
import com.ellelia.xtest.repository.impl.ElementSerializer;

import java.io.File;
import java.io.IOException;

/**
 * A group of disk repositories in a cache directory. This stand-in has no disk cache: making the
 * group fails with an IOException, on which the callers keep their elements in memory.
 */
public class JcsRepositoryGroup {

  public JcsRepositoryGroup( String sToolId, String sToolVersion, File cacheDir ) throws IOException {
    throw new IOException( "No disk cache in this stand-in: " + cacheDir );
  }

  public void clear() throws IOException {
    throw new IOException( "No disk cache in this stand-in" );
  }

  public IRepository<?> createRepository( String sName, int iSize, ElementSerializer serializer ) throws IOException {
    throw new IOException( "No disk cache in this stand-in: " + sName );
  }
}
