package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.Map;
import java.util.WeakHashMap;

import webtool.wizard.NodeComparator;
import webtool.wizard.NumberNodeProvider;

/**
 * Compares rule-wizard nodes by their resolved bindings when enabled, so a name and the
 * declaration it refers to can match; anything it cannot classify or bind is compared with equals.
 */
public class CwjNodeComparator implements NodeComparator {
    private final boolean _doBindingCompare;
    public enum EBindingClasifier {
        variable,
        method,
        type,
        unknown
    }
    
    static class Classification {
        public final EBindingClasifier classifier;
        public final IXBinding nameBinding;
        
        public Classification(EBindingClasifier classifier, IXBinding nameBinding) {
            this.classifier = classifier;
            this.nameBinding = nameBinding;
        }
    }
    /**
     * Caches name classifications, including UNKNOWN ones, so each name node's binding is resolved
     * only once; weak keys let entries go once a node is no longer referenced.
     */
    private final Map<Object, Classification> _nameNodeClassificationMap;
    
    public CwjNodeComparator(boolean doBindingCompare) {
        _nameNodeClassificationMap = new WeakHashMap<Object, Classification>();
        _doBindingCompare = doBindingCompare;
    }

    public final boolean isEqual(Object node1, Object node2) {
        // Null on either side is never equal, even when both are null.
        if (node1 == null || node2 == null) {
            return false;
        }
        if (_doBindingCompare) {
            Classification class1 = classify(node1);
            // Binding comparison needs both sides in the same known category; any mismatch falls
            // back to plain equality.
            if (class1.classifier == EBindingClasifier.unknown) {
                return doNodeCompare(node1, node2);
            }
            Classification class2 = classify(node2);
            if (class2.classifier == EBindingClasifier.unknown) {
                return doNodeCompare(node1, node2);
            }
            if (class1.classifier != class2.classifier) {
                return doNodeCompare(node1, node2);
            }
            // Nodes that are already bindings are compared as they are; AST nodes are mapped to a
            // binding first.
            IXBinding binding1 = (node1 instanceof IXBinding) ? (IXBinding)node1 : toComparableObject(node1, class1.nameBinding);
            IXBinding binding2 = (node2 instanceof IXBinding) ? (IXBinding)node2 : toComparableObject(node2, class2.nameBinding);
            // A missing binding on either side falls back to plain equality rather than counting
            // as unequal.
            if (binding1 != null && binding2 != null) {
                return binding1.isEqualTo(binding2);
            } else {
                return doNodeCompare(node1, node2);
            }
        } else {
            return doNodeCompare(node1, node2);
        }
    }

    private boolean doNodeCompare(Object node1, Object node2) {
        // Number providers compare by their value, so a provider equals a plain value of the same
        // number.
        if (node1 instanceof NumberNodeProvider) {
            node1 = ((NumberNodeProvider)node1).getValue();
        }
        if (node2 instanceof NumberNodeProvider) {
            node2 = ((NumberNodeProvider)node2).getValue();
        }
        return node1.equals(node2);
    }

    /**
     * Only name nodes get a Classification carrying a binding; the shared constants carry none.
     */
    private Classification classify(Object node) {
        if (node instanceof IXBinding) {
            return classifyBinding(((IXBinding)node).getKind());
        } else if (node instanceof IXASTNode) {
            switch ( ((IXASTNode)node).getNodeType() ) {
            case 44: // single variable declaration
                return VARIABLE;
            case 59: // variable declaration fragment
                return VARIABLE;
            case 31: // method declaration
                return METHOD;
            case 42: // names
            case 40:{
                Classification csf = _nameNodeClassificationMap.get(node);
                if (csf == null) {
                    IXBinding xb = ((IXName)node).resolveBinding();
                    if (XASTNodeUtil.isNullBinding(xb)) {
                        csf = UNKNOWN;
                    } else {
                        // Keeps the resolved binding so toComparableObject can map it to its
                        // declaration without resolving again.
                        csf = new Classification(classifyBinding(xb.getKind()).classifier, xb);
                    }
                    _nameNodeClassificationMap.put(node, csf);
                }
                return csf;}
            case 39: // primitive type
                return TYPE;
            case 1: // anonymous class declaration
            case 55: // type declaration
                return TYPE;
            default:
                return UNKNOWN;
            }
        } else {
            return UNKNOWN;
        }
    }
    private Classification classifyBinding(int bindingKind) {
        switch (bindingKind) {
            case 3: // variable binding
                return VARIABLE;
            case 4: // method binding
                return METHOD;
            case 2: // type binding
                return TYPE;
            default:
                return UNKNOWN;
        }
    }
    /**
     * Returns null for any node it cannot bind, which makes isEqual use plain equality.
     */
    private IXBinding toComparableObject(Object node, IXBinding nameBinding) {
        switch (((IXASTNode)node).getNodeType()) {
        case 42: // names
        case 40:{
            if (!(XASTNodeUtil.isNullBinding(nameBinding))) {
                // A name becomes the binding of its declaration, so a use and its declaration
                // compare equal.
                switch (nameBinding.getKind()) {
                    case 3: {
                        IXVariableBinding xvb = (IXVariableBinding)nameBinding;
                        return xvb.getVariableDeclarationBinding();
                    }
                    case 4: {
                        IXMethodBinding xmb = (IXMethodBinding)nameBinding;
                        return xmb.getMethodDeclarationBinding();
                    }
                    case 2: {
                        IXTypeBinding xtb = (IXTypeBinding)nameBinding;
                        return xtb.getTypeDeclarationBinding();
                    }
                }
            }
            break;}
        case 39: {
            IXPrimitiveType ptype = (IXPrimitiveType)node;
            return ptype.resolveBinding();
        }
        
        case 1: {
            IXAnonymousClassDeclaration anony_decl = (IXAnonymousClassDeclaration)node;
            return anony_decl.resolveBinding();
        }
        case 55: {
            IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
            return tdecl.resolveBinding();
        }
        case 31: {
            IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
            return mdecl.resolveBinding();
        }
        case 44: {
            IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)node;
            return param.resolveBinding();
        }
        case 59: {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)node;
            return frag.resolveBinding();
        }
        }
        return null;
    }
    
    /**
     * Shared, binding-free results; only name classifications carry their own binding.
     */
    public static final Classification VARIABLE = new Classification(EBindingClasifier.variable, null);
    public static final Classification METHOD = new Classification(EBindingClasifier.method, null);
    public static final Classification TYPE = new Classification(EBindingClasifier.type, null);
    public static final Classification UNKNOWN = new Classification(EBindingClasifier.unknown, null);
}
