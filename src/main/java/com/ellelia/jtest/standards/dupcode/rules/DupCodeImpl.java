/*
 * Shared base for duplicate-code implementations that keeps the token provider and the rule
 * template. Token attributes are looked up through the template's complete id, and messages are
 * built from the template, with a message index of zero or below falling back to 1 and a single
 * trailing period removed. Subclasses supply the duplicate-specific decisions.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.dupcode.api.util.LightTokenUtil;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

abstract class DupCodeImpl implements IDupCodeImpl {
  protected final ITokenProvider _tokens;
  protected final JtestDupCodeRuleTemplate _template;
  
  protected DupCodeImpl(ITokenProvider tokens, JtestDupCodeRuleTemplate template) {
    _tokens = tokens;
    _template = template;
  }
  
  @Override
  public int getLookupID(long lightToken) {
    return LightTokenUtil.getLookupId(lightToken);
  }

  private static String trimmLastDot(String sMessage){
    // A single final period is removed but an ellipsis is kept: "Done." becomes "Done" and
    // "Wait..." is unchanged.
    if(sMessage.endsWith(".") && !sMessage.endsWith("...") ){
      return sMessage.substring(0, sMessage.length()-1);
    }
    return sMessage;
  }
  
  protected String getErrorMessage(@Nonnegative int indexParam, @Nonnull Object... args) {
    // A non-positive index is clamped to 1, so both 0 and -3 read message 1.
    int index = indexParam <= 0 ? 1 : indexParam;

    String sMessage = _template.getMessage(index, args);
    // A missing message is treated as a configuration error and raises an exception that names the
    // rule id.
    if (sMessage == null)
      throw new IllegalArgumentException("Cannot find message index for rule:"+_template.getCompleteId()); //$NON-NLS-1$
    return trimmLastDot(sMessage);
  }
  
  protected boolean hasAttribute(int tokenIndex, int attribute) {
    // The attribute is looked up under the template's complete id, so it must have been stored
    // under that same id to be found.
    return _tokens.hasAttribute(tokenIndex, _template.getCompleteId(), attribute);
  }
  
  protected String getChildNodeErrorMessage(int errorMesgIndex, Object[] errorMessages){
    JtestDupCodeRuleTemplate ruleTemplate = _template;
    // Unlike getErrorMessage, the child message is returned as is, without trimming a trailing
    // period.
    String sMessage = ruleTemplate.getChildMessage(errorMesgIndex, errorMessages != null ? errorMessages : new String[0]);
    if (sMessage == null)
      throw new IllegalArgumentException("Cannot find child-message in dcrules.xml file!!"); //$NON-NLS-1$
    return sMessage;
  }
}
