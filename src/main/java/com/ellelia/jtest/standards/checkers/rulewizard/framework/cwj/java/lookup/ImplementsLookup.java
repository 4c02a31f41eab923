/*
 * Collects the interfaces a class-like type implements, split into those it names directly and
 * those it gets through its superclass or through the listed interfaces. Every visit handler
 * reduces its node to a type binding, plus source name nodes where they are listed, and passes
 * both to setImplement. setImplement builds a two-element list, direct entries first and indirect
 * second, and stores it as the lookup's value. Interfaces and null bindings produce no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImplementsLookup extends JavaLookup {
		
	public ImplementsLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() { 
  	
    // Adds the interfaces that getTypeHierarchy reports for the given type to the list; a null
    // binding or a null list leaves the list unchanged.
    private void setIndirectImplements(List list, IXTypeBinding node) {
      if(!isNullBinding(node) && (list != null)) {
        List interfaces = getTypeHierarchy(node, false, INTERFACE);
        list.addAll(interfaces);
      } 
    }
    
    
    private void setImplement(IXName[] sn, IXTypeBinding node) {
    	
					
      // Interfaces are skipped, so visiting an interface declaration sets no value.
      if (isNullBinding(node) || node.isInterface()) return;
      
      List list = new ArrayList();
      List current = new ArrayList();
      List indirect = new ArrayList();
      // The superclass's interfaces go into the indirect list before the direct interfaces are
      // walked.
      setIndirectImplements(indirect, node.getSuperclass());
      IXTypeBinding[] impls = node.getInterfaces();
      for(int i=0; i<impls.length; i++){
        // With source names, each direct entry is a name node, and a qualified name such as
        // java.io.Serializable is reduced to the node its getName returns; without names the entry
        // is the interface binding itself.
        if(sn != null){
        	if(sn[i].isQualifiedName()) {
        		current.add(((IXQualifiedName)sn[i]).getName());
				}
	      	else
	      		current.add(sn[i]);
        }else {
        	current.add(impls[i]);
        }
          
          
        setIndirectImplements(indirect, impls[i]);
      }
      // Index 0 of the stored value holds the direct entries and index 1 the indirect ones.
      list.add(current);
      list.add(indirect);
      setValue(list);
    }
    
    public boolean visit(IXTypeDeclaration node) { 
      List sint = node.superInterfaces();
      
      // The declared super-interface names are passed in source order; setImplement reads them by
      // the same index as getInterfaces.
      setImplement((IXName[])sint.toArray(new IXName[sint.size()]), 
                  node.resolveBinding());
      return false;
    }
    
    // No name list is passed, so the direct entries for an anonymous class are bindings.
    public boolean visit(IXAnonymousClassDeclaration node) { 
      setImplement(null, node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXRecordDeclaration node) {
      setImplement(null, node.resolveBinding());
      return false;
    }

    // Only names that resolve to a type are used; a name bound to a variable or method sets no
    // value.
    public boolean visit(IXSimpleName node) { 
      IXBinding b = node.resolveBinding();
      if(!isNullBinding(b) && (b.getKind() == IXBinding.TYPE)){
        setImplement(null, (IXTypeBinding)b);
      }
      return false;
    }
    
    public boolean visit(IXTypeBinding binding) {
      if(!isNullBinding(binding))
        setImplement(null, binding);
      return false;
    }
    
    public boolean visit(IXQualifiedName node) {//==> visit(SimpleName)
      IXBinding b = node.resolveBinding();
      if(!isNullBinding(b) && b.getKind() == IXBinding.TYPE){
        setImplement(null, (IXTypeBinding)b);
      }
      return false;
    }
    
    public boolean visit(IXEnumDeclaration node) {
    	List stype =  node.superInterfaceTypes();
    	List sname = new ArrayList();
			for(Iterator i = stype.iterator(); i.hasNext();) {
				IXType type = (IXType)i.next();
				// The name node is taken as the node after each super-interface type; a type whose
				// next node is not a name is left out of the list.
				IXASTNode n = type.getNextASTNode();
				if(n instanceof IXName) {
					sname.add(n);
				}
			}
			setImplement((IXName[])sname.toArray(new IXName[sname.size()]), 
          node.resolveBinding());
    	return false;
    }
    
    // A question-mark wildcard is resolved through its enclosing wildcard type, and the wildcard's
    // binding is then handled like any other type.
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      if((parent!=null)&&(parent.getNodeType()==IXASTNode.WILDCARD_TYPE)){
          IXWildcardType wild_card_type = (IXWildcardType)parent;
          IXTypeBinding tb = wild_card_type.resolveBinding();
          if(!isNullBinding(tb))
              setImplement(null, tb);
      }
      return false;
    }
  };
}
