/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.common.clone.IDeepCloneable;

import java.util.IdentityHashMap;

/**
 * What a rule keeps along one path. A path that forks gives each branch its own copy.
 */
public abstract class State implements IDeepCloneable, Cloneable {

  /**
   * A shallow copy; subclasses copy their changeable fields after calling this.
   */
  @Override
  @SuppressWarnings( "rawtypes" )
  public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
    return (State)super.clone();
  }
}
