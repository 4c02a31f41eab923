/*
 * Reports string literals whose text matches a configured suspicious-word pattern and that appear
 * in logging code. Each string literal is a head node; the checker tries the patterns in turn and,
 * on the first match, looks at the enclosing method invocation. That invocation counts as logging
 * if its declaring class's hierarchy includes a configured logger class or its name matches a
 * log-method pattern. A literal not inside any invocation is judged by the name of its enclosing
 * method instead. The three pattern lists are loaded by build into instance state that the checker
 * reads through CONSEN.this.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CONSEN extends LicensedJavaParameterizedRule {
   public static final String SUSPICIOUS_WORDS = "SUSPICIOUS_WORDS";
   /**
    * Holds the suspicious-word patterns; as a set, a pattern listed twice is tried once.
    */
   private final Set<String> _allowedTypes = new HashSet();
   public static final String SEPARATOR = ";";
   public static final String LOGGER_NAMES = "LOGGER_NAMES";
   public static final String LOGGER_NAMES_DEFAULT = "java.util.logging.Logger;org.apache.log4j.Logger";
   public static final String SUSPICIOUS_WORDS_DEFAULT = ".*ssn.*@delim@.*pass.*";
   public static final String SUSPICIOUS_WORDS_SEPARATOR = "@delim@";
   public static final String LOG_METHOD_EXPRESSIONS = "LOG_METHOD_EXPRESSIONS";
   public static final String LOG_METHOD_EXPRESSIONS_DEFAULT = ".*log.*";
   private List<String> _logMethodExpressions = null;
   private List<String> _loggerNames = null;

   public CONSEN(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker(new MethodChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
      // Cleared first because the set is kept between builds, so patterns from an earlier
      // configuration would otherwise linger.
      this._allowedTypes.clear();
      this._allowedTypes.addAll((new ListModel("@delim@")).load(this.getStringStoreValue("SUSPICIOUS_WORDS")).getList());
      this._logMethodExpressions = (new ListModel(";")).load(this.getStringStoreValue("LOG_METHOD_EXPRESSIONS")).getList();
      this._loggerNames = (new ListModel(";")).load(this.getStringStoreValue("LOGGER_NAMES")).getList();
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[]{IXASTNode.STRING_LITERAL};
   }

   private final class MethodChecker implements IJavaNodeChecker {
      private MethodChecker() {
      }

      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXStringLiteral stringLit = (IXStringLiteral)javanode;
         List<JtestError> errors = new ArrayList();
         Iterator iter = CONSEN.this._allowedTypes.iterator();

         while(iter.hasNext()) {
            String allowed = (String)iter.next();
            // Example with defaults: in "log.info("pass=" + x)" with log a
            // java.util.logging.Logger, "pass=" matches ".*pass.*" and info is declared by Logger,
            // so the literal is reported even though "info" does not match ".*log.*".
            if (CONSEN.isValidRegExp(allowed, stringLit.getLiteralValue(), false)) {
               IXMethodInvocation minv = stringLit.getEnclosingNode(new int[]{IXASTNode.METHOD_INVOCATION});
               IXMethodDeclaration methDecl;
               // Once the literal sits inside an invocation, the enclosing method name is not
               // consulted: "System.out.println("ssn")" inside a method named logUser is not
               // reported, since println is not a logger method and does not match ".*log.*".
               if (minv != null) {
                  if (this.isLoggerMethod(minv, CONSEN.this._loggerNames) || this.matchRegularExpressions(minv.getName().toString(), CONSEN.this._logMethodExpressions)) {
                     errors.add(new JtestError(CONSEN.this.getPosition(stringLit), CONSEN.this.getErrorMessage(1)));
                     node.setAttribute("ERRORS", errors);
                     // Returns on the first match, so a literal yields at most one error even when
                     // several patterns match it.
                     return ICheckerType.TRUE;
                  }
               } else {
                  methDecl = stringLit.getEnclosingMethod();
                  if (methDecl != null && this.matchRegularExpressions(methDecl.getName().toString(), CONSEN.this._logMethodExpressions)) {
                     errors.add(new JtestError(CONSEN.this.getPosition(stringLit), CONSEN.this.getErrorMessage(1, stringLit.getLiteralValue())));
                     node.setAttribute("ERRORS", errors);
                     return ICheckerType.TRUE;
                  }
               }
            }
         }

         if (!errors.isEmpty()) {
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         } else {
            return ICheckerType.FALSE;
         }
      }

      private boolean isLoggerMethod(IXMethodInvocation xmi, List<String> names) {
         // An unresolved method binding counts as not a logger call; the declaring class's
         // hierarchy list is searched, so a class whose hierarchy includes a listed logger also
         // qualifies.
         IXMethodBinding ixmb = xmi.resolveMethodBinding();
         if (!CONSEN.isNullBinding(ixmb)) {
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            Iterator iter = names.iterator();

            while(iter.hasNext()) {
               String name = (String)iter.next();
               if (ixtb.isHierarchyContain(hier, name)) {
                  return true;
               }
            }
         }

         return false;
      }

      /**
       * True as soon as any pattern matches the name; an empty pattern list gives false.
       */
      private boolean matchRegularExpressions(String name, List<String> regularExpressions) {
         Iterator iter = regularExpressions.iterator();

         String regularExpression;
         do {
            if (!iter.hasNext()) {
               return false;
            }

            regularExpression = (String)iter.next();
         } while(!CONSEN.isValidRegExp(regularExpression, name, false));

         return true;
      }
   }
}
