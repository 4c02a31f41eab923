package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * Use to report statistics for a given item and integer value.
 */
public interface IStatistics {
  
  /**
   * Reports statistics on the given item.
   * @return structure to store statistics on given item.
   */
  public Object report( ILanguageItem item );

  /**
   * Reports statistics on the given node.
   * @return structure to store statistics on given node.
   */
  public Object report( IXASTNode node );

  /**
   * Used to stores number value on internally acquired structure.
   * @param sName Text naming the value to store.
   */
  public void add( String sName );
}
