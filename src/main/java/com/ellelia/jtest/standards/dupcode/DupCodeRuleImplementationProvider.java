/*
 * Builds dup-code rule implementations. The loader loads each rule class by name and wraps the
 * description's rule template in a JtestDupCodeRuleTemplate. It fills that template with the
 * numbered child messages from the description body and passes it to the rule's constructor. Any
 * failure is logged and yields a null rule instead of an exception.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractJavaImplementationProvider;
import com.ellelia.jtest.standards.rules.IRuleLoader;
import com.ellelia.jtest.standards.rules.framework.RuleTemplateFactory;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;

import java.lang.reflect.Constructor;

public class DupCodeRuleImplementationProvider extends AbstractJavaImplementationProvider implements IJtestLogger {

  private static final String CHILD_MESSAGES_TAG = "child-messages"; //$NON-NLS-1$
  private static final String CHILD_MESSAGE_ID = "child-msg"; //$NON-NLS-1$
  private static final String CHILD_MESSAGE_INDEX = "index"; //$NON-NLS-1$
  private static final String CHILD_MESSAGE_VALUE = "value"; //$NON-NLS-1$

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.standards.dupcode";
  }

  @Override
  protected IRuleLoader getRuleLoader() {
    return new IRuleLoader() {

      @Override
      public IRuleImplementation getRule(String sClassName, IRuleDescription ruleDescription) {
        final IRuleImplementation rule;

        // this will initialize implementation with proper rule template
        try {
          final Class<?> ruleClass = Class.forName(sClassName);
          final JtestRuleTemplate jtestRuleTemplate = RuleTemplateFactory.toJtestRuleTemplate(ruleDescription);
          final JtestDupCodeRuleTemplate jtestDupCodeRuleTemplate = new JtestDupCodeRuleTemplate(jtestRuleTemplate);
          // Child messages are added before the rule is built, so the template handed to the
          // constructor already holds them.
          readChildMessages(ruleDescription, jtestDupCodeRuleTemplate);

          // getConstructor finds only a public constructor taking exactly a
          // JtestDupCodeRuleTemplate; if there is none it throws, and the catch below logs it and
          // returns null.
          Constructor<?> constructor = ruleClass.getConstructor(new Class[] {JtestDupCodeRuleTemplate.class});
          rule = constructor != null ? //
              (IRuleImplementation)constructor.newInstance(new Object[] {jtestDupCodeRuleTemplate}) : //
              (IRuleImplementation)ruleClass.newInstance();

          if (rule == null) {
            error("Cannot find rule: " + ruleClass);
          }
        } catch (Throwable e) {
          error(e);
          return null;
        }
        return rule;
      }
    };
  }

  /**
   * Only child-msg children count. An index that is absent or not an integer is logged as a
   * warning and that message is dropped. A repeated index replaces the earlier value, e.g. index 1
   * given "a" then "b" keeps "b".
   */
  private void readChildMessages(IRuleDescription description, JtestDupCodeRuleTemplate dupCodeRuleTemplate) {
    for (IRuleDescriptionBody.Element element : description.getBody().getElements(CHILD_MESSAGES_TAG)) {
      for (IRuleDescriptionBody.Element child : element.getChildren()) {
        if (!child.getName().equals(CHILD_MESSAGE_ID)) {
          continue;
        }
        final String sIndex = child.getAttributes().get(CHILD_MESSAGE_INDEX);
        final String sValue = child.getAttributes().get(CHILD_MESSAGE_VALUE);
        try {
          dupCodeRuleTemplate.addChildMessage(Integer.parseInt(sIndex), sValue);
        } catch (final NumberFormatException nfe) {
          warn(nfe);
        }
      }
    }
  }
}
