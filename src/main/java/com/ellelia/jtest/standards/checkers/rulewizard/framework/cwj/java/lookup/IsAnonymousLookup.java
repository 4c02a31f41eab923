package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsAnonymousLookup extends JavaLookup {

  public IsAnonymousLookup(String flowName) {
    super(flowName);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    //TypeDeclaration (without binding) context is never anonymous (1st priority)
    public boolean visit(IXTypeDeclaration node) {
      // Answered from the node kind alone, with no binding resolved, so it is set even where
      // resolution would fail.
      setBooleanValue(false);
      return false;
    }

    //AnonymousClassDeclaration context is always anonymous (1st priority)
    public boolean visit(IXAnonymousClassDeclaration node) {
      setBooleanValue(true);
      return false;
    }

    public boolean visit(IXSimpleName node) {
      // Read from the name node directly. Unlike the binding visit below, this path has no
      // null-binding guard.
      setBooleanValue(node.isAnonymous());
      return false;
    }

    //If context is a TypeBinding then the value is set to true iff the corresponding type was declared anonymously.
    public boolean visit(IXTypeBinding binding) {
      if (!isNullBinding(binding)) {
        setBooleanValue(binding.isAnonymous());
      }
      return false;
    }
  };
}
