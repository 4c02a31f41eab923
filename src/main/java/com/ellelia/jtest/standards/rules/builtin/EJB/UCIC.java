/*
 * Flags local InitialContext variables that get a fresh context instead of one obtained from a
 * static caching method. For each type declaration, declaration statements of type
 * javax.naming.InitialContext pass their fragments to VarChecker, and plain assignments to such
 * locals go to AssignmentChecker; both send the assigned value to checkValue. A `new` expression
 * is flagged. A call is accepted only if isUsedCacheInitialContext finds a static method returning
 * InitialContext whose body returns a static InitialContext variable or another such call, found
 * by walking the method with FieldVisitor. VarError and AssignmentError place each error on the
 * variable name or on the assignment's left side.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class UCIC extends JavaRule implements IJtestLogger {

    /**
     * Runs on each fragment of a declaration statement that LocalDeclChecker accepted. A fragment
     * with no initializer, such as `InitialContext ctx;`, is not flagged; otherwise the
     * initializer goes to checkValue with this checker as the logger.
     */
    private final class VarChecker implements IJavaNodeChecker, IJtestLogger {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;
            IXExpression initializer = frag.getInitializer();
            if (initializer == null) {
                return ICheckerType.FALSE;
            }
            return checkValue(initializer, this);
        }
    }

    /**
     * Gates the fragment node, so only fragments of InitialContext declarations reach VarChecker.
     * A statement gives TRUE only when its declared type resolves to the fully qualified
     * InitialContext name; a missing type, an unresolved binding or any other type gives DONT_CARE
     * rather than FALSE, so a same-named class in another package is not matched.
     */
    private static final class LocalDeclChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXVariableDeclarationStatement vdecl =
              (IXVariableDeclarationStatement) javanode;
            IXType type = vdecl.getType();
            if (type == null) {
                return ICheckerType.DONT_CARE;
            }

            IXTypeBinding tb = type.resolveBinding();
            return !isNullBinding(tb) &&
              QUALIFIED_INITIALCONTEXT.equals(tb.getQualifiedName()) ? ICheckerType.TRUE
              : ICheckerType.DONT_CARE;
        }
    }

    /**
     * Handles reassignment after the declaration. Only a plain name on the left is considered, so
     * `this.ctx = ...` or `arr[0] = ...` gives FALSE, and fields are skipped too, leaving locals
     * and parameters. For example, with `InitialContext ctx;` declared earlier, `ctx = new
     * InitialContext(env);` passes every test, reaches checkValue and gives TRUE.
     */
    private final class AssignmentChecker implements IJavaNodeChecker,
      IJtestLogger {
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXAssignment assign = (IXAssignment) javanode;

            IXExpression left = assign.getLeftHandSide();
            if (left.getNodeType() != IXASTNode.SIMPLE_NAME) {
                return ICheckerType.FALSE;
            }

            IXSimpleName name = (IXSimpleName) left;

            IXBinding b = name.resolveBinding();
            if (isNullBinding(b)) {
                return ICheckerType.FALSE;
            }

            if (b.getKind() != IXBinding.VARIABLE) {
                return ICheckerType.FALSE;
            }

            IXVariableBinding vb = (IXVariableBinding) b;
            if (vb.isField()) {
                return ICheckerType.FALSE;
            }

            IXTypeBinding tb = vb.getType();
            if (isNullBinding(tb)) {
                return ICheckerType.FALSE;
            }

            if (!QUALIFIED_INITIALCONTEXT.equals(tb.getQualifiedName())) {
                return ICheckerType.FALSE;
            }

            return checkValue(assign.getRightHandSide(), this);
        }
    }

    /**
     * The rule starts from each type declaration; build hangs the declaration-statement and
     * assignment nodes below it.
     */
    private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

    /**
     * Collector keys that build registers with local scope for the declaration and assignment
     * nodes.
     */
    private static final String LOCAL_DECL = "LOCAL_DECL";
    private static final String ASSIGN = "ASSIGN";

    /**
     * Compared with resolved qualified names of bindings, never with simple names as written in
     * source.
     */
    private static final String QUALIFIED_INITIALCONTEXT =
      "javax.naming.InitialContext";

    public UCIC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Checks the value given to an InitialContext local, for VarChecker and AssignmentChecker.
     * A class instance creation is flagged, and a call is flagged only when its method does not
     * qualify as a cached-context factory. Anything else is not flagged. A failure is logged
     * through the calling checker and is not flagged.
     */
    private CheckType.CType checkValue(IXExpression value, IJtestLogger logger) {
        // For example, `new InitialContext()` or `new InitialContext(env)` is flagged without
        // further checks.
        if (value.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
            return ICheckerType.TRUE;
        }
        // Casts, names, conditionals and any other expression forms are not flagged.
        if (value.getNodeType() != IXASTNode.METHOD_INVOCATION) {
            return ICheckerType.FALSE;
        }

        // A call passes only when isUsedCacheInitialContext proves it is a cached factory. Suppose
        // `ctx = Cache.get();` calls a static get() returning InitialContext whose body is `return
        // CTX;`, where CTX is a static InitialContext field. That gives true, so the result is
        // FALSE. A call to a non-static `factory.create()` gives false, so the result is TRUE.
        IXMethodInvocation mv = (IXMethodInvocation) value;

        try {
            return (isUsedCacheInitialContext(mv) ? ICheckerType.FALSE : ICheckerType.TRUE);
        } catch (ParseException | BigFileException e) {
            logger.warn(e);
        }

        // Reached only after a parse or file-size failure has been logged, so such a value is left
        // unflagged.
        return ICheckerType.FALSE;
    }

    /**
     * A call qualifies when it targets a static method declared to return InitialContext whose
     * declaration holds at least one return statement that FieldVisitor accepts. An unresolved
     * binding, a non-static method, any other return type or an unavailable declaration gives
     * false. Parse and size exceptions from resolving the declaration propagate to the caller.
     */
    private boolean isUsedCacheInitialContext(IXMethodInvocation mv)
      throws ParseException, BigFileException {
        if (mv == null) {
            return false;
        }

        IXMethodBinding mb = mv.resolveMethodBinding();
        if (isNullBinding(mb)) {
            return false;
        }

        int modifier = mb.getModifiers();
        if (!XModifierUtil.isStatic(modifier)) {
            return false;
        }

        IXTypeBinding return_type = mb.getReturnType();
        if (isNullBinding(return_type)) {
            return false;
        }

        if (!QUALIFIED_INITIALCONTEXT.equals(return_type.getQualifiedName())) {
            return false;
        }

        IXMethodDeclaration mdecl = mb.getMethodDeclaration();
        if (mdecl == null) {
            return false;
        }

        // A fresh visitor for each call, so nodes found for one method never carry into another
        // check.
        FieldVisitor visitor = new FieldVisitor();
        mdecl.accept(visitor);

        IXASTNode[] nodes = visitor.getNodes();
        // One accepted return is enough; other returns in the same method, such as `return new
        // InitialContext();`, are not weighed against it.
        if (nodes.length > 0) {
            return true;
        }

        return false;
    }

    @Override
    protected void build(Node head_node) {
        Node local_decl = new Node(IXASTNode.VARIABLE_DECLARATION_STATEMENT, this,
                                   head_node.getFilePath());
        local_decl.setNodeChecker(new LocalDeclChecker());
        local_decl.setCollector(LOCAL_DECL, ICollectorScope.LOCAL_SCOPE);

        Node var = new Node(IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath());
        var.setNodeChecker(new VarChecker());
        var.setErrorDisplay(new VarError());

        Node assign = new Node(IXASTNode.ASSIGNMENT, this, head_node.getFilePath());
        assign.setNodeChecker(new AssignmentChecker());
        assign.setErrorDisplay(new AssignmentError());
        assign.setCollector(ASSIGN, ICollectorScope.LOCAL_SCOPE);

        head_node.next(local_decl);
        local_decl.next(var);

        // Attached directly to the head, so assignments are not limited by the declaration-type
        // gate.
        head_node.next(assign);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Reports one error at the declared variable's name, taken from the node's current Java node
     * rather than from the javanodes list.
     */
    private final class VarError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                           Node<IXASTNode, IXCompilationUnit> node) {
            IXVariableDeclarationFragment frag =
              (IXVariableDeclarationFragment) node.getCurrentJavaNode();
            IXSimpleName name = frag.getName();
            JtestError error = new JtestError(getPosition(name), getErrorMessage(1));

            return toJtestErrorArray(error);
        }
    }

    /**
     * Reports one error per collected assignment, each placed at its left-hand side, so two
     * flagged `ctx = ...` lines give two errors.
     */
    private final class AssignmentError implements IJavaErrorDisplay {
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                           Node<IXASTNode, IXCompilationUnit> node) {
            List<JtestError> errors = new ArrayList<JtestError>();

            for (int i = 0; i < javanodes.size(); i++) {
                IXAssignment assign = (IXAssignment) javanodes.get(i);
                IXExpression left = assign.getLeftHandSide();
                JtestError error = new JtestError(getPosition(left), getErrorMessage(1));
                errors.add(error);
            }

            return toJtestErrorArray(errors);
        }
    }

    /**
     * Walks a method declaration and collects return expressions that hand back a cached context.
     * The returned expression must resolve to InitialContext. A call is collected when it is
     * itself such a factory, checked through isUsedCacheInitialContext; any other expression is
     * collected when it names a static InitialContext variable.
     */
    private class FieldVisitor extends SimpleXASTVisitor {
        private final List<IXASTNode> _list = new ArrayList<IXASTNode>();

        FieldVisitor() {
        }

        public boolean checkNode(IXNode inode) {
            // Non-AST nodes give false; every AST node, matching or not, gives true.
            if (!(inode instanceof IXASTNode)) {
                return false;
            }
            IXASTNode node = (IXASTNode) inode;

            if (node.getNodeType() == IXASTNode.RETURN_STATEMENT) {
                IXReturnStatement return_stat = (IXReturnStatement) node;
                IXExpression exp = return_stat.getExpression();
                if (exp != null) {
                    IXTypeBinding tb = exp.resolveTypeBinding();
                    if (!isNullBinding(tb) &&
                      QUALIFIED_INITIALCONTEXT.equals(tb.getQualifiedName())) {
                        if (exp.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                            try {
                                // The returned context may itself come from
                                // another static InitialContext factory method.
                                IXMethodInvocation mv = (IXMethodInvocation) exp;
                                if (isUsedCacheInitialContext(mv)) {
                                    addNode(mv);
                                }
                            } catch (ParseException | BigFileException ex) {
                                // A failure while resolving the nested call still collects the
                                // expression, so the outer method counts as a cached factory.
                                // Other exceptions leave the list unchanged.
                                warn(ex);
                                addNode(exp);
                            } catch (Exception ex) {//NOPMD
                            }
                        } else {
                            // For example, `return CTX;` or `return this.ctx;` matches when the
                            // named variable is a static InitialContext; a returned local or a
                            // non-static field does not.
                            IXBinding b = getBinding(exp);
                            if (!isNullBinding(b) && isInitialContext(b)) {
                                addNode(exp);
                            }
                        }
                    }
                }
            }

            return true;
        }

        final IXASTNode[] getNodes() {
            // Copies the collected nodes into a new array, which is empty when no return matched.
            return _list.toArray(new IXASTNode[_list.size()]);
        }

        private void addNode(IXASTNode node) {
            _list.add(node);
        }

        /**
         * Unwraps a field access to its name and an array access to its array expression,
         * recursively, so `this.a[0]` reaches the binding of `a`. Any other expression form gives
         * null, which isInitialContext rejects.
         */
        private IXBinding getBinding(IXExpression exp) {
            if (exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
                IXSimpleName name = (IXSimpleName) exp;
                return name.resolveBinding();
            } else if (exp.getNodeType() == IXASTNode.FIELD_ACCESS) {
                IXFieldAccess faccess = (IXFieldAccess) exp;
                return getBinding(faccess.getName());
            } else if (exp.getNodeType() == IXASTNode.ARRAY_ACCESS) {
                IXArrayAccess aaccess = (IXArrayAccess) exp;
                return getBinding(aaccess.getArray());
            } else {
                return null;
            }
        }

        /**
         * True only for a static variable whose declared type resolves to the qualified
         * InitialContext name.
         */
        private boolean isInitialContext(IXBinding b) {
            if (isNullBinding(b)) {
                return false;
            } else if (b.getKind() != IXBinding.VARIABLE) {
                return false;
            }

            IXVariableBinding vb = (IXVariableBinding) b;
            int modifier = vb.getModifiers();
            if (!XModifierUtil.isStatic(modifier)) {
                return false;
            }

            IXTypeBinding tb = vb.getType();
            if (isNullBinding(tb)) {
                return false;
            }

            return QUALIFIED_INITIALCONTEXT.equals(tb.getQualifiedName());
        }
    }
}
