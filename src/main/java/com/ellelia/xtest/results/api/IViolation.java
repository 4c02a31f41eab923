package com.ellelia.xtest.results.api;

/**
 * A result that points at a place of the tested code.
 */
public interface IViolation extends IAttributedResult {

  String getAnalyzerId();

  String getLanguageId();

  IResultLocation getResultLocation();
}
