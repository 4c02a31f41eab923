/*
 * Base for rules that report methods whose names fail a configured regular expression. The checker
 * skips virtual nodes and constructors and asks the subclass's isValidMethod which methods apply.
 * It reports a method when isValidRegExp, using the ignore-case setting, rejects the name and
 * isValidModifier accepts its modifiers. The error display then builds one error at the method
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public abstract class AbstractCheckMethodName extends JavaRegExpRule {
  
  // method declaration nodes
  private static final int [] HEAD_NODES = {
    IXASTNode.METHOD_DECLARATION
  };
  
  protected AbstractCheckMethodName(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new MethodError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  protected abstract boolean isValidMethod(final IXMethodDeclaration methodDeclaration);
    
  private final class MethodError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,final Node<IXASTNode,IXCompilationUnit> node) throws Exception {
      // The name is taken from the node's current Java node, not from the javanodes list.
      IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
      IXSimpleName name = mdecl.getName();
      JtestError error;
      // Message 1 is used when the negate setting is off and message 2 when it is on; both get the
      // method name and the regex.
      if(!getNegate()) { // check for matching
        error = new JtestError(getPosition(name),getErrorMessage(1,name.getIdentifier(),getRegExp()));
      } else { // check for non-matching                                     
        error = new JtestError(getPosition(name),getErrorMessage(2,name.getIdentifier(),getRegExp()));
      }
      return toJtestErrorArray(error);
    }
  }
  
  private final class MethodChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node,final IXASTNode javanode) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      if (mdecl.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      // Constructors are never reported, whatever their name.
      if (mdecl.isConstructor()) {
        return ICheckerType.FALSE;
      }      
      
      // isValidMethod runs first, so a subclass filter can exclude a method before the regex and
      // modifier checks run.
      if(isValidMethod(mdecl)) {
        if (  !isValidRegExp(mdecl.getName().getIdentifier(),getIgnoreCase())
           && isValidModifier(mdecl.getModifiers(), false)) {
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }
}
