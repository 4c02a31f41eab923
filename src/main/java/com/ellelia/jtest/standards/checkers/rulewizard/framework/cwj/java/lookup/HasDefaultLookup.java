/*
 * Answers whether an annotation type member declares a default value, by testing the member's
 * default for null and storing the result as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Whether has default value   
 */
public class HasDefaultLookup extends JavaLookup {
   
  public HasDefaultLookup(String menu) {
     super(menu);
  }
  
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      // A member written as int size() default 3; gives true, while int size(); gives false.
      setBooleanValue(node.getDefault() != null);
      return false;
    }
   
  };

}
