package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Checks for local variables that are assigned but never read.
 * @deprecated by AURV 
 */
@Deprecated
public final class AVNR extends SelfBuildJavaRule
{ 
    private static final int[] SIMPLE_NAMES_ONLY = new int[] { IXASTNode.SIMPLE_NAME };

    /**
     * Constructs the rule.
     */
    public AVNR( JtestRuleTemplate ruleTemplate )
    {
        // The head node type METHOD_DECLARATION is cast to IXMethodDeclaration in getErrors.
        super( ruleTemplate, IXASTNode.METHOD_DECLARATION );
    }

    @Override
    public void build( Node headNode )
    {
        // The rule itself is the error display. No child nodes are built.
        headNode.setErrorDisplay( this );
    }

    @Override
    public CheckType.CType check( Node node, IXASTNode javaNode )
    {
        return null;
    }

    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node )
            throws Exception
    {
        List<JtestError> errors = new ArrayList<>();

        IXMethodDeclaration method = (IXMethodDeclaration) node.getCurrentJavaNode();
        // Each value is a list of assignment names. Errors go on the assignments only, never the
        // declaration. A variable that is declared but never reassigned has an empty list and gets
        // no error.
        for( Object o : getUnusedLocalVariableDeclarations( method ).toArray() )
        {
            Iterator iter = ((List) o).iterator();
            while( iter.hasNext() )
            {
                IXSimpleName name = (IXSimpleName) iter.next();
                errors.add( new JtestError( getPosition( name ), getErrorMessage( 1, name.getIdentifier() ) ) );
            }
        }
        return toJtestErrorArray( errors );
    }

    private Collection getUnusedLocalVariableDeclarations( IXMethodDeclaration method )
    {
        /*
         * A map to track which variables are being used and which aren't. The
         * keys, IXVariableBinding objects, represent each local variable
         * declared in the method. The values, a List containing
         * IXSimpleName objects, represent assignments in the source.
         *
         * When the key/value pair is added, the list is initialized to have 0
         * elements.
         *
         * When the element is assigned within the code, the simple name
         * subelement is added to the list.
         *
         * When the variable is read, the key is deleted from the map as it is
         * now assumed to be used.
         */
        Map variables = new HashMap();

        // Without a method binding the declaring class is unknown, so nothing is reported.
        if( method.resolveBinding() == null )
        {
            return variables.values();
        }

        // this is the class where the method declaration calling us appears
        IXTypeBinding currentClass = method.resolveBinding().getDeclaringClass();

        Collection<IXASTNode> nodes = getNodes( SIMPLE_NAMES_ONLY, null, method );
        for( final IXASTNode node : nodes ) {
            IXSimpleName name = (IXSimpleName) node;
            IXBinding binding = name.resolveBinding();

            if( !isNullBinding( binding ) && (binding.getKind() == IXBinding.VARIABLE) ) {
                IXVariableBinding variable = (IXVariableBinding) binding;

                // not interested in fields
                if( variable.isField() ) {
                    continue;
                }

                // Only declarations whose enclosing type binding equals the method's declaring
                // class get an entry. Variables declared in nested or anonymous types inside the
                // method are therefore never tracked.
                if( name.isDeclaration() ) {
                    // create a new entry for the table
                    // check to see that the variable is declared in our class
                    IXAbstractTypeDeclaration declaringType = name.getEnclosingType2();
                    if( declaringType != null ) {
                        if( declaringType.resolveBinding().equals( currentClass ) ) {
                            // put it in the list
                            variables.put( variable, new ArrayList() );
                        }
                    }
                } else {
                    // A null result here means the variable is not tracked, or has already been
                    // read. In both cases the name is ignored.
                    Object assignments = variables.get( variable );
                    if( assignments != null ) {
                        if( XDomUtil.isVariableReadAccess( name ) ) {
                            // A read removes the whole entry, so assignments made before the read
                            // are never reported either.
                            variables.remove( variable );
                        } else {
                            if( XDomUtil.isAssignmentLHS( name ) ) {
                                IXASTNode parent = name.getParent();
                                // The walk goes all the way to the root. An ARRAY_ACCESS ancestor
                                // at any depth keeps the assignment from being recorded.
                                while( parent != null ) {
                                    // if it is an array access, mark it as used
                                    if( parent.getNodeType() == IXASTNode.ARRAY_ACCESS ) {
                                        break;
                                    }
                                    parent = parent.getParent();
                                }
                                if( parent == null ) {
                                    // this means we did not find any array access nodes
                                    ((List) assignments).add( name );
                                }
                            }
                        }
                    }
                }
            }
        }

        return variables.values();
    }

}
