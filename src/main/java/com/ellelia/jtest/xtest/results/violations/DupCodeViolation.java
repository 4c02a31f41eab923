/*
 * Holds one duplicate-code finding: the rule id, analyzer id, location, message, language id and
 * path elements are fixed at construction, and a separate map holds string attributes. Getters
 * return the stored values as they are, and the class defines no equals or hashCode, so two
 * instances compare by identity.
 */
package com.ellelia.jtest.xtest.results.violations;

import com.ellelia.xtest.results.api.IDupCodeViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IRuleViolation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DupCodeViolation implements IDupCodeViolation, IRuleViolation {

  /**
   * Extra name/value pairs filled through addAttribute; null values are never stored, so a null
   * from getAttribute means the name is absent.
   */
  private final Map<String, String> _attributes = new HashMap<String, String>();

  private final String _sMessage;

  private final String _sLanguageId;

  private IResultLocation _location = null;

  private final String _sAnalyzerId;

  private final IPathElement[] _aElementDescriptors;

  private final String _sRuleId;

  /**
   * Constructor creates DupCodeViolation
   * @param sRuleId
   * @param sAnalyzerId
   * @param resultLocation
   * @param sMessage
   * @param sLang
   * @param aPathElements
   */
  public DupCodeViolation( String sRuleId, String sAnalyzerId, IResultLocation resultLocation, String sMessage, String sLang,
      IPathElement[] aPathElements ) {
    _sAnalyzerId = sAnalyzerId;
    _location = resultLocation;
    _sMessage = sMessage;
    _sLanguageId = sLang;
    // Only the array reference is kept, so later changes the caller makes to the array show
    // through getPathElements.
    _aElementDescriptors = aPathElements;
    _sRuleId = sRuleId;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IDupCodeViolation#getRuleId()
   */
  @Override
  public String getRuleId() {
    return _sRuleId;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IDupCodeViolation#getPathElements()
   */
  @Override
  public IPathElement[] getPathElements() {
    return _aElementDescriptors;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IResult#getAnalyzerId()
   */
  @Override
  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IResult#getMessage()
   */
  @Override
  public String getMessage() {
    return _sMessage;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.ITextStorageObject#getNamespace()
   */
  @Override
  public String getNamespace() {
    // Always null for this class.
    return null;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IViolation#getLanguageId()
   */
  @Override
  public String getLanguageId() {
    return _sLanguageId;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.results.api.IViolation#getResultLocation()
   */
  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  public void addAttribute( String sAttributeName, String sValue ) {
    // A null value is skipped, which also leaves any earlier value for the same name in place.
    if( sValue != null ) {
      _attributes.put( sAttributeName, sValue );
    }
  }

  public Set<String> getAttributeNames() {
    // Returns the map's live key view, so it reflects attributes added later.
    return _attributes.keySet();
  }

  public String getAttribute( String sAttributeName ) {
    return _attributes.get( sAttributeName );
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // With rule id DUP the text reads [DUP.java,<location>]<message>; the location prints through
    // its own toString, and a null field prints as null.
    sb.append( "[" ).append( _sRuleId ).append( ".java" ).append( "," ).append( _location ).append( "]" );
    sb.append( _sMessage );
    return sb.toString();
  }
}
