package com.ellelia.jtest.duplremover.indexer;

import com.ellelia.jtest.duplremover.ResultSignature;

public interface IResultIndexer {

  /** Records the signature; returns false if it was already recorded. */
  boolean check(ResultSignature resultSignature);

  /**
   * Forgets every recorded signature, so later checks treat all signatures as new.
   */
  void reset();
}
