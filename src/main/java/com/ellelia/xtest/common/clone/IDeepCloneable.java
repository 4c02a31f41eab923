package com.ellelia.xtest.common.clone;

import java.util.IdentityHashMap;

/**
 * An object that copies itself together with the objects it owns.
 */
public interface IDeepCloneable
{
  /**
   * Makes a deep copy of this object.
   *
   * @param clones the copies made so far in this cloning, original to copy; an object met twice
   *          is copied once
   */
  @SuppressWarnings( "rawtypes" )
  IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException;
}
