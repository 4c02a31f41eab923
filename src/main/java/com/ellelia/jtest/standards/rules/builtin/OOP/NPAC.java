/*
 * Reports constructors of abstract classes. When the public flag is on, each public constructor
 * gets message 1; when the package-private flag is on, each package-private constructor gets
 * message 2; both messages take the class name. build reads the two flags into the rule's own
 * fields and the checker reads those fields at check time, so build must run before any check;
 * until then both are false and nothing is reported. The checker stores its errors on the node
 * under ERRORS, and the error display returns that list.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports public and, optionally, package private constructors
 * of abstract classes.
 */
public class NPAC extends AbstractParameterizedRule
{

    public NPAC( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    protected void build( Node head_node )
    {
        head_node.setNodeChecker( new AbstractConstructorChecker() );
        head_node.setErrorDisplay( new AbstractConstructorError() );
        // Both fields start false; these reads are what turn the two checks on.
        _bCheckPP = getBooleanStoreValue( NPAC.CHECK_PP );
        _bCheckPublic = getBooleanStoreValue( NPAC.CHECK_PUBLIC );

    }

    protected int[] getHeadNodeTypes()
    {
        // type declarations
        return new int[]
        {
            IXASTNode.TYPE_DECLARATION
        };
    }

    private static final class AbstractConstructorError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node )
        {
            // Returns the list that check stored; check sets this attribute only when it returns
            // TRUE.
            return toJtestErrorArray( (List)node.getAttribute( "ERRORS" ) );
        }
    }

    private final class AbstractConstructorChecker implements IJavaNodeChecker
    {

        public CheckType.CType check( Node node, IXASTNode javanode )
        {
            IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
            List<JtestError> errors = new ArrayList<JtestError>();

            // skip interfaces
            if( tdecl.isInterface() )
            {
                return ICheckerType.FALSE;
            }
            // skip non-abstract classes
            int mods = tdecl.getModifiers();
            if( !XModifierUtil.isAbstract( mods ) )
            {
                return ICheckerType.FALSE;
            }
            // skip nested types that are not static, or neither public nor package private
            if( tdecl.isLocalTypeDeclaration() || tdecl.isMemberTypeDeclaration() )
            {
                // Top-level classes skip these filters; a local or member type is checked only if
                // it is static and either public or package-private.
                if( !XModifierUtil.isStatic( mods ) )
                {
                    return ICheckerType.FALSE;
                }
                if( !( XModifierUtil.isPublic( mods ) || XModifierUtil.isPackagePrivate( mods ) ) )
                {
                    return ICheckerType.FALSE;
                }
            }
            // The class's simple name fills both messages.
            String typeName = tdecl.getName().getIdentifier();
            for( IXMethodDeclaration mdecl : tdecl.getMethods() )
            {
                // Only declared constructors are examined, so a class with just the implicit
                // constructor produces no error.
                if( mdecl.isConstructor() )
                {
                    IXSimpleName name = mdecl.getName();
                    int constMods = mdecl.getModifiers();
                    // The else-if gives at most one error per constructor, and protected and
                    // private constructors are never reported. Example: with the defaults, public
                    // Base() yields message 1 and Base(int x) yields nothing.
                    if( _bCheckPublic && XModifierUtil.isPublic( constMods ) )
                    {
                        JtestError err = new JtestError( getPosition( name ), getErrorMessage( 1, typeName ) );
                        errors.add( err );
                    }
                    else if( _bCheckPP && XModifierUtil.isPackagePrivate( constMods ) )
                    {
                        JtestError err = new JtestError( getPosition( name ), getErrorMessage( 2, typeName ) );
                        errors.add( err );
                    }
                }
            }
            // An empty list returns FALSE without setting the attribute.
            if( errors.isEmpty() )
            {
                return ICheckerType.FALSE;
            }
            node.setAttribute( "ERRORS", errors );
            return ICheckerType.TRUE;
        }
    }

    /**
     * Parameter key for checking public constructors
     */
    public static final String CHECK_PUBLIC = "CHECK_PUBLIC";

    /**
     * Parameter key for checking package private constructors
     */
    public static final String CHECK_PP = "CHECK_PP";

    /**
     * Default value for public flag
     */
    public static final boolean CHECK_PUBLIC_DEFAULT = true;

    /**
     * Default value for package private flag
     */
    public static final boolean CHECK_PP_DEFAULT = false;

    /**
     * Both checks stay off until build assigns the stored parameter values.
     */
    private boolean _bCheckPublic = false;
    private boolean _bCheckPP = false;

}
