package com.ellelia.jtest.standards.api.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * What a rule description says of one rule: its category and short id (together the complete id that keys the
 * rule in test configurations and results), class, severity, header, flag, the messages it reports by index and
 * its extra arguments by name.
 */
public class JtestRuleTemplate {

  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private final String _sCategory;

  private final String _sId;

  private final String _sRuleClass;

  private final int _iSeverity;

  private final String _sHeader;

  private final String _sFlag;

  private final Map<Integer, String> _messages;

  private final Map<String, String> _extras;

  public JtestRuleTemplate( String sCategory, String sId, String sRuleClass, int iSeverity, String sHeader, String sFlag ) {
    _sCategory = sCategory;
    _sId = sId;
    _sRuleClass = sRuleClass;
    _iSeverity = iSeverity;
    _sHeader = sHeader;
    _sFlag = sFlag;
    _messages = new HashMap<Integer, String>();
    _extras = new HashMap<String, String>();
  }

  /**
   * A template with the same description as the given one; it shares its messages and extras.
   */
  public JtestRuleTemplate( JtestRuleTemplate template ) {
    _sCategory = template._sCategory;
    _sId = template._sId;
    _sRuleClass = template._sRuleClass;
    _iSeverity = template._iSeverity;
    _sHeader = template._sHeader;
    _sFlag = template._sFlag;
    _messages = template._messages;
    _extras = template._extras;
  }

  public String getCategory() {
    return _sCategory;
  }

  /**
   * @return the category and the short id, joined by a dot (the short id alone without a category)
   */
  public String getCompleteId() {
    if( _sCategory == null || _sCategory.isEmpty() ) {
      return _sId;
    }
    return _sCategory + '.' + _sId;
  }

  public int getRuleSeverity() {
    return _iSeverity;
  }

  public String getHeader() {
    return _sHeader;
  }

  public void addMessage( int index, String sMessage ) {
    _messages.put( Integer.valueOf( index ), sMessage );
  }

  /**
   * @return the message of the index formatted with the arguments (MessageFormat; without arguments the text as it
   *         stands), or null when the description has no message of that index
   */
  public String getMessage( int index, Object... args ) {
    String sMessage = _messages.get( Integer.valueOf( index ) );
    if( sMessage == null || args == null || args.length == 0 ) {
      return sMessage;
    }
    return MessageFormat.format( sMessage, args );
  }

  public void addExtra( String sName, String sValue ) {
    _extras.put( sName, sValue );
  }

  public String getExtra( String sName ) {
    return _extras.get( sName );
  }

  @Override
  public String toString() {
    return getCompleteId() + " (" + _sRuleClass + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
