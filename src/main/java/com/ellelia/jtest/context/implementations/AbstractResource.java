/*
 * Base for each node in the resource tree: pairs the owning tree with the node's file, takes the
 * node's name from that file, and makes subclasses define their own equality and hashing.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;

public abstract class AbstractResource
  implements IJtestResource
{
  /**
   * Constant, so no resource built on this base reports itself as temporary.
   */
  private final boolean _bIsTemporary = false;
  private final ITree _contextTree;
  private final File _file;

  protected AbstractResource( ITree contextTree, File file )
  {
    _contextTree = contextTree;
    _file = file;
  }

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals( Object obj );

  public boolean isTemporary()
  {
    return _bIsTemporary;
  }

  @Override
  public ITree getContextTree()
  {
    return _contextTree;
  }

  @Override
  public String getName()
  {
    return _file.getName();
  }

  @Override
  public File getResource()
  {
    return _file;
  }

}
