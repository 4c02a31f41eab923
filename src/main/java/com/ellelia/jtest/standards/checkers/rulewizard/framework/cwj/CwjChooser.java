/*
 * Abstract base for Rule Wizard choosers. It counts the leaf node types that a rule component
 * names and hands each leaf name to a subclass through setBit. Group nodes are flattened
 * recursively, so only non-group nodes raise _bits. A static helper accepts or rejects a number
 * literal by its resolved primitive type.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Enumeration;

import webtool.wizard.Chooser;

import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.rule.NodeComponent;

public abstract class CwjChooser implements Chooser {
  
  protected boolean _accept;
  protected int _bits = 0;
  
  protected CwjChooser() {
  }
  
  /**
   * Walks every type of the component. The no-argument constructor skips this and leaves _bits at
   * 0.
   */
  protected CwjChooser(NodeComponent nc) {
    Enumeration<AnyNode> e = nc.getTypes().elements();
    while (e.hasMoreElements()) {
      setBits(e.nextElement());
    }
  }
  
  /**
   * Groups count only through their children. A group holding two leaves and a nested group with
   * one leaf raises _bits by 3 and calls setBit three times.
   */
  public final void setBits(AnyNode node) {
    if (node instanceof GroupNode) {
      Enumeration e = ((GroupNode) node).getChildren();
      while (e.hasMoreElements()) {
        setBits((AnyNode) e.nextElement());
      }
      return;
    }
    _bits++;
    String name = node.getName();
    setBit(name);
  }
  
  protected abstract void setBit(String name);
  
  /** 
   * Check if a constant number node is acceptable.
   */
  protected static boolean checkIsAcceptNumberLiteral(IXNumberLiteral nl, boolean accept_int_constant, boolean accept_double_constant, boolean accept_long_constant,  boolean accept_float_constant) {
    // Byte and short literals share the int flag. An unresolved or non-primitive binding, or any
    // other primitive kind, yields false.
    IXTypeBinding nl_binding = nl.resolveTypeBinding();
    boolean accept = false;
    if (nl_binding != null && nl_binding.isPrimitive()) {
      if (nl_binding.isIntegerType() || nl_binding.isShortType() || nl_binding.isByteType()) {
        accept = accept_int_constant;
      }
      else if (nl_binding.isDoubleType()) {
        accept = accept_double_constant;
      }
      else if (nl_binding.isLongType()) {
        accept = accept_long_constant;
      }
      else if (nl_binding.isFloatType()) {
        accept = accept_float_constant;
      }
    }
    
    return accept;
  }
}
