/*
 * Measures how many source lines the comments attached to a Java syntax node occupy. The lookup
 * gives its single anonymous visitor to the framework. Every node kind the visitor handles, from
 * compilation units and type, method or enum declarations down to blocks, loops, branches and try,
 * catch or finally parts, goes to one helper. That helper asks getCommentList for the node's
 * comment nodes, adds up each one's inclusive line span and stores the sum with setValue. Each
 * handler then returns false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.Iterator;
import java.util.List;

public class CommentLinesLookup
    extends JavaLookup
{
    /**
     * The menu string is handed unchanged to the JavaLookup constructor.
     */
    public CommentLinesLookup(String menu)
    {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        // The same visitor instance is returned on every call; it has no fields of its own, so a
        // result lives only in the value set on the enclosing lookup.
        return _visitor;
    }

    /**
     * Every visit overload below does the same two things: compute the comment line total for the
     * node, then return false.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor()
    {
        // The list is raw, so each element is cast to IXASTNode; an element of another type would
        // throw ClassCastException here.
        private void setComment(IXASTNode node)
        {
            List list = CommentLinesLookup.getCommentList(node);
            int total_lines = 0;
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
                IXASTNode n = (IXASTNode)iter.next();
                int sl = n.getStartLine();
                int el = n.getEndLine();
                total_lines += (el - sl + 1);
            }
            // An empty comment list still sets a value, namely 0.
            CommentLinesLookup.this.setValue(total_lines);
        }

        @Override
        public boolean visit(IXTypeDeclaration node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXCompilationUnit node)
        {
            // For a compilation unit the total covers whatever comments getCommentList returns for
            // that unit, summed the same way as for any smaller node.
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXInitializer node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXBlock node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXIfStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXElseStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXWhileStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXForStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXDoStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchExpression node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXTryStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXCatchClause node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXFinallyBlock node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXSynchronizedStatement node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node)
        {
            setComment(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node)
        {
            // Enum declarations take the same path as the type and annotation type declarations
            // above.
            setComment(node);
            return false;
        }
    };
}
