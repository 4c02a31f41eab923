package com.ellelia.xtest.coverage.api;

import java.util.List;

/**
 * Walks the tree of coverables.
 */
public interface ICoverableStructureHandler {

  List<ICoverable> getRootCoverables();

  List<ICoverable> getCoverableChildren( ICoverable coverable );
}
