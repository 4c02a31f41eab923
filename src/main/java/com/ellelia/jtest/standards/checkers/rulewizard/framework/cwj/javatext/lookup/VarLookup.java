/*
 * Supplies a JavaTextLookup whose single visitor reports simple-type nodes, passing the node
 * itself to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Lookup for variables.
 */
public class VarLookup extends JavaTextLookup {

  public VarLookup(final String menu) {
    super(menu);
  }

  /**
   * @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup#getJavaTextLookupVisitor()
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    // The same visitor instance, built once per lookup, is returned on every call.
    return _visitor;
  }

  final private JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    public boolean visit(IXSimpleType node) {
      // Passes the node object, not its output string as ValuesLookup does.
      VarLookup.this.setValue(node);
      return false;
    }

  };
}
