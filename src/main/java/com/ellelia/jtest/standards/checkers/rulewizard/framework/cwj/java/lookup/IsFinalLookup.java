/*
 * Reports whether a declaration, name or binding carries the final modifier. Every path gets a
 * modifier int and passes it to setFinal, which asks XModifierUtil whether the final bit is
 * present. Type, method and variable declarations read modifiers from their resolved binding. A
 * default constructor reads them from the node. A simple name is dispatched on its binding kind. A
 * wildcard question mark uses its parent wildcard's type binding. Wherever a binding turns out
 * null, the value is left unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsFinalLookup extends JavaLookup {

    public IsFinalLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        // The single place where the result is set from modifiers, so each handler only has to
        // find the right modifier int.
        private void setFinal(int modifier) {
            setBooleanValue(XModifierUtil.isFinal(modifier));
        }

        @Override
        public boolean visit(IXTypeDeclaration node) {
            // The binding's modifiers are used rather than reading modifier keywords from the
            // declaration node.
            IXTypeBinding tb = node.resolveBinding();
            if(!isNullBinding(tb)){
                setFinal(tb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXDefaultConstructor node) {
            // A default constructor is checked through its own modifiers, with no binding lookup.
            setFinal(node.getModifiers());
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            IXMethodBinding mb = node.resolveBinding();
            if(!isNullBinding(mb)){
                setFinal(mb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            // For `final int x = 1, y = 2;`, each fragment resolves to its own variable binding,
            // and both carry the final modifier.
            IXVariableBinding vb = node.resolveBinding();
            if(!isNullBinding(vb)){
                setFinal(vb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXSingleVariableDeclaration node) {
            IXVariableBinding vb = node.resolveBinding();
            if(!isNullBinding(vb)){
                setFinal(vb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            // Anonymous class definition cannot be final
            setBooleanValue(false);
            return false;
        }

        @Override
        public boolean visit(IXSimpleName node) {
            // A name may refer to a type, method or variable. The handler picks whichever matches
            // the binding's kind.
            IXBinding b = node.resolveBinding();
            
            if(isNullBinding(b)){
                return false;
            }
            
            int kind = b.getKind();
            
            // Binding kinds other than these three leave the value unset.
            if(kind == IXBinding.TYPE){
                IXTypeBinding tb = (IXTypeBinding)b;
                setFinal(tb.getModifiers());
            }else if(kind == IXBinding.METHOD){
                IXMethodBinding mb = (IXMethodBinding) b;
                setFinal(mb.getModifiers());
            }else if(kind == IXBinding.VARIABLE){
                IXVariableBinding vb = (IXVariableBinding) b;
                setFinal(vb.getModifiers());
            }
            
            return false;
        }

        @Override
        public boolean visit(IXTypeBinding binding) {
            // The three binding handlers below work the same way as the declaration handlers, but
            // they start from the binding itself.
            if(!isNullBinding(binding)){
                setFinal(binding.getModifiers());
            }
            return false;
        }
        
        @Override
        public boolean visit(IXMethodBinding binding) {
            if(!isNullBinding(binding)){
                setFinal(binding.getModifiers());
            }
            return false;
        }
        
        @Override
        public boolean visit(IXVariableBinding binding) {
            if(!isNullBinding(binding)){
                setFinal(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXQMark node) {
            // A question mark is handled only when its parent is a wildcard type. The parent is
            // cast and resolved to a type binding. Any other parent, or a null parent, leaves the
            // value unset.
            final IXASTNode parent = node.getParent();
            if(parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE){
                IXWildcardType wild_card_type = (IXWildcardType)parent;
                IXTypeBinding tb = wild_card_type.resolveBinding();
                if(!isNullBinding(tb)){
                    setFinal(tb.getModifiers());
                }
            }
            return false;
        }        
    };

}
