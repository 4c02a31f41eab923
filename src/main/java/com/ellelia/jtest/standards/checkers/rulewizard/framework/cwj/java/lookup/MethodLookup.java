/*
 * Sets the lookup's value to a method, taken from a method reference's name or from an import
 * declaration's resolved binding. The one visitor instance goes to the base lookup through
 * getJavaLookupVisitor, and its callbacks write back to the enclosing lookup via setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class MethodLookup extends JavaLookup {

  public MethodLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit(IXMethodRef node) {
      // A method reference gives only its name, while an import gives a full method binding.
      MethodLookup.this.setValue(node.getName());
      return false;
    }

    @Override
    public boolean visit(IXImportDeclaration node) {
      IXBinding binding = node.resolveBinding();
      // Bindings that isNullBinding rejects, or whose kind is not METHOD, are skipped and set no
      // value.
      if (!MethodLookup.isNullBinding(binding) && binding.getKind() == IXBinding.METHOD) {
        MethodLookup.this.setValue((IXMethodBinding)binding);
      }
      return false;
    }
  };

}
