/*
 * Reports each no-argument iterator() call made on a variable that holds a PriorityQueue or
 * PriorityBlockingQueue inside a type declaration. The checker first gathers the queue-typed
 * variables. It also gathers Iterable-typed fragments that are only ever given null or a
 * queue-typed value. It then collects the declaration's iterator() invocations and flags those
 * whose receiver resolves to one of the gathered bindings. Each finding is placed at the invoked
 * method name, and the list is stored under the ERRORS attribute for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AIPQ - Avoid iteration over a priority queue.
 */
public class AIPQ extends JavaRule {
	
	/**
	 * The rule is entered at type declaration nodes, and every search below runs findNodes on that
	 * declaration node.
	 */
	private static final int [] HEAD_NODES = new int[] {IXASTNode.TYPE_DECLARATION};

	public AIPQ(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(final Node nodeHead) {
		nodeHead.setNodeChecker(new PriorityQueueChecker());
		nodeHead.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
    
    private final class PriorityQueueChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode)
        {
            IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
            List<IXVariableBinding> ixvbs = getPriorityQueues(xtd);
            // With no queue or aliasing Iterable variable, no iterator() call can be reported, so
            // the invocation scan is skipped.
            if (ixvbs.size() == 0) {
                return FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            List<IXMethodInvocation> xmis = getIterators(xtd);
            Iterator<IXMethodInvocation> iter = xmis.iterator();
            while (iter.hasNext()) {
                IXMethodInvocation xmi = iter.next();
                IXExpression xe = xmi.getExpression();
                // An unqualified iterator() call has no expression, so it can't be tied to a
                // variable and is passed over.
                if (xe != null) {
                    IXVariableBinding ixvb = RulesUtil.getVariableBinding(xe);
                    // contains relies on the bindings' equals; the list holds the declaration
                    // bindings produced by getPriorityQueues.
                    if (!isNullBinding(ixvb) && ixvbs.contains(ixvb)) {
                        String name = ixvb.getName();
                        errors.add(new JtestError(getPosition(xmi.getName()),
                                getErrorMessage(1, name)));
                    }
                }
            }
            if (errors.size() > 0) {
                // Only reached with at least one error, so the attribute is never set to an empty
                // list.
                node.setAttribute("ERRORS", errors); //$NON-NLS-1$
                return TRUE;
            }
            return FALSE;
        }
        
        /**
         * Filters the list returned by findNodes in place, removing through the iterator every
         * invocation that isIterator rejects, and returns that same list.
         */
        private List<IXMethodInvocation> getIterators(final IXTypeDeclaration xtd)
        {
            List<IXMethodInvocation> xmis = xtd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
            Iterator<IXMethodInvocation> iter = xmis.iterator();
            while (iter.hasNext()) {
                IXMethodInvocation xmi = iter.next();                
                if (!isIterator(xmi)) {
                	iter.remove();
                }
            }
            return xmis;
        }
        
        /**
         * Builds the list of variables whose iterator() calls are reported. Queue-typed
         * declarations, parameters included, are added directly. Iterable-typed fragments whose
         * initializer is absent, null or queue-typed become candidates. Example: Iterable<Integer>
         * it = pq; stays a candidate, but one it = list; anywhere in the declaration removes it
         * for every call, whatever the order.
         */
        private List<IXVariableBinding> getPriorityQueues(final IXTypeDeclaration xtd)
        {
            List<IXVariableBinding> ixvbs = new ArrayList<IXVariableBinding>();
            List<IXVariableDeclaration> xvds = xtd.findNodes(new int[] {
                        IXASTNode.SINGLE_VARIABLE_DECLARATION, IXASTNode.VARIABLE_DECLARATION_FRAGMENT
                    });
            // Candidates are kept apart from definite queues so the assignment pass can drop them
            // without touching queue-typed variables.
            List<IXVariableBinding> iterables = new ArrayList<IXVariableBinding>();
            Iterator<IXVariableDeclaration> iter = xvds.iterator();
            while (iter.hasNext()) {
                IXVariableDeclaration xvd = iter.next();
                IXVariableBinding ixvb = xvd.resolveBinding();
                if (!isNullBinding(ixvb)) {
                    // Switches to getVariableDeclarationBinding so the list holds the form that
                    // the later contains checks compare against.
                    ixvb = ixvb.getVariableDeclarationBinding();
                    IXTypeBinding ixtb = ixvb.getType();
                    if (isPriorityQueue(ixtb)) {
                        ixvbs.add(ixvb);
                    } else if (xvd.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT && isIterable(ixtb)) {
                        IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment)xvd;
                        IXExpression xe = xvdf.getInitializer();
                        // A fragment with no initializer passes because xe is null; one
                        // initialized with, for example, a new ArrayList is skipped by continue.
                        if (xe != null && !isAllowedAssignment(xe)) {
                            continue;
                        }
                        iterables.add(ixvb);
                    }
                }
            }
            // Every assignment in the declaration can demote a candidate; source positions are not
            // compared.
            List<IXAssignment> xas = xtd.findNodes(new int[] {IXASTNode.ASSIGNMENT});
            Iterator<IXAssignment> assignIter = xas.iterator();
            while (assignIter.hasNext()) {
                IXAssignment xa = assignIter.next();
                IXExpression lhs = xa.getLeftHandSide();
                IXVariableBinding ixvb = RulesUtil.getVariableBinding(lhs);
                if (!isNullBinding(ixvb) && iterables.contains(ixvb)) {
                    IXExpression rhs = xa.getRightHandSide();
                    if (!isAllowedAssignment(rhs)) {
                        // remove(Object) drops one occurrence; later assignments to the same
                        // variable find it gone and change nothing.
                        iterables.remove(ixvb);
                    }
                }
            }
            // Surviving candidates are appended after the queue-typed bindings, forming the single
            // list that check tests against.
            ixvbs.addAll(iterables);
            return ixvbs;
        }
        
        /**
         * Accepts a null literal or an expression whose resolved type passes isPriorityQueue; an
         * expression with an unresolved type binding is rejected.
         */
        private boolean isAllowedAssignment(final IXExpression xe)
        {
            if (xe.getNodeType() == IXASTNode.NULL_LITERAL) {
                return true;
            }
            IXTypeBinding ixtb = xe.resolveTypeBinding();
            if (!isNullBinding(ixtb) && isPriorityQueue(ixtb)) {
                return true;
            }
            return false;
        }
        
        /**
         * Erases generics first, then asks whether java.lang.Iterable appears in the interface
         * hierarchy that getTypeHierarchyList returns for the erased type.
         */
        private boolean isIterable(IXTypeBinding ixtb)
        {
            ixtb = ixtb.getErasure();
            List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
            return ixtb.isHierarchyContain(hierarchy, JAVA_LANG_ITERABLE);
        }
        
        /**
         * Matches by method name and arity only, so any zero-argument method named iterator counts
         * whatever its declaring type; the receiver check in check narrows this to gathered
         * variables.
         */
        private boolean isIterator(IXMethodInvocation xmi)
        {
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (!isNullBinding(ixmb) && "iterator".equals(ixmb.getName()) && ixmb.getParameterTypes().length == 0) {
                return true;
            }
            return false;
        }
        
        /**
         * Compares the erased qualified name, so PriorityQueue<String> and a raw PriorityQueue
         * both match; subclasses of the two queue classes do not, since no hierarchy is consulted.
         */
        private boolean isPriorityQueue(IXTypeBinding ixtb)
        {
            ixtb = ixtb.getErasure();
            String qn = ixtb.getQualifiedName2();
            if (JAVA_UTIL_PRIORITYQUEUE.equals(qn) || JAVA_UTIL_CONCURRENT_PRIORITYBLOCKINGQUEUE.equals(qn)) {
                return true;
            }
            return false;
        }
    }
    
    private static final String JAVA_LANG_ITERABLE = "java.lang.Iterable"; //$NON-NLS-1$
    private static final String JAVA_UTIL_PRIORITYQUEUE = "java.util.PriorityQueue"; //$NON-NLS-1$
    private static final String JAVA_UTIL_CONCURRENT_PRIORITYBLOCKINGQUEUE = "java.util.concurrent.PriorityBlockingQueue"; //$NON-NLS-1$
}
