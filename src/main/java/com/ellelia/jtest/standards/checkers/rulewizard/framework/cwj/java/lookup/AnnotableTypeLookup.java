/*
 * Gathers the name-qualified type nodes found beneath a scope node and stores that list as the
 * lookup's value. Every visitor overload routes through setNameQualifiedTypes, which calls the
 * outer getNameQualifiedTypes and passes the result to setValue. Because the visitor is an inner
 * class calling the outer method, a subclass that overrides getNameQualifiedTypes changes the
 * result for every scope kind at once. Record declarations, lambdas and other node kinds without
 * an overload here are not handled by this visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the name-qualified types found under a compilation unit, a type or method declaration,
 * an anonymous class, or a block or statement scope.
 */
public class AnnotableTypeLookup extends JavaLookup {

    /**
     * The menu string is passed unchanged to JavaLookup, and this class keeps no copy of it.
     */
    public AnnotableTypeLookup(String menu) {
        super(menu);
    }

    /**
     * Returns the same visitor object on every call, so one instance serves every node this lookup
     * object handles.
     */
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    /**
     * The visitor is created as each lookup object is constructed. As an anonymous inner class it
     * is bound to that object and reaches that object's getNameQualifiedTypes.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // A null node still stores an empty list, so a value is set on every call.
        private void setNameQualifiedTypes(IXASTNode xNode) {
            // This is the default for a null node. A fresh list is made on each call, so no two
            // null visits store the same list object.
            List<IXNameQualifiedType> list = new ArrayList<IXNameQualifiedType>();
            if (xNode != null) {
                // When a node is present, the empty list is replaced by whatever
                // getNameQualifiedTypes returns.
                list = getNameQualifiedTypes(xNode);
            }
            // Reached on both paths. For example, a block holding only int locals stores whatever
            // the search returned for it, and a null node stores the empty list built above.
            setValue(list);
        }
        
        // Every override below delegates in the same way. Supporting another scope only needs one
        // more overload.
        @Override
        public boolean visit(IXCompilationUnit node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXTypeDeclaration node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXBlock node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXIfStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXForStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXWhileStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXDoStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXTryStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXCatchClause node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        // Else and finally parts have node kinds of their own, so they are listed apart from the
        // if and try statements that hold them. Visiting one of these searches only that part.
        @Override
        public boolean visit(IXElseStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXSynchronizedStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXFinallyBlock node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node) {
            setNameQualifiedTypes(node);
            return false;
        }

        @Override
        public boolean visit(IXEnhancedForStatement node) {
            setNameQualifiedTypes(node);
            return false;
        }
    };

    /**
     * Protected so that subclasses can change what is collected. It searches beneath xNode for the
     * single node type listed in the array.
     */
    protected List<IXNameQualifiedType> getNameQualifiedTypes(IXASTNode xNode) {
        // The result can be taken as IXNameQualifiedType elements because NAME_QUALIFIED_TYPE is
        // the only type code requested. A subclass that adds codes would mix other node kinds into
        // the list.
        return xNode.findSubNodes(new int[] { IXASTNode.NAME_QUALIFIED_TYPE });
    }

}
