/*
 * Base for the Struts action-class rules. It registers TYPE_DECLARATION as the head node type and,
 * in build, attaches a checker that runs the subclass's checkActionClass on each type declaration
 * that StrutsUtil accepts as an action class. The errors a subclass collects are stored on the
 * node under the ERRORS attribute, and the node counts as a match only when that list is
 * non-empty. Subclasses that override build must call super.build, as ACJC does, or no checker is
 * installed.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractActionClassRule extends JavaRule {
    
  protected abstract void checkActionClass(IXTypeDeclaration actionDecl,
      List<JtestError> errors);

  AbstractActionClassRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _HEAD_NODES;
  }

  @Override
  protected void build(Node head_node) {
	head_node.setNodeChecker(new ActionClassChecker());
	head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  private final class ActionClassChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast holds because TYPE_DECLARATION is the only head node type.
      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBind = typeDecl.resolveBinding();
      if (!isNullBinding(typeBind)
          && StrutsUtil.isActionClass(typeBind, false)) {
        // A fresh list per type declaration keeps errors from one class out of another's result.
        List<JtestError> errors = new ArrayList<>();
        checkActionClass(typeDecl, errors);
        if (!errors.isEmpty()) {
          node.setAttribute("ERRORS", errors);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

  private static final int[] _HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
}
