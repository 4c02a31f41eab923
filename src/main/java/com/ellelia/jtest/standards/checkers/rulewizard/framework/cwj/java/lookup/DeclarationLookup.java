/*
 * For a field declaration or a local variable declaration statement, sets this lookup's value to
 * the node's fragments list. Any other visited node kind sets nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;

/**
   DeclarationLookup
 */
public class DeclarationLookup extends JavaLookup {

    public DeclarationLookup ( String menu ) { super( menu ); }

    // JavaLookup: abstract implementation
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        private void setDeclaration(List frags){
             // A null fragments list leaves the value unset instead of storing null; otherwise the
             // list is passed to setValue as it stands.
             if(frags != null){
                 DeclarationLookup.this.setValue( ( frags) );
              }
        }
  
        public boolean visit( IXFieldDeclaration node ) { 
            setDeclaration( node.fragments());
            return false; 
        }
        public boolean visit( IXVariableDeclarationStatement node ) { 
            setDeclaration( node.fragments());
            return false; 
        }
    };
}
