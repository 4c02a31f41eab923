/*
 * Holds one rule's documentation as separate text sections, plus an id, a title and a removed
 * flag. The section keys are the header strings of the matching Sections constants, while ID and
 * TITLE are literal keys. buildFromMap fills an instance by taking each known key out of a parsed
 * map. toString writes every field back out as key=value lines in a fixed order.
 */
package com.ellelia.jtest.util.doc;

import com.ellelia.xtest.configuration.rules.doc.Sections;

import java.util.Map;

/**
 * A help class for rule documentation parsing.
 * 
 */
public class ParsedRuleDocumentation {

  /**
   * ID and TITLE are literal keys, unlike the section keys below, which take their text from the
   * Sections headers. buildFromMap expects map keys to equal these strings exactly.
   */
  public static final String ID = "ID";
  public static final String TITLE = "TITLE";

  public static final String DESCRIPTION = Sections.DESCRIPTION.getHeader();
  public static final String SCOPE = Sections.SCOPE.getHeader();
  public static final String NOTES = Sections.NOTES.getHeader();
  public static final String BENEFITS = Sections.BENEFITS.getHeader();
  public static final String PARAMETERS = Sections.PARAMETERS.getHeader();
  public static final String PREFERRED_VALUES = Sections.PREFERRED_VALUES.getHeader();
  public static final String DRAWBACKS = Sections.DRAWBACKS.getHeader();
  public static final String SINCE = Sections.SINCE.getHeader();
  public static final String EXAMPLE = Sections.EXAMPLE.getHeader();
  public static final String REPAIR = Sections.REPAIR.getHeader();
  public static final String SECURITY_RELEVANCE = Sections.SECURITY_RELEVANCE.getHeader();
  public static final String REFERENCES = Sections.REFERENCES.getHeader();
  public static final String EXCEPTIONS = Sections.EXCEPTIONS.getHeader();
  public static final String SEE_ALSO = Sections.SEE_ALSO.getHeader();
  public static final String LOG = Sections.LOG.getHeader();
  public static final String DEPRECATED = Sections.DEPRECATED.getHeader();
  /**
   * REMOVED names a flag section: its value is read as a boolean rather than kept as text.
   */
  public static final String REMOVED = Sections.REMOVED.getHeader();

  /**
   * The id is fixed at construction and may be null. Every other field stays null, or false for
   * the removed flag, until its setter runs.
   */
  private final String _sId;
  private String _sDescription;
  private String _sScope;
  private String _sNotes;
  private String _sBenefits;
  private String _sParameters;
  private String _sPreferredValues;
  private String _sDrawbacks;
  private String _sSince;
  private String _sExample;
  private String _sRepair;
  private String _sSecurityRelevance;
  private String _sReferences;
  private String _sExceptions;
  private String _sSeeAlso;
  private String _sLog;
  private String _sDeprecated;
  /**
   * Stored as a flag, not as text, and derived in setRemoved.
   */
  private boolean _bRemoved;
  private String _sTitle;

  /**
   * Only the id is set here. buildFromMap passes the map's ID value when no explicit id is given.
   */
  public ParsedRuleDocumentation(String sId) {
    _sId = sId;
  }

  public String getDescription() {
    return _sDescription;
  }

  public void setDescription(String _sDescription) {
    this._sDescription = _sDescription;
  }

  public String getScope() {
    return _sScope;
  }

  public void setScope(String _sScope) {
    this._sScope = _sScope;
  }

  public String getNotes() {
    return _sNotes;
  }

  public void setNotes(String _sNotes) {
    this._sNotes = _sNotes;
  }

  public String getBenefits() {
    return _sBenefits;
  }

  public void setBenefits(String _sBenefits) {
    this._sBenefits = _sBenefits;
  }

  public String getParameters() {
    return _sParameters;
  }

  public void setParameters(String _sParameters) {
    this._sParameters = _sParameters;
  }

  public String getPreferredValues() {
    return _sPreferredValues;
  }

  public void setPreferredValues(String _sPreferredValues) {
    this._sPreferredValues = _sPreferredValues;
  }

  public String getDrawbacks() {
    return _sDrawbacks;
  }

  public void setDrawbacks(String _sDrawbacks) {
    this._sDrawbacks = _sDrawbacks;
  }

  public String getSince() {
    return _sSince;
  }

  public void setSince(String _sSince) {
    this._sSince = _sSince;
  }

  public String getExample() {
    return _sExample;
  }

  public void setExample(String _sExamples) {
    this._sExample = _sExamples;
  }

  public String getRepair() {
    return _sRepair;
  }

  public void setRepair(String _sRepair) {
    this._sRepair = _sRepair;
  }

  public String getSecurityRelevance() {
    return _sSecurityRelevance;
  }

  public void setSecurityRelevance(String _sSecurityRelevance) {
    this._sSecurityRelevance = _sSecurityRelevance;
  }

  public String getReferences() {
    return _sReferences;
  }

  public void setReferences(String _sReferences) {
    this._sReferences = _sReferences;
  }

  public String getExceptions() {
    return _sExceptions;
  }

  public void setExceptions(String _sExceptions) {
    this._sExceptions = _sExceptions;
  }

  public String getSeeAlso() {
    return _sSeeAlso;
  }

  public void setSeeAlso(String _sSeeAlso) {
    this._sSeeAlso = _sSeeAlso;
  }

  public String getLog() {
    return _sLog;
  }

  public void setLog(String _sLog) {
    this._sLog = _sLog;
  }

  public String getDeprecated() {
    return _sDeprecated;
  }

  public void setDeprecated(String _sDeprecated) {
    this._sDeprecated = _sDeprecated;
  }

  public boolean isRemoved() {
    return _bRemoved;
  }

  /**
   * Traced: null gives false, an empty string gives true, "TRUE" gives true because parseBoolean
   * ignores case, and "yes" gives false.
   */
  public void setRemoved(final String sValue) {
    //An empty string is treated as true
    _bRemoved = (sValue != null && sValue.isEmpty()) || Boolean.parseBoolean(sValue);
  }

  /**
   * Paired with setTitle rather than with a setter of the same name.
   */
  public String getRuleTitle() {
    return _sTitle;
  }

  public void setTitle(String _sRuleTitle) {
    this._sTitle = _sRuleTitle;
  }

  /**
   * Returns the value fixed at construction; there is no setter for it.
   */
  public String getId() {
    return _sId;
  }

  /**
   * Fabric method for creating ParsedRuleDocumentation.
   * This method assumes that values of TITLE and ID will be either in map mData or explicite in method parameters.
   * 
   * @param sRuleId  rule id of the parsed rule documentatation.
   * @param sRuleTitle title of the parsed rule documentatation.
   * @param mData parsed data - keys are doc key elements, values the associated doc key element content
   * @return ParsedRuleDocumentation for mData values with sRuleId and sRuleTitle
   */
  public static ParsedRuleDocumentation buildFromMap(String sRuleId, String sRuleTitle, Map<String, String> mData) {
    // An explicit id wins, and then mData.remove(ID) is never evaluated, so an ID entry stays in
    // the map. The title line below works the same way.
    ParsedRuleDocumentation ruleDoc = new ParsedRuleDocumentation(sRuleId != null ? sRuleId : mData.remove(ID));
    ruleDoc.setTitle(sRuleTitle != null ? sRuleTitle : mData.remove(TITLE));
    // Each remove both reads and takes out its key, so mData must be modifiable and is changed for
    // the caller. An absent key gives null. After return, the map holds only the keys this method
    // did not consume.
    ruleDoc.setDescription(mData.remove(DESCRIPTION));
    ruleDoc.setScope(mData.remove(SCOPE));
    ruleDoc.setNotes(mData.remove(NOTES));
    ruleDoc.setBenefits(mData.remove(BENEFITS));
    ruleDoc.setParameters(mData.remove(PARAMETERS));
    ruleDoc.setPreferredValues(mData.remove(PREFERRED_VALUES));
    ruleDoc.setDrawbacks(mData.remove(DRAWBACKS));
    ruleDoc.setSince(mData.remove(SINCE));
    ruleDoc.setExample(mData.remove(EXAMPLE));
    ruleDoc.setRepair(mData.remove(REPAIR));
    ruleDoc.setSecurityRelevance(mData.remove(SECURITY_RELEVANCE));
    ruleDoc.setReferences(mData.remove(REFERENCES));
    ruleDoc.setExceptions(mData.remove(EXCEPTIONS));
    ruleDoc.setSeeAlso(mData.remove(SEE_ALSO));
    ruleDoc.setLog(mData.remove(LOG));
    ruleDoc.setDeprecated(mData.remove(DEPRECATED));
    // A REMOVED key present with an empty value sets the flag true. An absent key gives null,
    // which setRemoved turns into false.
    ruleDoc.setRemoved(mData.remove(REMOVED));
    return ruleDoc;
  }

  @Override
  public String toString() {
    // Writes one KEY=value line per field, each ending with a newline, in a fixed order. Null
    // fields print as null, and the flag prints as true or false.
    return new StringBuilder()
        .append(ID).append('=').append(_sId).append('\n')
        .append(TITLE).append('=').append(_sTitle).append('\n')
        .append(DESCRIPTION).append('=').append(_sDescription).append('\n')
        .append(SCOPE).append('=').append(_sScope).append('\n')
        .append(NOTES).append('=').append(_sNotes).append('\n')
        .append(BENEFITS).append('=').append(_sBenefits).append('\n')
        .append(PARAMETERS).append('=').append(_sParameters).append('\n')
        .append(PREFERRED_VALUES).append('=').append(_sPreferredValues).append('\n')
        .append(DRAWBACKS).append('=').append(_sDrawbacks).append('\n')
        .append(SINCE).append('=').append(_sSince).append('\n')
        .append(EXAMPLE).append('=').append(_sExample).append('\n')
        .append(REPAIR).append('=').append(_sRepair).append('\n')
        .append(SECURITY_RELEVANCE).append('=').append(_sSecurityRelevance).append('\n')
        .append(REFERENCES).append('=').append(_sReferences).append('\n')
        .append(EXCEPTIONS).append('=').append(_sExceptions).append('\n')
        .append(SEE_ALSO).append('=').append(_sSeeAlso).append('\n')
        .append(LOG).append('=').append(_sLog).append('\n')
        .append(DEPRECATED).append('=').append(_sDeprecated).append('\n')
        .append(REMOVED).append('=').append(_bRemoved).append('\n')
        .toString();
  }
}
