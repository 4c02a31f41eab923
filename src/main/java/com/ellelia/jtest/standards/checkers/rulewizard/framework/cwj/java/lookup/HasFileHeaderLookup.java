/*
 * Answers whether a source file opens with a header comment, by inspecting the first
 * non-whitespace node reached from the compilation unit and storing the result as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasFileHeaderLookup extends JavaLookup {
		
	public HasFileHeaderLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXCompilationUnit node) { 
      IXASTNode next = node.getNextNonWhitespaceNode();
      // Only a non-Javadoc comment counts, so a file that starts with a Javadoc block or a package
      // line, or has no following node at all, gives false.
      setBooleanValue(next != null && next instanceof IXNonJavadocComment);
      return false;
    }
   
  };

}
