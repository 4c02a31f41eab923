/*
 * Reads the TYPES_TO_CHECK rule parameter into a list of type names when the rule is built,
 * splitting it on ';'.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public abstract class AbstractLoggerRule extends AbstractParameterizedRule {

   public static final String TYPES_TO_CHECK = "TYPES_TO_CHECK";

   /**
    * Stays null until build runs, so subclasses can only read it after build.
    */
   protected List<String> _typesToCheck = null;

   AbstractLoggerRule(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node headNode) {
      String sValue = this.getStringStoreValue(TYPES_TO_CHECK);
      // A value with no ';' has any '#' or, failing that, any URL-encoded "%23" turned into ';',
      // so "a#b" and "a%23b" load the same list as "a;b".
      if(!sValue.contains(";")){
         if(sValue.contains("#")){
            sValue = sValue.replace("#", ";");
         } else if(sValue.contains("%23")){
            sValue = sValue.replace("%23", ";");
         }
      }
      _typesToCheck = new ListModel(";").load(sValue).getList();
   }

}
