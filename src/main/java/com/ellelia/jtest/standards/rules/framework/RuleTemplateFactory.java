/*
 * Turns a rule description into a JtestRuleTemplate. The header fields and the class and flag
 * attributes go to the constructor, then the description body is scanned for message entries and
 * extra arguments, which are added to the template. readElements does the scan shared by both
 * passes, handing the attributes of each matching child element to a reader callback that decides
 * how to store them.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Factory class for rule template.
 */
public final class RuleTemplateFactory implements IJtestLogger {

  private RuleTemplateFactory() {}

  public static JtestRuleTemplate toJtestRuleTemplate( IRuleDescription desc ) {
    String ruleCategory = desc.getCategoryId();
    String ruleId = desc.getRuleId();
    int ruleSeverity = desc.getSeverity();
    String ruleHeader = desc.getHeader();
    // Map.get gives null when an attribute is absent, so the flag and class passed below may be
    // null.
    String flag = desc.getAttributes().get(_FLAG_ATTR);

    JtestRuleTemplate ruleTemplate = new JtestRuleTemplate(ruleCategory, toRuleId(ruleId), desc.getAttributes()
                                                                                                        .get(_CLASS_ATTR),
                                                           ruleSeverity, ruleHeader, flag);
    readMessages(desc, ruleTemplate);

    readExtra(desc, ruleTemplate);

    return ruleTemplate;
  }

  /**
   * Keeps only the text after the last dot: "CODSTA.READ.AEFS" becomes "AEFS" and an id without a
   * dot is returned unchanged. A dot at index 0 is not taken as a separator, so ".X" stays ".X".
   */
  private static String toRuleId( String fullId ) {
    int sp = fullId.lastIndexOf('.');
    return sp > 0 ? fullId.substring(sp + 1) : fullId;
  }

  public static void readExtra( IRuleDescription desc, JtestRuleTemplate ruleTemplate ) {
    readElements(desc.getBody(), ruleTemplate,
                 new IAttributesReader() {

                   public void readAttributes( JtestRuleTemplate ruleTemplate, Map<String, String> attrs ) {
                     ruleTemplate.addExtra(attrs.get(_NAME_ATTR), attrs.get(_VALUE_ATTR));
                   }
                 }, _EXTRAS_TAG, _ARG_TAG);
  }

  public static void readMessages( IRuleDescription desc, JtestRuleTemplate ruleTemplate ) {
    readElements(desc.getBody(), ruleTemplate, new IAttributesReader() {

      public void readAttributes( JtestRuleTemplate ruleTemplate, Map<String, String> attrs ) {
        ruleTemplate.addMessage(toIntSafe(attrs.get(_INDEX_ATTR)), attrs.get(_VALUE_ATTR));
      }
    }, _MESSAGES_TAG, _MSG_TAG);
  }

  /**
   * A missing index arrives as null, which parseInt also rejects with NumberFormatException, so
   * absent and malformed indexes such as "x" both become -1 with a warning, while "3" gives 3. The
   * method is static, hence the static logger.
   */
  private static int toIntSafe( String num ) {
    try {
      return Integer.parseInt(num);
    } catch (NumberFormatException nfe) {
      StaticLogger.warn(MessageFormat.format("Got invalid number to parse: >{0}<", num));
      return -1;
    }
  }

  private static void readElements( IRuleDescriptionBody body, JtestRuleTemplate ruleTemplate,
                                    IAttributesReader ar, String mainEl, String subEl ) {
    // With no body, the template gets no messages or extras.
    if (body == null)
      return;

    for (IRuleDescriptionBody.Element e : body.getElements()) {
      // Only direct children of a top-level element named mainEl are read, with exact name
      // comparison, so matching elements nested deeper are ignored.
      if (mainEl.equals(e.getName())) {
        for (IRuleDescriptionBody.Element el : e.getChildren()) {
          if (subEl.equals(el.getName()))
            ar.readAttributes(ruleTemplate, el.getAttributes());
        }
      }
    }
  }

  private interface IAttributesReader {
    void readAttributes( JtestRuleTemplate ruleTemplate, Map<String, String> attr );
  }

  private static final String _MESSAGES_TAG = "messages";
  private static final String _MSG_TAG = "msg";
  private static final String _EXTRAS_TAG = "extras";
  private static final String _ARG_TAG = "arg";
  private static final String _INDEX_ATTR = "index";
  private static final String _VALUE_ATTR = "value";
  private static final String _CLASS_ATTR = "class";
  private static final String _FLAG_ATTR = "flag";
  private static final String _NAME_ATTR = "name";
}
