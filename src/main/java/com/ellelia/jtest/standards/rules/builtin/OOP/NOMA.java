/*
 * Checks the declared methods of each abstract type and records one error, placed at the method
 * name, for every method that qualifies. A method qualifies when it is not a constructor and not
 * private, its visibility is enabled by one of three boolean parameters, it is neither abstract
 * nor final, its body exists and holds zero statements, and its binding resolves to a method that
 * overrides nothing. The checker reads the parameters once in its constructor. check then stores
 * the errors on the node under ERRORS and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule for NOMA check
 * Reports empty, non-abstract, non-final methods of abstract classes
 * that do not override another method.
 *
 */
public class NOMA extends AbstractParameterizedRule
{
    // type declarations
    private static final int[] HEAD_NODES =
    {
        IXASTNode.TYPE_DECLARATION
    };

    protected void build( Node head_node )
    {
        // Creating the checker here reads the three visibility flags at build time.
        head_node.setNodeChecker( new AbstractChecker() );
        head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }

    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    public NOMA( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    private final class AbstractChecker implements IJavaNodeChecker
    {
        private AbstractChecker()
        {
            _bCheckProtectedObj = getBooleanStoreValue( NOMA.CHECK_PROTECTED );
            _bCheckPublicObj = getBooleanStoreValue( NOMA.CHECK_PUBLIC );
            _bCheckPackageObj = getBooleanStoreValue( NOMA.CHECK_PACKAGE );
    }

        public CheckType.CType check( Node node, IXASTNode javanode )
        {
            IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            // Non-abstract types return FALSE before any method is examined.
            if( !XModifierUtil.isAbstract( xtd.getModifiers() ) )
            {
                return FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMethodDeclaration[] xmds = xtd.getMethods();
            // Each qualifying method gets its own error, so one type can produce several.
            for( int i = 0; i < xmds.length; i++ )
            {
                IXMethodDeclaration xmd = xmds[i];
                if( isCheckedMethod( xmd ) )
                {
                    IXSimpleName xsn = xmd.getName();
                    errors.add( new JtestError( getPosition( xsn ), getErrorMessage( 1, xsn.getIdentifier() ) ) );
                }
            }
            if( errors.size() > 0 )
            {
                node.setAttribute( "ERRORS", errors );
                return TRUE;
            }
            else
            {
                return FALSE;
            }
        }

        /**
         * @param xmd method declaration
         * @return true if method is checked
         */
        private boolean isCheckedMethod( IXMethodDeclaration xmd )
        {
            // Constructors are never reported, even when their bodies are empty.
            if( xmd.isConstructor() )
            {
                return false;
            }
            int mods = xmd.getModifiers();
            // Each visibility has its own flag. With the defaults only public methods pass, so an
            // empty protected or package-private method is skipped.
            if( XModifierUtil.isPublic( mods ) && !_bCheckPublicObj )
            {
              return false;
            }
            if( XModifierUtil.isProtected( mods ) && !_bCheckProtectedObj )
            {
              return false;
            }
            if( XModifierUtil.isPackagePrivate( mods ) && !_bCheckPackageObj )
            {
              return false;
            }
            // Private methods are always excluded, whatever the flags say.
            if( XModifierUtil.isPrivate( mods ) )
            {
                return false;
            }
            IXBlock xb = xmd.getBody();
            // The null test leaves out methods without a body; only a body with no statements
            // qualifies. Example: public void onStart() {} in an abstract class passes here, while
            // public void onStart() { log(); } does not.
            if( !XModifierUtil.isAbstract( mods ) &&
                !XModifierUtil.isFinal( mods ) &&
                xb != null && xb.statements().size() <= 0 )
            {
                // An empty method that overrides another method is not reported.
                if( isOverridingMethod( xmd ) )
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * @param xmd method declaration
         * @return false only if the method resolves and overrides nothing
         */
        private boolean isOverridingMethod( IXMethodDeclaration xmd )
        {
            // A binding that cannot be resolved is treated as overriding, so such a method is not
            // reported.
            IXMethodBinding methodBinding = xmd.resolveBinding();
            if( !isNullBinding( methodBinding ) )
            {
                IXMethodBinding overridden = methodBinding.getOverriddenMethodBinding( true, true );
                if( isNullBinding( overridden ) )
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Visibility flags, fixed when the checker is constructed; a false flag skips every method
         * with that visibility.
         */
        private final boolean _bCheckPublicObj;
        private final boolean _bCheckProtectedObj;
        private final boolean _bCheckPackageObj;
    }

    /**
     * Parameter key for checking public methods
     */
    public static final String CHECK_PUBLIC = "CHECK_PUBLIC";

    /**
     * Parameter key for checking protected methods
     */
    public static final String CHECK_PROTECTED = "CHECK_PROTECTED";

    /**
     * Parameter key for checking package private methods
     */
    public static final String CHECK_PACKAGE = "CHECK_PACKAGE";

    /**
     * Default value for public flag
     */
    public static final boolean CHECK_PUBLIC_DEFAULT = true;

    /**
     * Default value for protected flag
     */
    public static final boolean CHECK_PROTECTED_DEFAULT = false;

    /**
     * Default value for package private flag
     */
    public static final boolean CHECK_PACKAGE_DEFAULT = false;
}
