/*
 * Reports direct use of a collection after it has been wrapped by a Collections.synchronized*
 * call, checking one type declaration at a time. The checker collects every method invocation in
 * the type. It maps each variable passed by plain name to a single-parameter
 * Collections.synchronized* method to the call that wrapped it. It then reports each invocation
 * whose receiver is a name resolving to one of those variables and that the visibility check
 * places after the wrapping call. All errors for the type are stored together under the "ERRORS"
 * attribute, and a multi-error display is attached in build.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rule UACS.
 */
public class UACS extends JavaRule {

    private final class CollectionsSynchronizedChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node node, final IXASTNode javaNode) {
            // Collect all the method invocations in the type declaration
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
            // A single list of invocations feeds both passes, wrapper collection and access
            // search.
            List methodInvocations = typeDeclaration.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
            
            // Collect all the wrapped collections (will be mapped to the invocation that created the wrapper)
            Map<IXVariableBinding, IXMethodInvocation> wrapped = getWrappedCollections(methodInvocations);
            // Without any wrapped variable no access can be an error.
            if (wrapped.size() == 0) {
                return FALSE;
            }
            
            List<JtestError> errors = getErroneousAccesses(methodInvocations, wrapped);
            // Errors are stored only when at least one is found; otherwise the node is left
            // unmarked.
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return TRUE;
            }
            return FALSE;
        }
        
        /**
         * Returns one error per invocation whose receiver names a wrapped variable and passes
         * isVisible, in the order of the invocation list.
         */
        private List<JtestError> getErroneousAccesses(List methodInvocations, Map<IXVariableBinding, IXMethodInvocation> wrapped) {
            List<JtestError> errors = new ArrayList<JtestError>();
            Set<IXVariableBinding> wrappedVariables = wrapped.keySet();
            
            Iterator iter = methodInvocations.iterator();
            while(iter.hasNext()) {
                IXMethodInvocation methodInvocation = (IXMethodInvocation)iter.next();
                // Unqualified calls have no receiver expression; a null value fails the instanceof
                // test below and is skipped.
                IXExpression expression = methodInvocation.getExpression();

                // bypass if provider is not a name
                if (!(expression instanceof IXName)) {
                    continue;
                }

                IXName name = (IXName) expression;
                IXVariableBinding variableBinding = getNameVariableBinding(name);
                // Both sides use declaration bindings, so different references to the same
                // variable compare equal.
                if (!isNullBinding(variableBinding) && wrappedVariables.contains(variableBinding)) {
                    // we have found a method access to a wrapped collection
                    IXMethodInvocation wrappingInvocation = wrapped.get(variableBinding);
                    if (!isVisible(wrappingInvocation, methodInvocation)) {
                        continue;
                    }

                    // The error text is the receiver name as written, e.g. "list" for list.add(x).
                    String nameText = name.toString();
                    errors.add(new JtestError(getPosition(name), getErrorMessage(1/*parameterizedMessage*/,nameText)));

                }
            }
            return errors;
        }

        /**
         * Maps a name to the binding of the variable's declaration, or null when the name resolves
         * to anything other than a variable, such as the type name in
         * Collections.synchronizedList(...).
         */
        private IXVariableBinding getNameVariableBinding(IXName name) {
            IXBinding binding = name.resolveBinding();
            if (isNullBinding(binding) || binding.getKind() != IXBinding.VARIABLE) {
                return null;
            }
            IXVariableBinding variableBinding = (IXVariableBinding)binding;
            variableBinding = variableBinding.getVariableDeclarationBinding();
            return variableBinding;
        }

        /**
         * Builds the variable-to-wrapper map; arguments that are not simple names, e.g. new
         * ArrayList(), are ignored.
         */
        private Map<IXVariableBinding, IXMethodInvocation> getWrappedCollections(List<IXMethodInvocation> methodInvocations) {
            Map<IXVariableBinding, IXMethodInvocation> wrapped = new HashMap<IXVariableBinding, IXMethodInvocation>();
            for (IXMethodInvocation methodInvocation : methodInvocations) {
                if (!isCollectionsSynchronizedMethod(methodInvocation)) {
                    continue;
                }

                // Index 0 relies on the one-parameter check in isCollectionsSynchronizedMethod.
                IXExpression expression = methodInvocation.arguments().get(0);
                // bypass if provider is not a name
                if (!(expression instanceof IXName)) {
                    continue;
                }
                IXName name = (IXName) expression;
                IXVariableBinding variableBinding = getNameVariableBinding(name);
                if (!isNullBinding(variableBinding)) {
                    // A later wrapping of the same variable overwrites the earlier entry.
                    wrapped.put(variableBinding, methodInvocation);
                }
            }
            return wrapped;
        }

        /**
         * Matches any method of java.util.Collections whose name begins with "synchronized" and
         * has one parameter, e.g. synchronizedList or synchronizedMap.
         */
        private boolean isCollectionsSynchronizedMethod(IXMethodInvocation methodInvocation) {
            IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
            if (!isNullBinding(methodBinding)) {
                IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
                if (JAVA_UTIL_COLLECTIONS.equals(typeBinding.getQualifiedName2()) &&
                        methodBinding.getName().startsWith(SYNCHRONIZED) &&
                        methodBinding.getParameterTypes().length == 1) {
                    return true;
                }
            }
            return false;
        }
        
       
        /**
         * Checks if the target node is visible(after) the source node. This will only verify visibility upto method boundaries
         * CAVEAT: Rule does not handle visibility checking in other cases - Anonymous classes, methods are the main cases
         * @param source the node that creates the wrapper
         * @param target the node that accesses the wrapped collection
         * @return false if either position is unknown or the target precedes the source in the same method or initializer
         */
        private boolean isVisible(IXASTNode source, IXASTNode target) {
            int sourceStart = source.getStartPosition();
            int targetStart = target.getStartPosition();
            // A node without a known position is treated as not visible, so no error is raised for
            // it.
            if (sourceStart == -1 || targetStart == -1) {
                return false;
            }
            IXMethodDeclaration sourceMethod = source.getEnclosingMethod();
            IXMethodDeclaration targetMethod = target.getEnclosingMethod();
            // When neither node is in a method, positions are compared only when both lie in the
            // same initializer.
            if (sourceMethod == null && targetMethod == null) {
               IXInitializer sourceInitializer = source.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
               IXInitializer targetInitializer = target.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
               if (sourceInitializer != null && targetInitializer != null) {
                  if (sourceInitializer.equals(targetInitializer)) {
                     if (sourceStart > targetStart) {
                         return false;
                     }
                  }
               }
            } else if (sourceMethod != null && targetMethod != null) {
               // Within one method a wrapper that starts after the access hides it: a wrapper at
               // 120 and an access at 80 return false.
               if (sourceMethod.equals(targetMethod)) {
                  if (sourceStart > targetStart) {
                      return false;
                  }
               }
            }
            // Every other combination counts as visible, including accesses in other methods or in
            // an initializer paired with a method.
            return true;
        }
    }

    /**
     * Head node: the type declaration.
     */
    private static final int[] HEAD_NODES = new int[]{
        IXASTNode.TYPE_DECLARATION };
    
    /**
     * Compared with the declaring class's getQualifiedName2() value.
     */
    private static final String JAVA_UTIL_COLLECTIONS =
        "java.util.Collections".intern();
    /**
     * Name prefix shared by the wrapping factory methods.
     */
    private static final String SYNCHRONIZED = "synchronized";

    /**
     * Constructor.
     * 
     * @param ruleTemplate the rule template
     */
    public UACS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode) {
        // A multi-error display is used because one type declaration can yield several errors.
        headNode.setNodeChecker(new CollectionsSynchronizedChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    /*
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
