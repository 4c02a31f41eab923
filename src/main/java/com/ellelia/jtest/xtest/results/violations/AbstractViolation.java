package com.ellelia.jtest.xtest.results.violations;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IViolation;

/**
 * A violation found by one tool (analyzer) in sources of one language at one location.
 */
public abstract class AbstractViolation extends AbstractResult implements IViolation {

  private final String _sToolId;

  private final String _sLanguageId;

  private final IResultLocation _location;

  private final String _sMessage;

  private final Integer _originalLocationHash;

  protected AbstractViolation( String sToolId, String sLanguageId, IResultLocation location, String sMessage ) {
    _sToolId = sToolId;
    _sLanguageId = sLanguageId;
    _location = location;
    _sMessage = sMessage;
    _originalLocationHash = location == null ? null : Integer.valueOf( location.hashCode() );
  }

  @Override
  public String getAnalyzerId() {
    return _sToolId;
  }

  @Override
  public String getLanguageId() {
    return _sLanguageId;
  }

  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  /**
   * @return the hash code of the location the violation was made with, or null without a location
   */
  public Integer getOriginalLocationHash() {
    return _originalLocationHash;
  }
}
