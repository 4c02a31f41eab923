/*
 * Keeps every signature seen in one static synchronized set that all instances share; check adds a
 * signature and tells whether it was new, and reset empties the set.
 */
package com.ellelia.jtest.duplremover.indexer;

import com.ellelia.jtest.duplremover.ResultSignature;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ResultIndexer implements IResultIndexer {

  private final static Set<ResultSignature> SIGNATURES = Collections.synchronizedSet(new HashSet<ResultSignature>(10_000));

  @Override
  public boolean check(ResultSignature resultSignature) {
    return SIGNATURES.add(resultSignature);
  }

  @Override
  public void reset() {
    SIGNATURES.clear();
  }
}
