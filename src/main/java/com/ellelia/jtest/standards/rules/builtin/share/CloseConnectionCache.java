/*
 * Caches the results of AbstractCloseConnection.getIndirectCheckMethodLevelNoCaching; each call
 * passes args laid out as the rule, a CloseConnectionInfo and a key string.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

class CloseConnectionCache extends AbstractResultsCache{
  private final static int SIZE = 1000;
  CloseConnectionCache(){
    super(SIZE, -1);
  }

  @Override
  protected Object computeResult(final Object[] args) throws Exception{
    final AbstractCloseConnection acc = (AbstractCloseConnection)args[0];
    final AbstractCloseConnection.CloseConnectionInfo connInfo =  (AbstractCloseConnection.CloseConnectionInfo)args[1];
    final String key = (String)args[2];
    return acc.getIndirectCheckMethodLevelNoCaching(connInfo._mv, connInfo._param, connInfo._paths,
        connInfo._level, key);
  }

  @Override
  protected Object getKey(final Object[] args){
    // Only the key string identifies an entry, so calls with the same key get the same result
    // whichever rule or info they pass.
    return args[2];
  }

  @Override
  protected Object upToDateCriteria(final Object[] terms) throws Exception{
    return null;
  }

  @Override
  protected Object upToDateCriteriaForResult(final Object result) throws Exception{
    return null;
  }
}
