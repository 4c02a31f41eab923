package com.ellelia.xtest.common.cache;

import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.io.File;
import java.util.Arrays;

/**
 * A results cache whose first argument is a file: a cached result is computed again when the
 * file's modification time or length has changed, or the file is gone.
 */
public abstract class FileResultsCache extends AbstractResultsCache
{
  protected FileResultsCache( int maxsize )
  {
    super( maxsize, NO_TIMEOUT );
  }

  @Override
  protected Object upToDateCriteria( Object[] args )
  {
    File file = (File)args[0];
    if( file == null || !file.isFile() ) {
      return OUT_OF_DATE;
    }
    return Arrays.asList( Long.valueOf( file.lastModified() ), Long.valueOf( file.length() ) );
  }

  @Override
  protected Object upToDateCriteriaForResult( Object result )
  {
    return null;
  }
}
