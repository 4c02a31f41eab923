/*
 * Decides whether two rule-wizard values denote the same thing. It compares them either with plain
 * equals or, when binding comparison is enabled, through the parser bindings behind them. isEqual
 * uses classify to sort each value into variable, method, type or unknown. Only when both sides
 * share a known kind does toComparableObject turn each one into a binding, and the two are
 * compared with isEqualTo; every other case falls back to doNodeCompare. A name node is classified
 * by resolving its binding, and that result, binding included, is cached per node in a weak map.
 */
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

public class CwjNodeComparator implements NodeComparator {
    /**
     * When false, isEqual skips classification and compares values with equals only.
     */
    private final boolean _doBindingCompare;
    public enum EBindingClasifier {
        variable,
        method,
        type,
        unknown
    }
    
    /**
     * Pairs a kind with the binding a name resolved to; the shared constants at the end carry a
     * null binding, so only classifications built for names in classify hold one.
     */
    static class Classification {
        public final EBindingClasifier classifier;
        public final IXBinding nameBinding;
        
        public Classification(EBindingClasifier classifier, IXBinding nameBinding) {
            this.classifier = classifier;
            this.nameBinding = nameBinding;
        }
    }
    /**
     * Cache from name node to its classification. Weak keys let entries go once a node is no
     * longer referenced elsewhere, and an unresolvable name is cached as UNKNOWN so it is not
     * resolved again.
     */
    private final Map<Object, Classification> _nameNodeClassificationMap;
    
    public CwjNodeComparator(boolean doBindingCompare) {
        _nameNodeClassificationMap = new WeakHashMap<Object, Classification>();
        _doBindingCompare = doBindingCompare;
    }

    /**
     * A null on either side is never equal; unknown or mismatched kinds and missing bindings all
     * drop to value equality. Example: a SimpleName referring to parameter x and the
     * SingleVariableDeclaration of x both classify as variable. The name yields its binding's
     * declaration binding, the declaration yields its own resolved binding, and the two are
     * compared with isEqualTo.
     */
    public final boolean isEqual(Object node1, Object node2) {
        if (node1 == null || node2 == null) {
            return false;
        }
        if (_doBindingCompare) {
            Classification class1 = classify(node1);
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
            // A value that already is a binding is compared as is; a parser node is turned into
            // one, which may give null.
            IXBinding binding1 = (node1 instanceof IXBinding) ? (IXBinding)node1 : toComparableObject(node1, class1.nameBinding);
            IXBinding binding2 = (node2 instanceof IXBinding) ? (IXBinding)node2 : toComparableObject(node2, class2.nameBinding);
            if (binding1 != null && binding2 != null) {
                return binding1.isEqualTo(binding2);
            } else {
                return doNodeCompare(node1, node2);
            }
        } else {
            return doNodeCompare(node1, node2);
        }
    }

    /**
     * Number providers are unwrapped to their values, so a provider and a plain number, or two
     * providers, compare by value instead of as provider objects.
     */
    private boolean doNodeCompare(Object node1, Object node2) {
        if (node1 instanceof NumberNodeProvider) {
            node1 = ((NumberNodeProvider)node1).getValue();
        }
        if (node2 instanceof NumberNodeProvider) {
            node2 = ((NumberNodeProvider)node2).getValue();
        }
        return node1.equals(node2);
    }

    /**
     * Bindings are classified by kind and declaration, primitive-type and type-declaration nodes
     * map straight to a fixed kind. Names are resolved once and cached, and any other object is
     * unknown.
     */
    private Classification classify(Object node) {
        if (node instanceof IXBinding) {
            return classifyBinding(((IXBinding)node).getKind());
        } else if (node instanceof IXASTNode) {
            switch ( ((IXASTNode)node).getNodeType() ) {
            case IXASTNode.SINGLE_VARIABLE_DECLARATION: // single variable declaration
                return VARIABLE;
            case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: // variable declaration fragment
                return VARIABLE;
            case IXASTNode.METHOD_DECLARATION: // method declaration
                return METHOD;
            case IXASTNode.SIMPLE_NAME: // names
            case IXASTNode.QUALIFIED_NAME:{
                Classification csf = _nameNodeClassificationMap.get(node);
                if (csf == null) {
                    IXBinding xb = ((IXName)node).resolveBinding();
                    // A name without a usable binding becomes UNKNOWN, which makes isEqual fall
                    // back to equals.
                    if (XASTNodeUtil.isNullBinding(xb)) {
                        csf = UNKNOWN;
                    } else {
                        // A new Classification is built here because, unlike the shared constants,
                        // it must carry this name's binding for toComparableObject.
                        csf = new Classification(classifyBinding(xb.getKind()).classifier, xb);
                    }
                    _nameNodeClassificationMap.put(node, csf);
                }
                return csf;}
            case IXASTNode.PRIMITIVE_TYPE: // primitive type
                return TYPE;
            case IXASTNode.ANONYMOUS_CLASS_DECLARATION: // anonymous class declaration
            case IXASTNode.TYPE_DECLARATION: // type declaration
                return TYPE;
            default:
                return UNKNOWN;
            }
        } else {
            return UNKNOWN;
        }
    }
    /**
     * Maps a binding kind to one of the shared constants; kinds other than variable, method and
     * type are unknown.
     */
    private Classification classifyBinding(int bindingKind) {
        switch (bindingKind) {
            case IXBinding.VARIABLE: // variable binding
                return VARIABLE;
            case IXBinding.METHOD: // method binding
                return METHOD;
            case IXBinding.TYPE: // type binding
                return TYPE;
            default:
                return UNKNOWN;
        }
    }
    /**
     * isEqual calls this only for non-binding values with a known kind, so node is always an AST
     * node here. A name maps to the declaration binding of what it refers to, so every reference
     * to one field, method or type meets the same binding. A declaration resolves its own binding,
     * and a name with a null binding or another binding kind gives null.
     */
    private IXBinding toComparableObject(Object node, IXBinding nameBinding) {
        switch (((IXASTNode)node).getNodeType()) {
        case IXASTNode.SIMPLE_NAME: // names
        case IXASTNode.QUALIFIED_NAME:{
            if (!(XASTNodeUtil.isNullBinding(nameBinding))) {
                switch (nameBinding.getKind()) {
                    case IXBinding.VARIABLE: {
                        IXVariableBinding xvb = (IXVariableBinding)nameBinding;
                        return xvb.getVariableDeclarationBinding();
                    }
                    case IXBinding.METHOD: {
                        IXMethodBinding xmb = (IXMethodBinding)nameBinding;
                        return xmb.getMethodDeclarationBinding();
                    }
                    case IXBinding.TYPE: {
                        IXTypeBinding xtb = (IXTypeBinding)nameBinding;
                        return xtb.getTypeDeclarationBinding();
                    }
                }
            }
            break;}
        case IXASTNode.PRIMITIVE_TYPE: {
            IXPrimitiveType ptype = (IXPrimitiveType)node;
            return ptype.resolveBinding();
        }
        
        case IXASTNode.ANONYMOUS_CLASS_DECLARATION: {
            IXAnonymousClassDeclaration anony_decl = (IXAnonymousClassDeclaration)node;
            return anony_decl.resolveBinding();
        }
        case IXASTNode.TYPE_DECLARATION: {
            IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
            return tdecl.resolveBinding();
        }
        case IXASTNode.METHOD_DECLARATION: {
            IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
            return mdecl.resolveBinding();
        }
        case IXASTNode.SINGLE_VARIABLE_DECLARATION: {
            IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)node;
            return param.resolveBinding();
        }
        case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)node;
            return frag.resolveBinding();
        }
        }
        return null;
    }
    
    /**
     * Shared, binding-free classifications for nodes whose kind is fixed by node type; isEqual
     * compares them by classifier, not by identity.
     */
    public static final Classification VARIABLE = new Classification(EBindingClasifier.variable, null);
    public static final Classification METHOD = new Classification(EBindingClasifier.method, null);
    public static final Classification TYPE = new Classification(EBindingClasifier.type, null);
    public static final Classification UNKNOWN = new Classification(EBindingClasifier.unknown, null);
}
