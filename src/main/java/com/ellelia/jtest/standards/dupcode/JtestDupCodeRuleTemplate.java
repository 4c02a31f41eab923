package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class JtestDupCodeRuleTemplate extends JtestRuleTemplate {

  /**
   * Keyed by the index attribute from the configuration; a later message with the same index
   * replaces the earlier one.
   */
  private final Map<Integer, String> _childMessage = new HashMap<Integer, String>();

  public JtestDupCodeRuleTemplate(JtestRuleTemplate template) {
    super(template);
  }

  /**
   * Adds message for rule violation
   *
   * @param index index of message in rule configuration
   * @param value message
   */
  public final void addChildMessage(int index, String value) {
    _childMessage.put(index, value);
  }

  /**
   * Returns message to be reported to the user as found in the configuration file
   */
  public final String getChildMessage(int index) {
    return (_childMessage.get(index));
  }

  /**
   * Returns message to be reported to the user as found in the configuration file
   */
  public final String getChildMessage(int index, Object[] objs) {
    // A null argument array is treated as empty, which returns the raw text.
    return getChildMessageImpl(index, (objs == null) ? new Object[0] : objs);
  }

  private final String getChildMessageImpl(int index, Object[] objs) {
    final Object value = getChildMessage(index);
    // An index with no configured message yields null.
    if (value == null) {
      return null;
    }
    // Without arguments the text is returned as is, so quotes and braces are not processed by
    // MessageFormat.
    if (objs.length == 0) {
      return (String)value;
    }
    final MessageFormat msgFormat = new MessageFormat((String)value);
    return msgFormat.format(objs);
  }
}
