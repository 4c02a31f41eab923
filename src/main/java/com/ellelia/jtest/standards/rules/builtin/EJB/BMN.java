/*
 * Reports methods whose names start with ejb in interfaces annotated with javax.ejb.Local,
 * javax.ejb.Remote or javax.jws.WebService. Every type declaration reaches BusinessMethodChecker.
 * It skips unresolved bindings, non-interfaces and sources at JDK 1.4 or earlier. For the rest it
 * collects one error per offending method and stores the list under the ERRORS attribute, with
 * DefaultJavaErrorDisplay installed as the display.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports methods whose names begin with "ejb" in business interfaces, i.e. interfaces annotated with
 * <code>javax.ejb.Local</code>, <code>javax.ejb.Remote</code> or <code>javax.jws.WebService</code>.
 * 
 */

public class BMN extends JavaRule {

  private static final int[] HEAD_NODES = new int[]{IXASTNode.TYPE_DECLARATION};

  public BMN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /** This method builds the rule checker object that checks if there can be an error
   * in the rule. */
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new BusinessMethodChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class BusinessMethodChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      IXTypeBinding ixtb = xtd.resolveBinding();
      // Annotations need source above JDK 1.4, so older sources are skipped before the annotation
      // lookup.
      if (!isNullBinding(ixtb) && ixtb.isInterface() && !StandardsUtil.isJdk14OrPrevious(javanode)) {
        // Any one of the three annotations is enough for the interface to be checked.
        if (RulesUtil.hasAnnotation(ixtb,"javax.ejb.Local") ||
            RulesUtil.hasAnnotation(ixtb,"javax.ejb.Remote") ||
            RulesUtil.hasAnnotation(ixtb, "javax.jws.WebService")) {
          List<JtestError> errors = new ArrayList<JtestError>();
          IXMethodDeclaration[] xmds = xtd.getMethods();
          for (int i = 0; i < xmds.length; i++) {
            IXMethodDeclaration xmd = xmds[i];
            IXSimpleName xsn = xmd.getName();
            String name = xsn.getIdentifier();
            // The test is case-sensitive: ejbCreate is reported, but EjbCreate and create are not.
            if (name.startsWith("ejb")) {
              // Each error sits on the method's name and passes that name to message 1.
              errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
            }
          }
          // TRUE is returned only when there is at least one error, so an annotated interface
          // without ejb-prefixed methods reports nothing.
          if (errors.size() > 0) {
            node.setAttribute("ERRORS", errors);
            return TRUE;
          }
        }
      }
      return FALSE;
    }
  }
}
