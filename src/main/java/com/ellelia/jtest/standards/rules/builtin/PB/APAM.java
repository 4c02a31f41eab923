/*
 * Reports arguments whose static type is an array when the matching declared parameter is not an
 * array. `build` reads the rule settings once: whether only `java.lang.Object` parameters are
 * checked, and a `;`-separated list of regular expressions naming methods to skip. For each method
 * invocation, the checker resolves the called method and drops ignored or parameterless ones. It
 * then pairs the fixed arguments with their parameter types, leaving out any varargs part, and
 * records one error per offending argument on the invocation's node.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * (APAM) Reports array arguments passed to method parameters that are not arrays. Methods
 * matching one of the ignored patterns are skipped.
 */
public class APAM extends AbstractParameterizedRule implements IJtestLogger {

    private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_INVOCATION};

    /**
     * Store key of an int setting; a value equal to `CHECK_TYPES_DEFAULT` (0) restricts checking
     * to `Object` parameters.
     */
    public static final String CHECK_TYPES = "CHECK_TYPES"; // NON-NLS-1

    public static final String CHECK_OBJECT = "CHECK_OBJECT"; // NON-NLS-1

    public static final String CHECK_ALL = "CHECK_ALL"; // NON-NLS-1

    /**
     * Store key of the `SEPARATOR`-delimited list of regular expressions for methods to skip.
     */
    public static final String IGNORED_METHODS = "IGNORED_METHODS"; // NON-NLS-1

    public static final String SEPARATOR = ";"; // NON-NLS-1

    /**
     * Four regular expressions, separated by `SEPARATOR` and matched against method definitions:
     * the `arraycopy` signature shown, and definitions starting with `assert`, `put` or `add` (the
     * last two without whitespace and ending in a parenthesis).
     */
    public static final String IGNORED_METHODS_LIST = "^arraycopy\\(java.lang.Object,int,java.lang.Object,int,int\\)$;^assert;^put[\\S]*\\)$;^add[\\S]*\\)$"; // NON-NLS-1

    public static final int CHECK_TYPES_DEFAULT = 0;

    /**
     * Set in `build`; when true, only parameters declared as `java.lang.Object` are paired with
     * arguments.
     */
    private boolean _checkObject = false;

    /**
     * Stays null until `build` runs, so `isCheckedMethod` depends on `build` having been called
     * first.
     */
    private List<String> _ignoredMethods = null;

    public APAM( final JtestRuleTemplate ruleTemplate ) {
        super(ruleTemplate);
    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build( final Node head_node ) {
        head_node.setNodeChecker(new ArrayParameterChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

        // Any stored value other than zero makes every fixed parameter eligible.
        _checkObject = getIntStoreValue(CHECK_TYPES) == CHECK_TYPES_DEFAULT;
        _ignoredMethods = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_METHODS))
                .getList();
    }

    private final class ArrayParameterChecker implements IJavaNodeChecker, IJtestLogger {

        /* (non-Javadoc)
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
         */
        @Override
        public CheckType.CType check( final Node node, final IXASTNode javanode ) {
            // The cast holds because `HEAD_NODES` limits visited nodes to method invocations.
            IXMethodInvocation xmi = (IXMethodInvocation)javanode;
            String name = xmi.getName().getIdentifier();
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if ( isNullBinding(ixmb) || !isCheckedMethod(ixmb) ) {
                return FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            List<ArgumentMapping> argumentMappings = getArgumentMappings(xmi, ixmb);
            for( Iterator<ArgumentMapping> iter = argumentMappings.iterator(); iter.hasNext(); ) {
                ArgumentMapping am = iter.next();
                // Only an array argument bound to a non-array parameter is reported; an array
                // passed to an array parameter, or any non-array argument, passes.
                if ( am.isArrayArgument() && !am.isArrayParameter() ) {
                    errors.add(new JtestError(getPosition(am.getArgument()), getErrorMessage(1,
                            name)));
                }
            }
            if ( errors.size() > 0 ) {
                // Every offending argument of one call is kept in this single list, each error
                // placed on its own argument.
                node.setAttribute("ERRORS", errors); //NON-NLS-1//NON-NLS-1
                return TRUE;
            }
            return FALSE;
        }

        /**
         * An empty result means nothing to report: either no eligible parameters exist, or
         * argument and parameter counts disagree, which is logged as a warning.
         */
        private List<ArgumentMapping> getArgumentMappings( final IXMethodInvocation xmi, final IXMethodBinding ixmb ) {
            List<ArgumentMapping> mappings = new ArrayList<ArgumentMapping>();
            IXTypeBinding[] ixtbs = getParameterTypes(ixmb);
            List<IXExpression> arguments = getArguments(xmi, ixtbs);
            if ( ixtbs.length != arguments.size() ) {
                warn("For the: " + ixmb.getMethodDefinition(true) + "method, were found: " //NON-NLS-1
                        + arguments.size() + " argument(s), and " //NON-NLS-1
                        + ixtbs.length + " argument type(s)"); //NON-NLS-1
                return mappings;
            }
            for( int i = 0; i < ixtbs.length; i++ ) {
                IXExpression xe = arguments.get(i);
                IXTypeBinding ixtb = ixtbs[i];
                String qn = ixtb.getQualifiedName();
                // With `_checkObject`, a call such as `list.contains(arr)` is paired because
                // `contains` declares an `Object` parameter; other parameter types are left out.
                if ( !_checkObject || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn) ) {
                    mappings.add(new ArgumentMapping(xe, ixtb));
                }
            }
            return mappings;
        }

        /**
         * Returns only as many arguments as fixed parameters. For `format("%s %s", a, b)` against
         * `format(String, Object...)`, the fixed types are `[String]`, so only `"%s %s"` is kept
         * and the varargs arguments are never checked.
         */
        private List<IXExpression> getArguments( final IXMethodInvocation xmi, final IXTypeBinding[] ixtbs ) {
            if ( ixtbs.length == 0 ) {
                return Collections.emptyList();
            }
            List<IXExpression> arguments = xmi.arguments();
            if ( arguments.size() == ixtbs.length ) {
                return arguments;
            }
            // The copy means `subList` views a new list rather than the invocation's own argument
            // list.
            ArrayList<IXExpression> result = new ArrayList<IXExpression>(arguments);
            return result.subList(0, ixtbs.length);
        }

        /**
         * @param ixmb
         * @return the parameter types, without the trailing parameter of a variadic method
         */
        private IXTypeBinding[] getParameterTypes( final IXMethodBinding ixmb ) {
            IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
            if ( !ixmb.isVarargs() ) {
                return ixtbs;
            }
            // A varargs method always declares at least one parameter, so the length here is never
            // negative.
            IXTypeBinding[] result = new IXTypeBinding[ixtbs.length - 1];
            for( int i = 0; i < result.length; i++ ) {
                result[i] = ixtbs[i];
            }
            return result;
        }

        /**
         * @param ixmb
         * @return true if the method has parameters and matches none of the ignored patterns
         */
        private boolean isCheckedMethod( final IXMethodBinding ixmb ) {
            // Methods without parameters have nothing to pair and are skipped before the pattern
            // matching.
            if ( ixmb.getParameterTypes().length == 0 ) {
                return false;
            }
            String md = ixmb.getMethodDefinition(true);
            for( Iterator<String> iter = _ignoredMethods.iterator(); iter.hasNext(); ) {
                String ignored =  iter.next();
                // The first pattern that matches the full method definition excludes the call.
                if ( isValidRegExp(ignored, md, false) ) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Pairs one argument expression with the parameter type it is bound to in the resolved
         * method.
         */
        private class ArgumentMapping {

            private final IXExpression _xe;

            private final IXTypeBinding _ixtb;

            ArgumentMapping( final IXExpression xe, final IXTypeBinding ixtb ) {
                _xe = xe;
                _ixtb = ixtb;
            }

            IXExpression getArgument() {
                return _xe;
            }

            boolean isArrayArgument() {
                // An argument whose type cannot be resolved is treated as not an array.
                IXTypeBinding ixtb = _xe.resolveTypeBinding();
                if ( !isNullBinding(ixtb) && ixtb.isArray() ) {
                    return true;
                }
                return false;
            }

            boolean isArrayParameter() {
                return _ixtb.isArray();
            }
        }

    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

}
