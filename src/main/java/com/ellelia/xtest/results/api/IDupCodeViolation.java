package com.ellelia.xtest.results.api;

/**
 * A duplicated code violation; its path elements are the duplicated fragments.
 */
public interface IDupCodeViolation extends IViolation {

  String getRuleId();

  IPathElement[] getPathElements();
}
