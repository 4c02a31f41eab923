/*
 * Reports, for each method declaration, local variables declared in variable declaration fragments
 * whose binding is named fewer than two times in the method. build attaches a child node that
 * gathers the fragments into the global LOCAL collector and sets LocalVariableError as the
 * display. getErrors then counts simple-name occurrences per non-field variable binding across the
 * whole method body and reports each gathered fragment whose binding lacks a second occurrence. A
 * later write counts the same as a read, so a variable that is only assigned is not reported.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.NodeCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds local variables that are not used
 * @deprecated replaced with AURV
 */
@Deprecated
public final class AUV extends JavaRule
{
    /**
     * Holds the same text as AURV.NEVER_USED.
     */
    public static final String UV_AUV_RULE_NAME = "UC.AUV";
    private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_DECLARATION};
    /**
     * Key of the collector filled under build and looked up in getErrors; both sides must use this
     * same name.
     */
    private static final String LOCAL = "LOCAL";

    /**
     * Constructs unused rule.
     */
    public AUV( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    /**
     * Gets the set of local variables that are referenced more than once
     *
     * @param mdecl the method declaration to check
     * @return set of IXVariableBinding objects representing used local variables
     */
    private Set<IXVariableBinding> getLocalVariableReferences( IXMethodDeclaration mdecl )
    {
        Collection<IXASTNode> nodes = getNodes( new int[]{IXASTNode.SIMPLE_NAME}, null, mdecl );

        // Holds bindings seen at least twice; this is the result.
        Set<IXVariableBinding> usage = new HashSet<>();
        // Holds every binding seen at least once, so the next sighting can be recognized as a
        // repeat.
        Set<IXVariableBinding> total = new HashSet<>();

        binding_loop:
        for( final IXASTNode node : nodes )
        {
            IXSimpleName sn = (IXSimpleName) node;
            IXBinding b = sn.resolveBinding();

            // Unresolved names, bindings of other kinds such as methods or types, and fields are
            // skipped, so only non-field variables are counted.
            if( isNullBinding( b ) )
            {
                continue binding_loop;
            }

            int kind = b.getKind();
            if( kind != IXBinding.VARIABLE )
            {
                continue binding_loop;
            }

            IXVariableBinding vb = (IXVariableBinding) b;
            if( vb.isField() )
            {
                continue binding_loop;
            }

            // The second and later occurrences add the binding. The first only goes into total.
            if( total.contains( vb ) )
            {
                usage.add( vb );
            }
            total.add( vb );
        }

        // A binding named at three places is added on its second sighting and stays, while one
        // named at a single place never enters this set.
        return usage;
    }

    @Override
    protected void build( Node headNode )
    {
        // Only VARIABLE_DECLARATION_FRAGMENT nodes are collected, and getErrors casts each of them
        // to IXVariableDeclarationFragment.
        Node local = new Node<>( IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, headNode.getFilePath() );
        // Global scope lets Node.findCollector(LOCAL) in getErrors reach the collected fragments.
        local.setCollector( LOCAL, ICollectorScope.GLOBAL_SCOPE );
        headNode.setErrorDisplay( new LocalVariableError() );
        // The collecting node runs below each method head, so the fragments gathered belong to the
        // method being checked.
        headNode.next( local );
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    private final class LocalVariableError implements IJavaErrorDisplay
    {
        @SuppressWarnings("unchecked")
        @Override
        public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
                throws Exception
        {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
            // Counting spans the whole method, so a name in a nested lambda or inner class also
            // counts as an occurrence.
            Set<IXVariableBinding> usage = getLocalVariableReferences( mdecl );
            if( usage == null )
            {
                usage = new HashSet<>();
            }

            List<JtestError> errors = new ArrayList<>();
            NodeCollector<IXASTNode, IXCompilationUnit> collector = Node.findCollector( LOCAL );

            List<IXASTNode> vars = collector.getFilteredCollector();
            for( IXASTNode var : vars )
            {
                IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) var;
                IXSimpleName name = frag.getName();
                IXVariableBinding vb = frag.resolveBinding();
                // Fragments that declare fields or have no resolved binding are never reported.
                if( isNullBinding( vb ) || vb.isField() )
                {
                    continue;
                }

                // One error per declaration that has no second occurrence in the method.
                if( !usage.contains( vb ) )
                {
                    // The message uses template index 1, filled with the variable's identifier,
                    // and the position is that of the declared name.
                    JtestError errItem =
                        new JtestError( getPosition( name ), getErrorMessage( 1, name.getIdentifier() ) );
                    errors.add( errItem );
                }
            }

            return toJtestErrorArray( errors );
        }
    }
}
