/*
 * Flags a mutable class that lacks any of three copying aids: a public no-argument clone method
 * (credited only on a final class), a static method whose single parameter and return type are the
 * class itself, and a one-argument constructor taking the class's own type. The rule attaches its
 * checker to type declarations. The checker reads three boolean parameters once when it is
 * created, returns early for types the immutability helper accepts, then runs each enabled test
 * over the declared methods. Each missing aid adds its own error at the type name, and the list is
 * stored on the node under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class MUCOP extends AbstractParameterizedRule
{
    /**
     * Keys of the boolean parameters; the checker constructor passes PUBLIC_CLONE, STATIC_CREATION
     * and COPY_CONSTRUCTOR to getBooleanStoreValue to switch its three tests on or off.
     */
    public static final String PUBLIC_CLONE        = "PUBLIC_CLONE";
    public static final String COPY_CONSTRUCTOR    = "COPY_CONSTRUCTOR";
    public static final String STATIC_CREATION     = "STATIC_CREATION";
    public static final String SELECT_OPTIONS      = "SELECT_OPTIONS";

    public static final boolean PUBLIC_CLONE_DEFAULT     = true;
    public static final boolean STATIC_CREATION_DEFAULT  = true;
    public static final boolean COPY_CONSTRUCTOR_DEFAULT = true;


    /**
     * @param ruleTemplate original rule template
     */
    public MUCOP( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }


    protected void build( Node head_node )
    {
        // The checker reads the parameters in its constructor, so the values in force when build
        // runs are the ones every later check uses.
        head_node.setNodeChecker( new ToStringChecker() );
        head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }


    protected int[] getHeadNodeTypes()
    {
        // type declarations
        return new int[] { IXASTNode.TYPE_DECLARATION };
    }


    /**
     * Holds the three test flags and evaluates one type declaration per call; check returns TRUE
     * only when at least one enabled test finds its aid missing.
     */
    private final class ToStringChecker implements IJavaNodeChecker
    {
        private ToStringChecker()
        {
            _bPublicClone = getBooleanStoreValue( MUCOP.PUBLIC_CLONE );
            _bStaticCreation = getBooleanStoreValue( MUCOP.STATIC_CREATION );
            _bCopyConstructor = getBooleanStoreValue( MUCOP.COPY_CONSTRUCTOR );
        }


        public CheckType.CType check( Node node, IXASTNode javanode )
        {
            IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
            IXTypeBinding typeBind = tdecl.resolveBinding();
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMethodDeclaration[] mdecList = tdecl.getMethods();
            boolean error = false;

            // immutable class need not check
            if( ImmutabilityUtil.isImmutable( typeBind, tdecl.getJavaProject() ) )
            {
                // Immutable types leave here, so none of the three tests runs for them and no
                // error is recorded.
                return ICheckerType.FALSE;
            }

            // error is reset to true before each test and cleared only when a matching member is
            // found; when a test is disabled, the reset value is never read.
            error = true;
            if( _bPublicClone )
            {
                int typeMods = tdecl.getModifiers();

                // Only a final class can pass this test: for a non-final class the loop is
                // skipped, error stays true, and the clone error is reported even if a public
                // clone() exists.
                if( XModifierUtil.isFinal( typeMods ) )
                {
                    for( IXMethodDeclaration mdecl : mdecList )
                    {
                        int mods = mdecl.getModifiers();

                        // Any public method named clone with no parameters counts; its return type
                        // is not examined.
                        if( XModifierUtil.isPublic( mods ) )
                        {
                            List<IXSingleVariableDeclaration> paramList = mdecl.parameters();

                            // OK: has a method: public Object clone();
                            if( paramList.size() == 0 )
                            {
                                String name = mdecl.getName().getIdentifier();
                                if( CLONE_STRING.equals( name ) )
                                {
                                    error = false;
                                }
                            }
                        }
                    }
                }
                if( error )
                {
                    // Message 1 is formatted with a description of the missing aid, and each error
                    // points at the type's name.
                    errors.add( new JtestError( getPosition( tdecl.getName() ), getErrorMessage( 1, "Public clone method" ) ) );
                }
            }

            error = true;
            if( _bStaticCreation )
            {
                for( IXMethodDeclaration mdecl : mdecList )
                {
                    int mods = mdecl.getModifiers();

                    // Any static method qualifies, whatever its visibility, if its single
                    // parameter, its return type and the enclosing type resolve to equal bindings.
                    // Example: in class Point, static Point copy(Point p) clears error, but static
                    // Point of(int x) does not.
                    if( XModifierUtil.isStatic( mods ) )
                    {
                        IXType retType = mdecl.getReturnType2();
                        List<IXSingleVariableDeclaration> paramList = mdecl.parameters();

                        // OK: has a static creation method: public type foo( type v );
                        if( paramList.size() == 1 )
                        {
                            IXSingleVariableDeclaration param = paramList.get( 0 );
                            IXTypeBinding reTypeBind = retType.resolveBinding();
                            IXTypeBinding paramTypeBind = param.getType().resolveBinding();
                            if( paramTypeBind.equals( reTypeBind ) && reTypeBind.equals( typeBind ) )
                            {
                                error = false;
                            }
                        }
                    }
                }
                if( error )
                {
                    errors.add( new JtestError( getPosition( tdecl.getName() ), getErrorMessage( 1, Messages.STATIC_CREATION_METHOD ) ) );
                }
            }

            error = true;
            if( _bCopyConstructor )
            {
                for( IXMethodDeclaration mdecl : mdecList )
                {
                    // Only declared constructors count, so when this test is on, a class that
                    // relies on the implicit default constructor is always reported.
                    if( mdecl.isConstructor() )
                    {
                        List<IXSingleVariableDeclaration> paramList = mdecl.parameters();

                        // OK: has a constructor: public foo( type v );
                        if( paramList.size() == 1 )
                        {
                            IXSingleVariableDeclaration param = paramList.get( 0 );
                            IXTypeBinding paramTypeBind = param.getType().resolveBinding();
                            // The single parameter's type must resolve to the class itself:
                            // Point(Point other) passes and Point(Object other) does not.
                            if( paramTypeBind.equals( typeBind ) )
                            {
                                error = false;
                            }
                        }
                    }
                }
                if( error )
                {
                    errors.add( new JtestError( getPosition( tdecl.getName() ), getErrorMessage( 1, Messages.COPY_CONSTRUCTOR ) ) );
                }
            }

            // The errors are stored under the ERRORS attribute before TRUE is returned; with an
            // empty list, FALSE is returned and the attribute is left unset.
            if( errors.size() > 0 )
            {
                node.setAttribute( "ERRORS", errors );
                return ICheckerType.TRUE;
            }
            else
            {
                return ICheckerType.FALSE;
            }
        }

        private final String CLONE_STRING = "clone".intern(); //$NON-NLS-1$
        /**
         * Flags fixed at construction from the rule's parameters; a false flag turns the matching
         * test off entirely.
         */
        private final boolean _bPublicClone;
        private final boolean _bStaticCreation;
        private final boolean _bCopyConstructor;
    }
}
