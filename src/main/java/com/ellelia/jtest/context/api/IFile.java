/*
 * Common contract for files in the resource tree, with sets of file kinds used for coverage and
 * for scope.
 */
package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.IProjectFileTestableInput;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

public interface IFile extends IJtestResource, IProjectFileTestableInput {
  /**
   * EnumSet.range follows TYPE declaration order; JAVA and JVM are adjacent, so this set holds
   * exactly those two.
   */
  public static final Set<TYPE> COVERABLE_FILES =
      Collections.unmodifiableSet( EnumSet.range( TYPE.JAVA, TYPE.JVM ) );
  public static final Set<TYPE> SCOPE_FILES =
      Collections.unmodifiableSet( EnumSet.of( TYPE.JAVA, TYPE.JVM, TYPE.MANIFEST, TYPE.PROPERTY, TYPE.XML ) );

  @Nonnull
  String getExtension();

  @Nonnull
  String getNamespace();

  /**
   * @return the encoding of the file's text
   */
  String getEncoding();
}
