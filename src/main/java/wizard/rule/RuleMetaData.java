package wizard.rule;

/**
 * What the header of a rule file says of the rule.
 */
public class RuleMetaData {

  private final String _sId;
  private final String _sHeader;
  private final String _sSeverity;

  public RuleMetaData(String sId, String sHeader, String sSeverity) {
    _sId = sId;
    _sHeader = sHeader;
    _sSeverity = sSeverity;
  }

  /**
   * The id of the rule, which its violations carry.
   */
  public String getId() {
    return _sId;
  }

  /**
   * The title of the rule.
   */
  public String getHeader() {
    return _sHeader;
  }

  public String getSeverity() {
    return _sSeverity;
  }
}
