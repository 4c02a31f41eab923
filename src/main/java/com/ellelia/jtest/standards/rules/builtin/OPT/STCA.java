/*
 * Finds, within one method, variables that hold the result of String.toCharArray() and are later
 * indexed, and reports each such toCharArray call. For each method declaration, CharArrayChecker
 * runs CharArrayVisitor, which maps each variable binding to the toCharArray invocations stored in
 * it. The visitor drops a variable when its plain name is passed as an argument, returned, or
 * assigned to or used to initialize another variable. Separately, it records every variable
 * indexed by an array access. A non-empty map is stored with the indexed set under BINDS and USED;
 * CharArrayError later reads both, so check must run for a node before getErrors.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class STCA extends JavaRule
{
    private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };
    private static final String TO_CHAR_ARRAY = "toCharArray";
    /**
     * Node attribute keys written by check and read back by getErrors.
     */
    private static final String BINDS = "BINDS";
    private static final String USED = "USED";

    public STCA(final JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node head_node)
    {
        head_node.setNodeChecker(new CharArrayChecker());
        head_node.setErrorDisplay(new CharArrayError());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return METH_DECLS;
    }

    private final class CharArrayError implements IJavaErrorDisplay
    {
        @Override
        public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
        {
            List<JtestError> errors = new ArrayList<JtestError>();
            // Keys are variable bindings and values are lists of the toCharArray invocations
            // recorded for each one.
            Map arrayVars = (Map) node.getAttribute(BINDS);
            Set entries = arrayVars.entrySet();
            Set used = (Set) node.getAttribute(USED);
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object bind = entry.getKey();
                // A variable filled by toCharArray but never indexed gives no error, even though
                // check returned TRUE for its method.
                if (used.contains(bind)) {
                    List methInvs = (List) entry.getValue();
                    int size = methInvs.size();
                    for (int i = 0; i < size; i++) {
                        IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get(i);
                        // Each error points at a toCharArray call, so a variable filled twice from
                        // toCharArray gets two errors.
                        JtestError err = new JtestError(getPosition(methInv), getErrorMessage(1));
                        errors.add(err);
                    }
                }

            }
            return JavaRule.toJtestErrorArray(errors);
        }
    }

    private static final class CharArrayChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode)
        {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
            // A fresh visitor per method keeps bindings and indexed variables of one method out of
            // the next.
            CharArrayVisitor visitor = new CharArrayVisitor();
            mdecl.accept(visitor);
            Map<IXBinding, List> arrayVars = visitor.getArrayVars();
            Set<IXBinding> used = visitor.getUsed();
            // TRUE depends only on the map; USED may be empty, in which case getErrors produces no
            // errors.
            if (arrayVars.size() != 0) {
                node.setAttribute(BINDS, arrayVars);
                node.setAttribute(USED, used);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * A removal only affects entries recorded by earlier visits, and a later toCharArray
         * assignment or declaration records the variable again. For example, in char[] c =
         * s.toCharArray(); return c[0]; c is recorded, then marked as indexed, and the call
         * s.toCharArray() is reported.
         */
        private static class CharArrayVisitor extends XASTVisitor
        {
            private final Map<IXBinding, List> _arrayVars = new HashMap<IXBinding, List>();
            private final Set<IXBinding> _used = new HashSet<IXBinding>();

            CharArrayVisitor()
            {
            }

            /**
             * Records the variable behind an indexed array name, such as c in c[i]; indexing alone
             * never removes a variable from the map.
             */
            public boolean visit(final IXArrayAccess aa)
            {
                IXExpression rhs = RulesUtil.findExpression(aa.getArray());
                if (rhs != null && rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    IXSimpleName sn = (IXSimpleName) rhs;
                    IXBinding bind = sn.resolveBinding();
                    if (!isNullBinding(bind)) {
                        _used.add(((IXSimpleName) rhs).resolveBinding());
                    }
                }
                return true;
            }

            /**
             * A plain name on the right side, as in b = c, drops c. A toCharArray call on the
             * right records the left-side variable, and only when that side is a plain name.
             */
            public boolean visit(final IXAssignment assign)
            {
                IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
                IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
                if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    _arrayVars.remove(((IXSimpleName) rhs).resolveBinding());
                }
                else if (rhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                    IXMethodBinding mb = ((IXMethodInvocation) rhs).resolveMethodBinding();
                    if (isNullBinding(mb)) {
                        return true;
                    }
                    if (!TO_CHAR_ARRAY.equals(mb.getName())
                            || !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mb.getDeclaringClass().getQualifiedName())) {
                        return true;
                    }
                    // Only accept simple names.
                    if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                        IXBinding bind = ((IXSimpleName) lhs).resolveBinding();
                        // Names that resolve to something other than a variable are skipped.
                        if (bind.getKind() != IXBinding.VARIABLE) {
                            return true;
                        }
                        // Assignments append, so c = s.toCharArray(); c = t.toCharArray(); leaves
                        // two invocations under c.
                        List<IXExpression> methInvs = _arrayVars.get(bind);
                        if (methInvs == null) {
                            methInvs = new ArrayList<IXExpression>();
                        }
                        methInvs.add(rhs);
                        _arrayVars.put(bind, methInvs);
                    }
                }
                return true;
            }

            /**
             * Passing an array by plain name to any method, as in print(c), drops it from the map;
             * arguments of other forms, such as c[0], are left alone.
             */
            public boolean visit(final IXMethodInvocation mi)
            {
                List<IXExpression> args = mi.arguments();
                int size = args.size();
                for (int i = 0; i < size; i++) {
                    IXExpression arg = RulesUtil.findExpression(args.get(i));
                    if (arg != null && arg.getNodeType() == IXASTNode.SIMPLE_NAME) {
                        IXBinding bind = ((IXSimpleName) arg).resolveBinding();
                        _arrayVars.remove(bind);
                    }
                }
                return true;
            }

            /**
             * return c drops c; a return with no expression, or of another form such as return
             * c[0], changes nothing.
             */
            public boolean visit(final IXReturnStatement rs)
            {
                IXExpression expr = rs.getExpression();
                if (expr != null) {
                    expr = RulesUtil.findExpression(expr);
                    if (expr.getNodeType() == IXASTNode.SIMPLE_NAME) {
                        _arrayVars.remove(((IXSimpleName) expr).resolveBinding());
                    }
                    return true;
                }
                return true;
            }

            /**
             * A declaration such as char[] c = s.toCharArray() starts a new list for c, replacing
             * any earlier one, while char[] d = c drops c. Declarations without an initializer, or
             * whose binding is unresolved, are ignored.
             */
            public boolean visit(final IXVariableDeclarationFragment vdf)
            {
                IXExpression init = vdf.getInitializer();
                IXVariableBinding vbind = vdf.resolveBinding();
                if (init == null || isNullBinding(vbind)) {
                    return true;
                }
                init = RulesUtil.findExpression(init);
                if (init.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                    List<IXExpression> methInvs = new ArrayList<IXExpression>();
                    IXMethodInvocation methInv = (IXMethodInvocation) init;
                    IXMethodBinding mbind = methInv.resolveMethodBinding();
                    if (isNullBinding(mbind)) {
                        return true;
                    }
                    if (!TO_CHAR_ARRAY.equals(mbind.getName())
                            || !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mbind.getDeclaringClass().getQualifiedName())) {
                        return true;
                    }
                    methInvs.add(init);
                    _arrayVars.put(vbind, methInvs);
                }
                else if (init.getNodeType() == IXASTNode.SIMPLE_NAME) {
                    _arrayVars.remove(((IXSimpleName) init).resolveBinding());
                }
                return true;
            }

            /**
             * Both getters return the collections the visitor fills, and check stores those same
             * collections on the node.
             */
            Map<IXBinding, List> getArrayVars()
            {
                return _arrayVars;
            }

            Set<IXBinding> getUsed()
            {
                return _used;
            }

        }
    }
}
