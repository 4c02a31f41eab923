/*
 * Represents one coding-standards finding: message, source location, rule, language, namespace and
 * analyzer ids, plus a string attribute map that can still be changed after construction. The
 * constructor copies the incoming attribute map, and cloneForRuleId builds a copy that differs
 * only in rule id. Equality and hashing use location, rule id, language id, message and attributes
 * but ignore namespace and analyzer id, so findings that differ only in those two values merge in
 * hash-based sets. toString reads the input name and source range from the location.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.checkers.IJtestCodingStandardsViolation;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Basic implementation of IJtestCodingStandardsViolation.
 */
public class JtestCodingStandardsViolation implements IJtestCodingStandardsViolation {
  private final String _sMessage;
  private final ResultLocation _location;
  private final Map<String, String> _attributes;
  private final String _sRuleId;
  private final String _sLanguageId;
  private final String _sNamespace;
  private final String _sAnalyzerId;


  public JtestCodingStandardsViolation( String sMessage ,
                                        ResultLocation location ,
                                        String sNamespace,
                                        Map<String, String> attributes ,
                                        String sRuleId ,
                                        String sLanguageId ,
                                        String sAnalyzerId) {
    _location = location;
    _sMessage = sMessage;
    // Copying keeps later addAttribute calls out of the caller's map; a null map throws
    // NullPointerException here.
    _attributes = new HashMap<>(attributes);
    _sRuleId = sRuleId;
    _sLanguageId = sLanguageId;
    _sNamespace = sNamespace;
    _sAnalyzerId = sAnalyzerId;
  }

  public IJtestCodingStandardsViolation cloneForRuleId(String ruleId){
    // _attributes is copied again by the constructor, so the clone and the original never share
    // one attribute map.
    return new JtestCodingStandardsViolation(_sMessage, _location, _sNamespace, _attributes, ruleId, _sLanguageId, _sAnalyzerId);
  }

  /**
   * Attributes take part in equals and hashCode, so add them before the violation is put into a
   * hash-based collection.
   */
  public void addAttribute(String sName, String sValue) {
    _attributes.put(sName, sValue);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison means an instance of a subclass is never equal to an instance of this
    // class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    JtestCodingStandardsViolation other = (JtestCodingStandardsViolation) obj;
    if( Objects.equals(_location, other._location) &&
        Objects.equals(_sRuleId, other._sRuleId) &&
        Objects.equals(_sLanguageId, other._sLanguageId) &&
        Objects.equals(_sMessage, other._sMessage) &&
        Objects.equals(_attributes, other._attributes) ) {
      return true;
    }

    return false;
  }

  @Override
  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public String getAttribute(String sName) {
    return _attributes.get(sName);
  }

  @Override
  public Set<String> getAttributeNames() {
    // This is the map's live key view, so attributes added later show up in it.
    return _attributes.keySet();
  }

  @Override
  public String getLanguageId() {
    return _sLanguageId;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public String getNamespace() {
    return _sNamespace;
  }

  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  @Override
  public String getRuleId() {
    return _sRuleId;
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal violations get equal hashes.
    return Objects.hash(_attributes, _location, _sLanguageId, _sMessage, _sRuleId);
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append( '[' );
    stringBuilder.append( this.getResultLocation().getTestableInput().getName() );
    stringBuilder.append( ", line (" );
    stringBuilder.append( this.getResultLocation().getSourceRange().getStartLine() );
    stringBuilder.append( ':' );
    stringBuilder.append( this.getResultLocation().getSourceRange().getStartLineOffset() );
    stringBuilder.append( ")-(" );
    stringBuilder.append( this.getResultLocation().getSourceRange().getEndLine() );
    stringBuilder.append( ':' );
    stringBuilder.append( this.getResultLocation().getSourceRange().getEndLineOffset() );
    stringBuilder.append( ")]" );
    stringBuilder.append( this.getMessage() );
    return stringBuilder.toString();
  }
}
