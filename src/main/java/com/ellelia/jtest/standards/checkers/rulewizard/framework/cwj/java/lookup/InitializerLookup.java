package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Looks up a variable's initializer, taken from its declaration node or from the constant
 * initializer on its binding.
 */
public class InitializerLookup extends JavaLookup {

  public InitializerLookup(String flowName) {
    super(flowName);
  }
  
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    
    //VariableDeclarationFragment node has initializer (1st priority)
    public boolean visit(IXVariableDeclarationFragment node) {
      // Stored as returned, with no null check, unlike the binding path below.
      setValue(node.getInitializer());
      return false;
    }

    //SingleVariableDeclaration node has initializer (1st priority)
    public boolean visit(IXSingleVariableDeclaration node) {
      setValue(node.getInitializer());
      return false;
    }

    //If context is set to a name node then the value is derived from the variable to which the node refers.
    public boolean visit(IXSimpleName node) {
      // Delegates to the binding visit so that its null-binding check also covers names that
      // resolve to no variable.
      IXVariableBinding vb = getVariableBinding(node.resolveBinding());
      visit(vb);
      return false;
    }

    //If context is a VariableBinding then the value is the variable's constant initializer.
    public boolean visit(IXVariableBinding binding) {
      if (!isNullBinding(binding)) {
        setValue(binding.getConstantInitializer());
      }
      return false;
    }
  };
}
