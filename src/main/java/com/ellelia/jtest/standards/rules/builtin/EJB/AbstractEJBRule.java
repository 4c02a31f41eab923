/*
 * Wires EJB rules into the framework. ruleSpecificBuild lets a subclass read its parameters
 * through ruleSpecificBuild2, then installs an EJBChecker and an error display that walks the
 * first matched type declaration with the subclass's visitor. Subclasses supply getEJBVisitor and
 * report findings through EJBVisitor.addError.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBChecker;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEJBRule extends AbstractWebComponentRule {
  
  ////////////////////////
  // constructors
  
  protected AbstractEJBRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  ////////////////////////
  // implementation of/overrides for JavaRule
  
  protected void ruleSpecificBuild(Node head_node) {
    // Runs before the checker is installed, so the parameter fields are set before any checking
    // happens.
    this.ruleSpecificBuild2();
    head_node.setNodeChecker(new EJBChecker(this));
    head_node.setErrorDisplay(new EJBErrorDisplay());
  }

  /**
   * Empty by default. Override it only when the rule has parameters to read.
   */
  protected void ruleSpecificBuild2() {
  }
  
  ////////////////////////
  // abstract methods
  
  protected abstract EJBVisitor getEJBVisitor();

  ////////////////////////
  // private/utility nested classes
  
  private final class EJBErrorDisplay implements IJavaErrorDisplay {
    
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Only the first node is inspected, and it must be a type declaration. A fresh visitor per
      // call keeps one type's errors out of the next.
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanodes.get(0);
      EJBVisitor v = getEJBVisitor();
      xtd.accept(v);
      return v.getErrors();
    }
    
  }
  
  static class EJBVisitor extends XASTVisitor {
    
    private final List<IJtestError> _errors = new ArrayList<IJtestError>();

    public List<IJtestError> getErrors() {
      return _errors;
    }

    /**
     * A null error means no finding, so visitors can pass a check result straight through.
     */
    protected void addError(JtestError error) {
      if (error != null) {
        _errors.add(error);
      }
    }
  }

}
