/*
 * Holds a class's id, fully qualified name and file as an immutable value. Equality and hashing
 * use only the id and name, so two instances that differ only in file count as the same class.
 */
package com.ellelia.jtest.controller.api;

import com.ellelia.jtest.context.api.IFile;

import java.util.Arrays;

/**
 * Class data complete information.
 */
public class ClassData {

  private final Long _classId;
  private final String _sFullQualifiedClassName;
  private final IFile _file;

  public ClassData( Long classId, String sFullQualifiedClassName, IFile file ) {
    _classId = classId;
    _sFullQualifiedClassName = sFullQualifiedClassName;
    _file = file;
  }

  /**
   * Getter how unique id of class.
   */
  public Long getClassId() {
    return _classId;
  }

  /**
   * Getter how full qualified class name in format for example pl.code.concept.Class$TestCase.
   */
  public String getFullQualifiedClassName() {
    return _sFullQualifiedClassName;
  }

  /**
   * Class file.
   */
  public IFile getFile() {
    return _file;
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( o == null || getClass() != o.getClass() ) {
      return false;
    }

    ClassData classData = (ClassData)o;

    // The file is not compared, which keeps equals consistent with hashCode.
    if( !checkEquals( _classId, classData._classId ) || !checkEquals( _sFullQualifiedClassName, classData._sFullQualifiedClassName ) ) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal instances share a hash.
    return computeHashCode( _classId, _sFullQualifiedClassName );
  }

  private boolean checkEquals( Object o1, Object o2 ) {
    // Null-safe: two nulls are equal, and a null never equals a non-null.
    return o1 == o2 || (o1 != null && o1.equals( o2 ));
  }

  private int computeHashCode( Object... objects ) {
    return Arrays.hashCode( objects );
  }
}
