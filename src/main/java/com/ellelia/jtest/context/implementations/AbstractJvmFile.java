/*
 * Adds two names to a file node: a simple name taken from the underlying file, and a qualified
 * name joining the namespace with that simple name. Both are fixed once the base constructor has
 * run.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.Strings;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.File;

public abstract class AbstractJvmFile
  extends AbstractFile
  implements IBaseJvmFile
{

  private final String _sQualifiedName;
  private final String _sSimpleName;

  public AbstractJvmFile( ITree contextTree,
                          IJtestProject contextProject,
                          IJtestResource parent,
                          File underlyingResource )
  {
    super( contextTree, contextProject, parent, underlyingResource );
    _sSimpleName = FileUtil.getNoExtensionName( underlyingResource );
    // Runs after the base constructor, so it sees the namespace set there or returned by a
    // subclass override. Example: namespace a.b and simple name Foo give a.b.Foo, while a null or
    // empty namespace gives just Foo.
    _sQualifiedName = resolveQualifiedName( getNamespace(), _sSimpleName );
  }

  public String getQualifiedName()
  {
    return _sQualifiedName;
  }

  public String getSimpleName()
  {
    return _sSimpleName;
  }

  private static String resolveQualifiedName( String sNamespace, String sSimpleName ) {
    if( Strings.isNullOrEmpty( sNamespace ) ) {
      return sSimpleName;
    }
    return sNamespace + "." + sSimpleName;
  }

}
