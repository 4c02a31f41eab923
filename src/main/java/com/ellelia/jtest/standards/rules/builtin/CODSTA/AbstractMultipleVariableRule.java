/*
 * Base for rules that report several variable names from one head node through the VariableError
 * display.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMultipleVariableRule extends JavaRule {

   protected AbstractMultipleVariableRule(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected class VariableError implements IJavaErrorDisplay {

      /**
       * Expects the checker to have stored a List<IXSimpleName> under the ERROR attribute. Each
       * name yields one error at its position, with message 1 and the identifier as argument, and
       * a missing attribute yields an empty result.
       */
      public final List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         List<IXSimpleName> list = (List<IXSimpleName>) node.getAttribute("ERROR");
         List<JtestError> errors = new ArrayList<JtestError>();
         if (list != null) {
            for (IXSimpleName name : list) {
               JtestError error = new JtestError(getPosition(name), 
                  getErrorMessage(1, name.getIdentifier()));
               errors.add(error);
            }
         }
         return toJtestErrorArray(errors);
      }

   }


}
