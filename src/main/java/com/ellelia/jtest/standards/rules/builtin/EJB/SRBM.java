/*
 * Flags methods of remote interfaces whose return type or any parameter type is neither primitive
 * nor has java.io.Serializable in its type hierarchy. The framework hands each type declaration to
 * RemoteSerializableChecker. The checker goes on only for interfaces that have a resolved binding,
 * carry the javax.ejb.Remote annotation and are not JDK 1.4-or-earlier source. checkSerializable
 * runs once per declared method and adds at most one error per method to a shared list. A
 * non-empty list is stored under "ERRORS" on the node, where the default error display picks it
 * up.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Service remote business methods should use primitive or Serializable types.
 */
public class SRBM extends JavaRule
{
    // type declaration nodes
    private static final int [] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };
    
    public SRBM( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }

    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> head_node )
    {
        head_node.setNodeChecker( new RemoteSerializableChecker() );
        head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }

    @Override
    protected int [] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    private final class RemoteSerializableChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode ) throws Exception
        {
            IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            IXTypeBinding ixtb = xtd.resolveBinding();
            // All four conditions must hold. Annotations do not exist in JDK 1.4 or earlier
            // source, so such source is skipped before the annotation lookup.
            if(!isNullBinding( ixtb ) && ixtb.isInterface() && !StandardsUtil.isJdk14OrPrevious( javanode ) && RulesUtil.hasAnnotation( ixtb, "javax.ejb.Remote" )) {
                List<JtestError> errors = new ArrayList<JtestError>();
                IXMethodDeclaration [] xmds = xtd.getMethods();
                for(int i =0; i< xmds.length; i++) {
                    IXMethodDeclaration xmd = xmds[i];
                    checkSerializable(xmd, errors);
                }
                // TRUE is returned only with a populated "ERRORS" attribute, so the display never
                // sees an empty list.
                if(errors.size() > 0) {
                    node.setAttribute("ERRORS", errors);
                    return TRUE;
                }
            }
            return FALSE;
        }

        /**
         * Check method if return type and parameter type serializable
         */
        private void checkSerializable( IXMethodDeclaration xmd, List<JtestError> errors )
        {
            IXMethodBinding ixmb = xmd.resolveBinding();
            // A method whose binding cannot be resolved produces no error rather than a guess.
            if(isNullBinding(ixmb)){
                return;
            }
            // errNum records which part failed: 1 for the return type, 2 for the parameters. For
            // example, a method returning Object and taking a Thread ends with 3, which goes to
            // getErrorMessage together with the method name.
            int errNum = 0;
            IXTypeBinding ixtbReturn = ixmb.getReturnType();
            // A return type with no resolved binding is not counted against the method.
            if(!isNullBinding(ixtbReturn)) {
                if(!isSerializable(ixtbReturn)){
                    errNum++;
                }
            }
            IXTypeBinding [] ixtbParameters = ixmb.getParameterTypes();
            for(int i = 0 ; i< ixtbParameters.length; i++) {
                IXTypeBinding ixtbParameter = ixtbParameters[i];
                if(!isSerializable(ixtbParameter)) {
                    // One failing parameter is enough, so the loop stops here. Without the break,
                    // errNum would grow past 3 for each extra bad parameter.
                    errNum += 2;
                    break;
                }
            }
            if(errNum > 0) {
                IXSimpleName xsn = xmd.getName();
                String name = xsn.getIdentifier();
                errors.add( new JtestError( getPosition( xsn ), getErrorMessage( errNum, name ) ) );
            }
        }

        /**
         * Primitives pass at once. Any other type passes only if java.io.Serializable appears
         * somewhere in the hierarchy list built with ALL_TYPES and both flags set to true.
         */
        private boolean isSerializable( IXTypeBinding ixtb )
        {
            if(ixtb.isPrimitive()) {
                return true;
            }
            List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList( IXTypeBinding.ALL_TYPES, true, true);
            if(ixtb.isHierarchyContain( hierarchy, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE )) {
                return true;
            }
            return false;
        }

    } 

}
