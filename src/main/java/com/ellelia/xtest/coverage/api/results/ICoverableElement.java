package com.ellelia.xtest.coverage.api.results;

import com.ellelia.xtest.common.api.ISourceRange;

/**
 * An element that can be covered, with its id and source ranges.
 */
public interface ICoverableElement {

  String getId();

  ISourceRange[] getSourceRanges();
}
