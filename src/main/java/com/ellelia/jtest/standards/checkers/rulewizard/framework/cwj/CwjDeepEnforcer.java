/*
 * Runs one Rule Wizard rule over a whole parsed unit. It walks the unit with a visitor chosen by
 * parser type and passes each non-null node to the enforcer client's acceptIgnoringTriggers.
 * search expects a DataObject pairing the rule with the nodes, as CwjEnforcer.apply builds it;
 * other inputs are logged and skipped. An InterruptedException from the client is wrapped in
 * VisitorException, because the visitor's action cannot throw it.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyVisitor;

import webtool.wizard.EnforcerClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.VisitorException;

import wizard.rule.Rule;

public class CwjDeepEnforcer extends SingleEnforcer implements IJtestLogger {
  
  public CwjDeepEnforcer(EnforcerClient client, ParserType type) {
    super(client);
    _type = type;
  }
  
  public void search(Object inDataObj) throws InterruptedException {
    // Any other input type is logged at debug level, and the search ends without visiting.
    if (!(inDataObj instanceof DataObject)) {
      debug("Invalid data object type: " + inDataObj.getClass().getName());
      return;
    }
    
    DataObject dobj = (DataObject) inDataObj;
    
    CwjVisitor visitor = null;
    // Java text is tested before Java, so a type that reports both uses the text visitor. An
    // unknown type is logged and nothing is visited.
    if (_type.isJavaText()) {
      visitor = getJavaTextVisitor();
    }
    else if (_type.isJava()) {
      visitor = getJavaVisitor();
    }
    else if (_type.isProperty()) {
      visitor = getPropertyVisitor();
    }
    else {
      debug("Unknown type: " + _type);
      return;
    }
    
    // The rule is set before the walk starts. The nodes can be null when CwjEnforcer.apply failed
    // to get the parsed unit.
    visitor.setRule(dobj._rule);
    visitor.visit(dobj._nodes, null, IXNode.ALL_AREA);
  }

  /**
   * The three visitor factories differ only in the visitor class they extend. Each drops null
   * nodes before they reach the client and returns true for every node.
   */
  private CwjVisitor getJavaVisitor() {
    return new JavaVisitor() {
      protected boolean action(Object n) {
        if (n == null) return true;
        try {
          EnforcerClient ec = CwjDeepEnforcer.this.getTarget();
          ec.acceptIgnoringTriggers(n);
          return true;
        }
        catch (InterruptedException e) {
          // action declares no checked exceptions, so the interrupt is rethrown inside the
          // unchecked VisitorException.
          throw new VisitorException(e);
        }
      }
    };
  }

  private CwjVisitor getJavaTextVisitor() {
    return new JavaTextVisitor() {
      protected boolean action(Object n) {
        if (n == null) return true;
        try {
          EnforcerClient ec = CwjDeepEnforcer.this.getTarget();
          ec.acceptIgnoringTriggers(n);
          return true;
        }
        catch (InterruptedException e) {
          throw new VisitorException(e);
        }
      }
    };
  }

  private CwjVisitor getPropertyVisitor() {
    return new PropertyVisitor() {
      protected boolean action(Object n) {
        if (n == null) return true;
        try {
          EnforcerClient ec = CwjDeepEnforcer.this.getTarget();
          ec.acceptIgnoringTriggers(n);
          return true;
        }
        catch (InterruptedException e) {
          throw new VisitorException(e);
        }
      }
    };
  }
  
  /**
   * Carrier that CwjEnforcer.apply builds for each rule; search reads its fields directly.
   */
  static class DataObject {
    DataObject(Rule rule, Object nodes) {
      _rule = rule; 
      _nodes = nodes;
    }
  
    private final Rule _rule;
    private final Object _nodes;
  }
  
  private final ParserType _type;
}
