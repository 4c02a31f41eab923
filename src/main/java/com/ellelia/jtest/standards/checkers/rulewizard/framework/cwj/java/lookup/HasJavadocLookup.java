/*
 * Answers whether a declaration carries a Javadoc comment, storing the answer as a boolean value.
 * Types, methods, records, enums, enum constants, annotation types and their members, packages and
 * initializers are each tested through their own Javadoc accessor. Blocks, default constructors
 * and anonymous classes are answered false without any check, and a variable fragment is judged by
 * its enclosing field declaration.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasJavadocLookup extends JavaLookup {
		
	public HasJavadocLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    // A plain block has no Javadoc accessor here, so the answer is a fixed false.
    public boolean visit(IXBlock node) { 
      setBooleanValue(false);
      return false;
    }
    
    public boolean visit(IXTypeDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    // A default constructor is answered false without any check.
    public boolean visit(IXDefaultConstructor node) { 
      setBooleanValue(false);
      return false;
    }
    
    public boolean visit(IXMethodDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    // Javadoc belongs to the whole field declaration, so every fragment of int a, b; gets the same
    // answer from its parent.
    public boolean visit(IXVariableDeclarationFragment node) { 
    	IXASTNode parent = node.getParent();
    	// Fragments whose parent is not a field declaration, such as local variables, make this
    	// handler set no value at all.
    	if((parent!=null)&&(parent.getNodeType()==IXASTNode.FIELD_DECLARATION)) {
        IXFieldDeclaration fdecl = (IXFieldDeclaration)parent;
        setBooleanValue(fdecl.getJavadoc()!=null);
    	} 
      return false;
    }
    
    // An anonymous class is answered false without any check.
    public boolean visit(IXAnonymousClassDeclaration node) { 
      setBooleanValue(false);
      return false;
    }
    
    public boolean visit(IXAnnotationTypeDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    public boolean visit(IXAnnotationTypeMemberDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    public boolean visit(IXEnumDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    public boolean visit(IXEnumConstantDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    public boolean visit(IXPackageDeclaration node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }
    
    // Initializer blocks are tested for their own Javadoc, unlike the plain blocks above, which
    // are always false.
    public boolean visit(IXInitializer node) { 
      setBooleanValue(node.getJavadoc()!=null);
      return false;
    }

    @Override
    public boolean visit(IXRecordDeclaration xAstNode) {
      setBooleanValue(xAstNode.getJavadoc() != null);
      return false;
    }

  };

}
