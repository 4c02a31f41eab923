package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Reports whether the context denotes a constructor, read from the declaration node itself or from
 * a resolved method binding.
 */
public class IsConstructorLookup extends JavaLookup {

  public IsConstructorLookup(String flowName) {
    super(flowName);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    //DefaultConstructor node (1st priority)
    public boolean visit(IXDefaultConstructor node) {
      setBooleanValue(node.isConstructor());
      return false;
    }

    //MethodDeclaration node (1st priority)
    public boolean visit(IXMethodDeclaration node) {
      setBooleanValue(node.isConstructor());
      return false;
    }

    //If context is a name node then the value is derived from the method to which the node refers.
    public boolean visit(IXSimpleName node) {
      // When the name yields no method binding, nothing is set, so the lookup stays unset rather
      // than false.
      IXMethodBinding mb = getMethodBinding(node.resolveBinding());
      if (!isNullBinding(mb)) {
        setBooleanValue(mb.isConstructor());
      }
      return false;
    }

    //If context is a MethodBinding then the value is true if the corresponding method is a constructor.
    public boolean visit(IXMethodBinding binding) {
      if (!isNullBinding(binding)) {
        setBooleanValue(binding.isConstructor());
      }
      return false;
    }
  };
}
