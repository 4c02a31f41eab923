/*
 * Presents an existing RuleWizardViolation under a different rule id. The constructor reads every
 * value from the original once. The getters return those copies, so only getRuleId differs from
 * the original.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.xtest.results.violations.AbstractCodingStandardsViolation;
import com.ellelia.xtest.results.api.IResultLocation;

/**
 * Codewizard Violation Alias
 */
public class RuleWizardViolationAlias extends AbstractCodingStandardsViolation
{
  private final String _aliasId;
  private final String _analyzerId;
  private final String _languageId;
  private final String _namespace;
  private final int _length;
  private final String _message;
  private final Integer _locationHash;
  private final IResultLocation _location;
  private final int _startPosition;

  /**
   * The message handed to the base class is the original's getMessage value, which has already had
   * its trailing dot removed.
   */
  public RuleWizardViolationAlias( final String aliasId, final RuleWizardViolation originalViol )
  {
    super( "com.ellelia.jtest.standards.checkers.rulewizard", originalViol.getLanguageId(), originalViol.getResultLocation(), originalViol.getMessage() );
    this._aliasId = aliasId;
    this._analyzerId = originalViol.getAnalyzerId();
    this._languageId = originalViol.getLanguageId();
    this._namespace = originalViol.getNamespace();
    this._length = originalViol.getLength();
    this._message = originalViol.getMessage();
    this._locationHash = originalViol.getOriginalLocationHash();
    this._location = originalViol.getResultLocation();
    this._startPosition = originalViol.getStartPosition();
  }

  /**
   * Overridden so the analyzer id comes from the original violation rather than the base class.
   */
  @Override
  public String getAnalyzerId()
  {
    return _analyzerId;
  }

  @Override
  public String getLanguageId()
  {
    return _languageId;
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public int getLength()
  {
    return _length;
  }

  public String getMessage()
  {
    return _message;
  }

  /**
   * Keeps the original's location hash instead of computing one for the alias.
   */
  @Override
  public Integer getOriginalLocationHash()
  {
    return _locationHash;
  }

  /**
   * Returns the alias id, not the original rule id.
   */
  public String getRuleId()
  {
    return _aliasId;
  }

  @Override
  public IResultLocation getResultLocation()
  {
    return _location;
  }

  public int getStartPosition()
  {
    return _startPosition;
  }
}
