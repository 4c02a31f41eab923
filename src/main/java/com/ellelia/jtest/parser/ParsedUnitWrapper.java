package com.ellelia.jtest.parser;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.exception.ParseException;

/**
 * The wrapper class for {@link IParsedUnit} parse results.
 * <p>
 * It is wrapper for parsed node and for a resource. Allow to mark resource as not parseable when parse
 * operation fails.
 */
public final class ParsedUnitWrapper<E extends IParsedUnit> implements IParsedUnitWrapper<E>, IJtestLogger {

  private final E         _parseObject;
  private final IFile     _resource;
  /**
   * Null means no error recorded. Each setParseException call replaces the previous error and
   * ignore flag and logs again.
   */
  private ParseException  _parseException  = null;
  private boolean         _ignoreParseErrors = false;

  /**
   * Instances are created only through the static factories.
   */
  private ParsedUnitWrapper(E cunit, IFile resource) {
    _parseObject = cunit;
    _resource = resource;
  }

  @Override
  public E getParsedUnit() {
    return _parseObject;
  }

  public IFile getResource() {
    return _resource;
  }

  public boolean isParsedSuccesfully() {
    // A unit is required, so a null wrapper is never successful, even with ignore set. With a
    // unit, a recorded error counts only when it is not ignored.
    if (_parseObject != null && (_parseException == null || _ignoreParseErrors)) {
      return true;
    }
    else {
      return false;
    }
  }

  public ParseException getParseException() {
    return _parseException;
  }

  public void setParseException(String sParseException, boolean ignore) {
    _parseException = new ParseException(sParseException);
    logParseException(_parseException);
    _ignoreParseErrors = ignore;
  }

  public void setParseException(Throwable t, boolean ignore) {
    _parseException = new ParseException(t);
    logParseException(_parseException);
    _ignoreParseErrors = ignore;
  }

  public boolean getIgnoreParseErrors() {
    return _ignoreParseErrors;
  }

  /**
   * Creates a nullWrapper for a java resource. This is a wrapper without compilation unit for resource
   * which could not be parsed.
   */
  public static <T extends IParsedUnit> ParsedUnitWrapper<T> createNullWrapper(IFile resource, String sErrorMessage, boolean ignore) {
    // The warning is logged before the wrapper exists, and the parse error is logged separately
    // afterwards.
    logNullNode(resource);
    ParsedUnitWrapper<T> wrapper = new ParsedUnitWrapper<T>(null, resource);
    wrapper.setParseException(sErrorMessage, ignore);
    return wrapper;
  }

  /**
   * Creates a nullWrapper for a java resource. This is a wrapper without compilation unit for resource
   * which could not be parsed.
   */
  public static <T extends IParsedUnit> ParsedUnitWrapper<T> createNullWrapper(IFile resource, Throwable t, boolean ignore) {
    logNullNode(resource);
    ParsedUnitWrapper<T> wrapper = new ParsedUnitWrapper<T>(null, resource);
    wrapper.setParseException(t, ignore);
    return wrapper;
  }

  /**
   * Creates a wrapper for parsed java resource.
   */
  public static <T extends IParsedUnit> ParsedUnitWrapper<T> createWrapper(T unit, IFile resource) {
    return new ParsedUnitWrapper<T>(unit, resource);
  }

  /**
   * Creates a wrapper for a java resource, which was successfully parsed but some parse exception occured.
   */
  public static <T extends IParsedUnit> ParsedUnitWrapper<T> createWrapperWithError(T unit, String sErrorMessage, boolean ignore, IFile resource) {
    ParsedUnitWrapper<T> wrapper = new ParsedUnitWrapper<T>(unit, resource);
    // A null message leaves the wrapper without an error, so it behaves like createWrapper.
    if (sErrorMessage != null) {
      wrapper.setParseException(sErrorMessage, ignore);
    }
    return wrapper;
  }

  /**
   * Creates a wrapper for a java resource, which was successfully parsed but some parse exception occured.
   */
  public static <T extends IParsedUnit> ParsedUnitWrapper<T> createWrapperWithError(T unit, Throwable t, boolean ignore, IFile resource) {
    ParsedUnitWrapper<T> wrapper = new ParsedUnitWrapper<T>(unit, resource);
    // A null throwable records no error, so the wrapper counts as parsed successfully.
    if (t != null) {
      wrapper.setParseException(t, ignore);
    }
    return wrapper;
  }

  private static void logNullNode(IFile resource) {
    StaticLogger.warn("Null node wrapper for resource: " + resource);
  }

  private static void logParseException(Throwable t) {
    // The full stack trace is logged only when a cause exists; otherwise only the message is
    // logged.
    if (t.getCause() != null) {
      StaticLogger.warn("Parse error", t);
    }
    else {
      StaticLogger.warn(t.getMessage());
    }
  }

}
