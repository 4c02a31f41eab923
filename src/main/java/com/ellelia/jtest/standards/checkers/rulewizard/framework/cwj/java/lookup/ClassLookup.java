/*
 * Finds the class a construct belongs to or refers to, followed by that class's type hierarchy.
 * Declarations (default constructors, methods, variables, this(...) calls) climb the tree to the
 * nearest type, anonymous class, enum or annotation type declaration, put that node first in a new
 * list and request the hierarchy with include_itself false. References (simple names, method and
 * super method calls, super(...) calls, method and field bindings) take the binding's declaring
 * class and request its hierarchy with include_itself true. Each path that reaches
 * setReferenceClass ends in a setValue call; early returns on unresolved bindings set nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class ClassLookup extends JavaLookup {

  public ClassLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
	  // Walks up to the enclosing type declaration (type, anonymous class, enum or annotation type)
	  private IXTypeBinding getTypeBinding(List list,IXASTNode node){
		  // A null start node returns null and leaves the list untouched; if no ancestor is one of
		  // the four declaration kinds, the loop runs off the root, nothing is added and null is
		  // returned.
		  if(node == null) return null;
	      IXTypeBinding tb=null;
		  while(node != null){
			  if(node.getNodeType() == IXASTNode.TYPE_DECLARATION){
				  tb=((IXTypeDeclaration) node).resolveBinding();
				  break;
			  }else if(node.getNodeType()== IXASTNode.ANONYMOUS_CLASS_DECLARATION){
				  tb=((IXAnonymousClassDeclaration)node).resolveBinding();
				  break;
			  }else if(node.getNodeType() == IXASTNode.ENUM_DECLARATION){
				  tb=((IXEnumDeclaration)node).resolveBinding();
				  break;
			  }else if(node.getNodeType()== IXASTNode.ANNOTATION_TYPE_DECLARATION){
				  tb=((IXAnnotationTypeDeclaration)node).resolveBinding();
				  break;
			  }
			  node =node.getParent();
		  }
		  
		  // Here node is non-null only when the loop broke on a matching declaration, so the list
		  // gains exactly that node or nothing.
		  if(node != null){
			  list.add(node);
		  }
		  return tb;
	  }
	  
	  private void setReferenceClass(List list,IXTypeBinding tb,boolean include_itself){
		  // The hierarchy is added only for a usable binding when direct checking is off or the
		  // list is still empty, so in direct-check mode a declaration keeps just its enclosing
		  // node while a reference, which starts empty, still gets its hierarchy.
		  if(!isNullBinding(tb) && (!isDirectCheck() || list.size() == 0)){
			  List hier=ClassLookup.this.getTypeHierarchy(tb,include_itself, ALL_TYPES_WITH_ENUM_AND_ANNOTATION);
			  list.addAll(hier);
		  }
		  // Called even when nothing was added, so a declaration outside any type gives an empty
		  // list rather than no value.
		  setValue(list);
	  }

    @Override
	public boolean visit(IXDefaultConstructor node){
    	List list=new ArrayList();
    	// include_itself is false on this path because the enclosing declaration node already sits
    	// first in the list; method, variable and this(...) cases follow the same pattern.
    	IXTypeBinding tb=getTypeBinding(list,node);
    	setReferenceClass(list,tb,false);
    	return false;
	}
	
    @Override
    public boolean visit(IXMethodDeclaration node) {
    	List list=new ArrayList();
    	IXTypeBinding tb=getTypeBinding(list,node);
    	setReferenceClass(list,tb,false);
    	return false;
    }
    
    @Override
	public boolean visit(IXVariableDeclarationFragment node){
    	List list=new ArrayList();
    	IXTypeBinding tb=getTypeBinding(list,node);
    	setReferenceClass(list,tb,false);
    	return false;
    }
    
    @Override
    public boolean visit(IXSingleVariableDeclaration node){
    	List list=new ArrayList();
    	IXTypeBinding tb=getTypeBinding(list,node);
    	setReferenceClass(list,tb,false);
    	return false;
    }
    
    @Override
	public boolean visit(IXSimpleName node){
    	IXBinding b=node.resolveBinding();
    	// Only method and variable names resolve to a declaring class; any other binding kind,
    	// such as a type name, sets no value.
    	if (isNullBinding(b)) return false; 
    	int kind=b.getKind();
    	List list = new ArrayList();
    	if(kind == IXBinding.METHOD){
    		IXMethodBinding mb=(IXMethodBinding)b;
    		setReferenceClass(list,mb.getDeclaringClass(), true);
    	}else if(kind == IXBinding.VARIABLE){
    		IXVariableBinding vb=(IXVariableBinding)b;
    		setReferenceClass(list,vb.getDeclaringClass(), true);
    	}
    	return false;
    }
    
    
    @Override
    public boolean visit(IXMethodInvocation node){
    	// Unlike the declaration path, an unresolved method or declaring class sets no value here
    	// because setReferenceClass is never reached.
    	IXMethodBinding xMethodBinding=node.resolveMethodBinding();
    	if (isNullBinding(xMethodBinding)) return false; 
    	IXTypeBinding tb= xMethodBinding.getDeclaringClass();
    	if(!isNullBinding(tb)){
    		List list=new ArrayList();
        	setReferenceClass(list,tb, true);
    	}
    	return false;
    }
    
    @Override
	public boolean visit(IXSuperMethodInvocation node){
    	IXMethodBinding xMethodBinding=node.resolveMethodBinding();
    	if (isNullBinding(xMethodBinding)) return false; 
    	IXTypeBinding tb= xMethodBinding.getDeclaringClass();
    	if(!isNullBinding(tb)){
    		List list=new ArrayList();
        	setReferenceClass(list,tb, true);
    	}
    	return false;
    }
    
    @Override
	public boolean visit(IXConstructorInvocation node){
    	List list=new ArrayList();
    	// A this(...) call is placed by its enclosing declaration rather than by its binding, like
    	// the method declaration case.
    	IXTypeBinding tb=getTypeBinding(list,node);
    	setReferenceClass(list,tb, false);
    	return false;
    }
    
    @Override
	public boolean visit(IXSuperConstructorInvocation node){
    	// super(...) is placed by the declaring class of the resolved constructor, which is then
    	// included in the hierarchy request.
    	IXMethodBinding xMethodBinding=node.resolveConstructorBinding();
    	if (isNullBinding(xMethodBinding)) return false; 
    	IXTypeBinding tb = xMethodBinding.getDeclaringClass();
    	if(!isNullBinding(tb)){
    		List list=new ArrayList();
        	setReferenceClass(list,tb, true);
    	}
    	return false;
    }
    
    @Override
    public boolean visit(IXMethodBinding node){
    	if(node != null){
    		IXTypeBinding tb=node.getDeclaringClass();
    		if(!isNullBinding(tb)){
        		List list=new ArrayList();
            	setReferenceClass(list,tb, true);
        	}
    	}
    	return false;
    }
    
    @Override
    public boolean visit(IXVariableBinding node){
    	// Only field bindings are handled; local variables and parameters set no value.
    	if(node != null && node.isField()){
    		IXTypeBinding tb=node.getDeclaringClass();
    		if(!isNullBinding(tb)){
        		List list=new ArrayList();
            	setReferenceClass(list,tb, true);
        	}
    	}
    	return false;
    }

};

}
