/*
 * Flags Hibernate query executions on a local query variable that never has setLockMode called on
 * it within the same method. Each method declaration is handed to LockModeError. It first collects
 * execution calls (iterate, list, executeUpdate, scroll, uniqueResult) on Query-typed receivers,
 * keyed by the receiver's variable binding. For each such variable it then searches the same
 * method for a matching setLockMode call. Any variable without one produces an error at the
 * execution call's name; the two passes walk the method's invocations independently and share only
 * the QUERY type name.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Rule definition:
 * </p>
 * <pre>
 * Set the lock mode of a query.
 * </pre>
 * <p>
 * Detects situations where query methods are used without a setLockMode call on a Query object.
 * </p>
 */
public class SLM extends JavaRule {
    
    //---------------------------------------------------------------------------------------
    // Constants

    private static final Set<String> QUERY_METHODS = new HashSet<String>();
    static {
        // These names are compared with the resolved method name, so any overload of them on a
        // Query type counts; calls to other Query methods, such as setParameter, are never
        // tracked.
        QUERY_METHODS.add("iterate");
        QUERY_METHODS.add("list");
        QUERY_METHODS.add("executeUpdate");
        QUERY_METHODS.add("scroll");
        QUERY_METHODS.add("uniqueResult");
    }
    
    /**
     * This is matched against the declaring class's interface hierarchy, so a subinterface of this
     * type also qualifies.
     */
    final static String QUERY = "org.hibernate.Query";

    //---------------------------------------------------------------------------------------    
    // Constructor

    public SLM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    //-----------------------------------------------------------------------------
    // JavaRule methods

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        // No node checker is registered here, so all of the checking for a method declaration
        // happens in LockModeError.getErrors.
        head_node.setErrorDisplay(new LockModeError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // method declarations
        return new int[] { IXASTNode.METHOD_DECLARATION };
    }

    private final class LockModeError implements IJavaErrorDisplay {

        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            // The head node type is METHOD_DECLARATION, so the first node is cast as one.
            IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);
            Map<IXBinding, IXMethodInvocation> queries = getQueries(mdecl);
            Set<Map.Entry<IXBinding, IXMethodInvocation>> entrySet = queries.entrySet();

            List<JtestError> errors = new ArrayList<JtestError>();

            for (Map.Entry<IXBinding, IXMethodInvocation> entry : entrySet) {
                // The cast holds because getQueries only keeps bindings whose kind is VARIABLE.
                IXVariableBinding vbind = (IXVariableBinding) entry.getKey();
                // This gives one report per variable. With q.list() and q.uniqueResult() both
                // present and no q.setLockMode(...) anywhere, one error is raised at whichever
                // call the map kept. A setLockMode on q anywhere in the method, before or after
                // the query, clears the error.
                if (!hasSetLockMode(mdecl, vbind)) {
                    IXMethodInvocation methInv = entry.getValue();
                    IXSimpleName name = methInv.getName();
                    // Message 1 takes the invoked name, for example "list", as its argument.
                    JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
                    errors.add(err);
                }
            }

            return toJtestErrorArray(errors);
        }

        /**
         * Maps each receiver variable to a query call made on it. Because the HashMap is keyed on
         * the binding, several calls on the same variable collapse into one entry.
         */
        private Map<IXBinding, IXMethodInvocation> getQueries(IXMethodDeclaration mdecl) {
            Map<IXBinding, IXMethodInvocation> queryMeths = new HashMap<IXBinding, IXMethodInvocation>();
            // method invocations
            List<IXMethodInvocation> methInvs = mdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            for (IXMethodInvocation methInv : methInvs) {
                IXMethodBinding mbind = methInv.resolveMethodBinding();
                if (isNullBinding(mbind)) {
                    continue;
                }

                IXTypeBinding declClass = mbind.getDeclaringClass();
                // A call passes only when the declaring class's interface hierarchy, as gathered
                // here, includes org.hibernate.Query.
                List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
                if (!declClass.isHierarchyContain(hier, QUERY)) {
                    continue;
                }

                String name = mbind.getName();
                if (!QUERY_METHODS.contains(name)) {
                    continue;
                }

                IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
                // Only a receiver that comes back as a name can be tied to a variable; any other
                // receiver expression, or none, is skipped.
                if (!(expr instanceof IXName)) {
                    continue;
                }

                IXName xname = (IXName) expr;
                IXBinding bind = xname.resolveBinding();
                // only variable bindings
                if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) {
                    continue;
                }
                
                // A later call on the same variable replaces the earlier one, so the error lands
                // on the last call put.
                queryMeths.put(bind, methInv);
            }
            return queryMeths;
        }
        
        /**
         * Rescans every invocation in the method, once per tracked variable, for a setLockMode on
         * a Query type whose receiver resolves to the same binding. Where the call sits in the
         * method is not considered.
         */
        private boolean hasSetLockMode(IXMethodDeclaration mdecl, IXVariableBinding vbind) {
            List<IXMethodInvocation> methInvs = mdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            for (IXMethodInvocation methInv : methInvs) {
                IXMethodBinding mbind = methInv.resolveMethodBinding();
                if (isNullBinding(mbind)) {
                    continue;
                }

                IXTypeBinding declClass = mbind.getDeclaringClass();
                List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
                if (!declClass.isHierarchyContain(hier, QUERY)) {
                    continue;
                }
                
                String name = mbind.getName();
                if (!"setLockMode".equals(name)) {
                    continue;
                }
                
                IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
                if (!(expr instanceof IXName)) {
                    continue;
                }

                IXName xname = (IXName) expr;
                IXBinding bind = xname.resolveBinding();
                if (isNullBinding(bind)) {
                    continue;
                }
                
                // Binding equality is what ties this setLockMode receiver to the variable found by
                // getQueries.
                if (bind.equals(vbind))
                    return true;
            }
            return false;
        }
    }
}
