/*
 * Base class for property lookups. lookup(node) clears the previous result, visits the node
 * through the subclass's PropertyLookupVisitor, and returns whatever a setter stored during that
 * visit, or null if none ran.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IDirectCheck;

import webtool.wizard.Lookup;
import webtool.wizard.NodeProvider;

public abstract class PropertyLookup extends PropertyVisitor implements Lookup, IDirectCheck {
  private boolean _accept = false;
  private Object _value = null;
  private boolean _isDirectCheck;
  
  protected PropertyLookup(String menu) {
  }
  
  public void setDirectCheck(boolean direct_check) {
    _isDirectCheck = direct_check;
  }

  public boolean isDirectCheck() {
    return _isDirectCheck;
  }

  public boolean accepted() {
    return _accept;
  }

  /**
   * Afterwards accepted() tells whether any setter ran during the visit. _value is cleared before
   * returning, so the object keeps no node between calls.
   */
  public Object lookup(Object node) {
    _accept = false;
    _value = null;
    test(node);
    Object lookup_value = _value;
    _value = null;
    return lookup_value;
  }

  /**
   * NodeProvider wrappers are unwrapped, recursively, before the visit. A null node is skipped, so
   * lookup returns null and accepted() stays false.
   */
  protected void test(Object obj) {
    if (obj != null) {
      if (obj instanceof NodeProvider)
        test(((NodeProvider) obj).getNode());
      else
        visit(obj, null, null);
    }
  }

  protected void setValue(Object v) {
    _value = v;
    _accept = true;
  }
  
  protected void setBooleanValue(boolean b) {
    setValue(b ? Boolean.TRUE : Boolean.FALSE);
    _accept = true;
  }

  protected void setIntegerValue(int intValue) {
    setValue(intValue);
    _accept = true;
  }
  
  @Override
  final protected AbstractPropertyVisitor getAbstractPropertyVisitor() {
    return getPropertyLookupVisitor();
  }
  
  protected abstract PropertyLookupVisitor getPropertyLookupVisitor();
}
