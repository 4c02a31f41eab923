/*
 * Finds local variables of connection-like types that are given a resource but are never closed in
 * the method that creates them; subclass hooks decide which types and methods count. build wires a
 * tree of node checkers that fill shared global attributes. VARIABLE holds tracked local bindings,
 * IGNORE_TABLE holds bindings that must not be reported, and LINK_TABLE records which variables
 * were built from which; _dependencies records the names each value was built from.
 * MethodDeclError reads these together with the collected method invocations and reports every
 * tracked variable with no direct, argument-based or indirect close, after dropping aliases and
 * linked variables. build must run before the checkers touch _dependencies, and cleanup drops it.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaCollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.NodeCollector;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public abstract class AbstractCloseConnection extends AbstractCloseConnectionRule implements IJtestLogger {

    /**
     * Keys for the global attributes and collectors shared between the checkers built in build and
     * MethodDeclError. VARIABLE, IGNORE_TABLE and LINK_TABLE name global attributes, while
     * METHODS, FBLOCK, LOCAL_VAR, TRY_WITH_RESOURCES, RETURN and IGNORE name collectors.
     */
    private static final String LINK_TABLE = "LINK_TABLE";
    private static final String METHODS = "METHODS";
    private static final String FINALLY = "FBLOCK";
    private static final String VARIABLE = "VARIABLE";
    private static final String LOCAL_VAR = "LOCAL_VAR";
    private static final String TRY_WITH_RESOURCES = "TRY_WITH_RESOURCES";
    private static final String RETURN = "RETURN";
    private static final String IGNORE = "IGNORE";
    private static final String IGNORE_TABLE = "IGNORE_TABLE";

    protected AbstractCloseConnection(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Counts a call as a close of variableName only when its receiver, once parentheses are
     * stripped, is a simple name bound to a local variable or parameter (not a field) with exactly
     * that name. The subclass must also accept the method binding. For example, (conn).close()
     * qualifies for "conn", while this.conn.close() fails because its receiver is a field access.
     */
    public boolean isCloseMethod(String variableName, IXMethodInvocation mv) {
        if (mv == null)
            return false;

        IXMethodBinding mb = mv.resolveMethodBinding();
        if (isNullBinding(mb) || !isValidMethod(mb))
            return false;

        IXExpression exp = mv.getExpression();
        if (exp == null)
            return false;

        exp = RulesUtil.getRidOfParenthesizedExpression(exp);
        if (exp == null || exp.getNodeType() != IXASTNode.SIMPLE_NAME) // SimpleName
            return false;

        IXSimpleName sn = (IXSimpleName) exp;
        IXBinding b = sn.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) // VARIABLE
            return false;

        IXVariableBinding vb = (IXVariableBinding) b;
        if (vb.isField())
            return false;

        IXTypeBinding tb = vb.getType();
        if (isNullBinding(tb))
            return false;

        // makes sure the variable closed is the declared variable and not
        // another one
        if (!variableName.equals(vb.getName()))
            return false;

        // When skipTypeValidation is overridden to true, any receiver type is accepted as long as
        // the name and method checks pass.
        if (!skipTypeValidation()) {
            if (!isValidType(tb))
                return false;
        }

        return true;
    }

    /**
     * Treats any call as closing the variable if one of its arguments contains the variable's name
     * anywhere inside it, whatever the called method is. Both foo(bar(conn)) and foo(obj.conn)
     * match "conn", because a qualified name is compared by its last identifier.
     */
    public boolean isClosingVariableUtilMethod(String variableName, IXMethodInvocation method) {
        if (method == null)
            return false;
        List<IXExpression> arguments = method.arguments();
        Iterator<IXExpression> iter = arguments.iterator();
        while (iter.hasNext()) {
            IXExpression argument = iter.next();
            List<IXASTNode> names = argument.findNodes(new int[] { IXASTNode.SIMPLE_NAME, IXASTNode.QUALIFIED_NAME });
            Iterator<IXASTNode> niter = names.iterator();
            while (niter.hasNext()) {
                IXASTNode n = niter.next();
                if (n.getNodeType() == IXASTNode.SIMPLE_NAME && ((IXSimpleName) n).getIdentifier().equals(variableName))
                    return true;
                if (n.getNodeType() == IXASTNode.QUALIFIED_NAME && ((IXQualifiedName) n).getName().getIdentifier().equals(variableName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds each binding in depends to ignored, then follows _dependencies to add everything those
     * bindings were built from, transitively. For example, if a was built from {b} and b from {c},
     * passing {a} ignores a, b and c. The contains check stops the recursion on cycles such as a
     * built from b and b built from a.
     */
    void addToIgnoredList(Set<IXBinding> depends, Set<IXBinding> ignored) {

        Iterator<IXBinding> iter = depends.iterator();
        while (iter.hasNext()) {
            IXBinding currBind = iter.next();
            if (!ignored.contains(currBind)) {
                ignored.add(currBind);
                Set<IXBinding> indirectDepends = _dependencies.get(currBind);
                if (indirectDepends != null)
                    addToIgnoredList(indirectDepends, ignored);
            }
        }
    }

    /**
     * Lets the first call of the indirect search pass null and still get a mutable set to record
     * visited methods in.
     */
    private Set<String> ensureNotNull(Set<String> set) {
        return set == null ? new HashSet<String>() : set;
    }

    /**
     * Returns the recursion level at which the variable <code>conn</code>
     * passed to <code>mv</code> is closed, or <code>NOT_INDIRECT_CLOSE</code>
     * if no close is found.
     * 
     * @note <code>pathsParam</code> may be <code>null</code> on the first
     *       call.
     */
    int getIndirectCheckMethodLevelNoCaching(IXASTNode mv, String conn, Set<String> pathsParam, int level, String hashKey) {

        debug("In IndirectCheckMethodLevelNoCaching() for: " + mv);

        // Only method and super-method invocations can lead into another method body; any other
        // node means no indirect close.
        if (mv == null || mv.getNodeType() != IXASTNode.METHOD_INVOCATION && mv.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION) { // MethodInvocation, SuperMethodInvocation
            debug("Unexpected node type encountered");
            return NOT_INDIRECT_CLOSE;
        }

        // The same paths set is handed down through every recursive call, so a method visited
        // anywhere in this search is not entered again.
        final Set<String> paths = ensureNotNull(pathsParam);
        IXMethodBinding mb = resolveMethodInvocation(mv);
        List<IXExpression> args = resolveMethodInvocationArgs(mv);

        if (isNullBinding(mb)) {
            debug("Null Method Binding");
            return NOT_INDIRECT_CLOSE;
        }

        IXTypeBinding tb = mb.getDeclaringClass();
        if (isNullBinding(tb)) {
            debug("Null Type Binding");
            return NOT_INDIRECT_CLOSE;
        }

        // The visited key is the declaring type plus the full method definition, e.g.
        // "pkg.Util:closeAll(java.sql.Connection)". Overloads therefore stay distinct, and a
        // recursive cycle ends with NOT_INDIRECT_CLOSE.
        String mdef = mb.getMethodDefinition(true);
        String path_key = tb.getQualifiedName() + ':' + mdef;

        if (paths.contains(path_key)) {
            debug("Paths already contains the key");
            return NOT_INDIRECT_CLOSE;
        }

        paths.add(path_key);
        // array = {SVD, MethodDeclaration}
        Object[] paramArray = getCorrespondingParameter(conn, args, mb);

        // A null result means the variable is not passed as a plain local simple-name argument, or
        // the callee's declaration cannot be obtained, so there is no parameter to follow.
        if (paramArray == null) {
            debug("paramArray is null");
            return NOT_INDIRECT_CLOSE;
        }
        IXSingleVariableDeclaration param = (IXSingleVariableDeclaration) paramArray[0];
        IXMethodDeclaration mdecl = (IXMethodDeclaration) paramArray[1];

        // The callee parameter that receives the variable must itself be a connection type unless
        // type validation is skipped. A parameter typed as a plain Object therefore stops the
        // search.
        IXTypeBinding paramType = param.getType().resolveBinding();
        if (!skipTypeValidation() && !isValidType(paramType)) {
            debug("Invalid Type");
            return NOT_INDIRECT_CLOSE;
        }
        // A callee whose class is not from source has no body to inspect, so the call is counted
        // as a close at the current level.
        if (!tb.isFromSource()) {
            debug("Unexpected node type encountered");
            return level;
        }

        IXMethodDeclaration methodDeclaration = null;
        try {
            methodDeclaration = mb.getMethodDeclaration();
        } catch (ParseException e) {
            warn(e);
        } catch (BigFileException e) {
            warn(e);
        }
        if (methodDeclaration == null) {
            debug("Method declaration is null");
            return NOT_INDIRECT_CLOSE;
        }

        // The visitor gathers every method and super-method invocation in the callee body,
        // including nested ones. The first loop looks only for a direct close of the parameter, by
        // name, before any deeper call is explored.
        Visitor visitor = new Visitor();

        mdecl.accept(visitor);

        // Example: conn passed as the second argument of helper(a, conn), declared as helper(X x,
        // Connection y), maps to parameter y. A y.close() inside helper returns level 1; if helper
        // only calls cleanup(y) and cleanup closes it, the recursion returns 2.
        IXASTNode[] mvs = visitor.getMv();
        for (int i = 0; i < mvs.length; i++) {
            if (mvs[i].getNodeType() == IXASTNode.METHOD_INVOCATION) { // MethodInvocation
                if (isClosingVariableUtilMethod(param.getName().getIdentifier(), (IXMethodInvocation) mvs[i])
                        || isCloseMethod(param.getName().getIdentifier(), (IXMethodInvocation) mvs[i])) {
                    debug("Found a close() method at level: " + level);
                    return level;
                }
            }
        }

        // Second pass: each call in the callee body is followed recursively with the parameter
        // name as the new variable. The first positive level found is returned.
        for (int i = 0; i < mvs.length; i++) {

            IXMethodBinding mbind2 = null;

            if (mvs[i].getNodeType() == IXASTNode.METHOD_INVOCATION) { // MethodInvocation
                mbind2 = ((IXMethodInvocation) mvs[i]).resolveMethodBinding();
                args = ((IXMethodInvocation) mvs[i]).arguments();
            } else {
                mbind2 = ((IXSuperMethodInvocation) mvs[i]).resolveMethodBinding();
                args = ((IXSuperMethodInvocation) mvs[i]).arguments();
            }

            if (!isNullBinding(mbind2)) {
                tb = mbind2.getDeclaringClass();
                mdef = mbind2.getMethodDefinition(true);
                // This key has the same shape as the one getKey builds for the current call. A
                // call matching hashKey is skipped so the search does not re-enter the invocation
                // it is already examining.
                String key = tb.getQualifiedName() + ':' + mdef + '#' + param + '#' + getInternalId(); // unique
                                                                                                       // id

                if (!key.equals(hashKey)) {
                    String paramName = param.getName().getIdentifier();
                    debug("Calling getIndirectCheckMethodLevelNoCaching() recursively");
                    int closeLevelValue = getIndirectCheckMethodLevelNoCaching(mvs[i], paramName, paths, level + 1,
                            getKey(mvs[i], paramName));
                    // Levels start at 1 and grow by one per call step, so any positive value is a
                    // real close. NOT_INDIRECT_CLOSE (-1) means keep looking.
                    if (closeLevelValue > 0) {
                        debug("Returning closeLevelValue: " + closeLevelValue);
                        return closeLevelValue;
                    }
                }
            }
        }

        debug("Fall-through case, Returning " + NOT_INDIRECT_CLOSE);
        return NOT_INDIRECT_CLOSE;
    }

    /**
     * Returns null for nodes that are neither kind of invocation; callers check the node type
     * before calling.
     */
    private IXMethodBinding resolveMethodInvocation(IXASTNode mv) {
        return mv.getNodeType() == IXASTNode.METHOD_INVOCATION ? ((IXMethodInvocation) mv).resolveMethodBinding()
                : resolveSuperMethodInvocation(mv);
    }

    private IXMethodBinding resolveSuperMethodInvocation(IXASTNode mv) {
        return mv.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION ? ((IXSuperMethodInvocation) mv).resolveMethodBinding() : null;
    }

    private List<IXExpression> resolveMethodInvocationArgs(IXASTNode mv) {
        return mv.getNodeType() == IXASTNode.METHOD_INVOCATION ? ((IXMethodInvocation) mv).arguments()
                : resolveSuperMethodInvocationArgs(mv);
    }

    private List<IXExpression> resolveSuperMethodInvocationArgs(IXASTNode mv) {
        return mv.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION ? ((IXSuperMethodInvocation) mv).arguments() : null;
    }

    /**
     * Builds the cache key "declaringType:methodDefinition#parameter#id" for a call that receives
     * conn. It returns null whenever the same checks as in the indirect search fail.
     */
    private String getKey(IXASTNode mv, String conn) {
        if (mv == null || mv.getNodeType() != IXASTNode.METHOD_INVOCATION && mv.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION) { // MethodInvocation, SuperMethodInvocation
            return null;
        }

        IXMethodBinding mb = resolveMethodInvocation(mv);
        List<IXExpression> args = resolveMethodInvocationArgs(mv);

        if (isNullBinding(mb)) {
            return null;
        }

        IXTypeBinding tb = mb.getDeclaringClass();
        if (isNullBinding(tb)) {
            return null;
        }

        String mdef = mb.getMethodDefinition(true);
        String path_key = tb.getQualifiedName() + ":" + mdef;

        // array = {SVD, MethodDeclaration}
        Object[] paramArray = getCorrespondingParameter(conn, args, mb);

        if (paramArray == null) {
            return null;
        }
        IXSingleVariableDeclaration param = (IXSingleVariableDeclaration) paramArray[0];

        return path_key + '#' + param + '#' + getId();
    }

    /**
     * A name is treated as invalid when its binding is already in the ignore table or its type is
     * not a connection type. Either way, the variable assigned from it need not be tracked.
     */
    private boolean isInvalidBinding(IXSimpleName sn, Set table) {
        IXBinding b = sn.resolveBinding();
        if (!isNullBinding(b) && table.contains(b))
            return true;

        IXTypeBinding tb = sn.resolveTypeBinding();
        if (!isValidType(tb))
            return true;

        return false;
    }

    /**
     * Links are stored from the right-hand variable to the left one. When either binding is null
     * nothing is stored, and a newly created table is not published either.
     */
    private void setupLinkTable(IXSimpleName left_name, IXSimpleName right_name) {
        LinkTable link_table = (LinkTable) Node.getGlobalAttribute(LINK_TABLE);
        if (link_table == null)
            link_table = new LinkTable();

        IXBinding left_b = left_name.resolveBinding();
        IXBinding right_b = right_name.resolveBinding();

        if (isNullBinding(left_b) || isNullBinding(right_b))
            return;

        link_table.addItem(left_b, right_b);
        Node.setGlobalAttribute(LINK_TABLE, link_table);
    }

    // hook for subclasses to add further variables to ignore
    protected void addAdditionalIgnoreVariable(Node node, IXSimpleName javanode, Set<IXVariableBinding> ignoreVariables) {
    }

    @Override
    protected void build(Node head_node) {
        build(head_node, false);
    }

    /**
     * _dependencies is rebuilt on every build, so dependency data never carries over between
     * files. The one-argument build passes false, which puts the method-invocation node under the
     * fblock node instead of directly under the head.
     */
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node, boolean ignoreFinally) {
        _dependencies = new HashMap<IXBinding, Set<IXBinding>>();

        // Each checker node is keyed to one AST node type and, where a collector is set, records
        // the matched nodes under the given key and scope.
        Node<IXASTNode, IXCompilationUnit> returnvalue = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.RETURN_STATEMENT, this, head_node.getFilePath()); // ReturnStatement
        returnvalue.setNodeChecker(new ReturnChecker());
        returnvalue.setCollector(RETURN, ICollectorScope.GLOBAL_SCOPE);

        Node<IXASTNode, IXCompilationUnit> unusedVariablesNode = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath()); // MethodDeclaration
        unusedVariablesNode.setNodeChecker(new IgnoreVariablesChecker());

        Node<IXASTNode, IXCompilationUnit> ignores = new Node<IXASTNode, IXCompilationUnit>(new int[] {
                IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
                IXASTNode.ASSIGNMENT }, this, head_node.getFilePath()); // VariableDeclarationFragment, Assignment
        ignores.setNodeChecker(new IgnoreChecker());
        ignores.setCollector(IGNORE, ICollectorScope.GLOBAL_SCOPE);

        Node<IXASTNode, IXCompilationUnit> ldecl = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.VARIABLE_DECLARATION_STATEMENT, this, head_node.getFilePath()); // VariableDeclarationStatement
        ldecl.setNodeChecker(new LocalDeclChecker());
        ldecl.setCollector(LOCAL_VAR, ICollectorScope.GLOBAL_SCOPE);
        ldecl.setCollectorChecker(new LocalDeclCollectorChecker());

        Node<IXASTNode, IXCompilationUnit> tryWithResourcesDecl = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.TRY_STATEMENT, this, head_node.getFilePath()); // TryStatement
        tryWithResourcesDecl.setNodeChecker(new TryWithResourcesDeclChecker());
        tryWithResourcesDecl.setCollector(TRY_WITH_RESOURCES, ICollectorScope.GLOBAL_SCOPE);

        Node<IXASTNode, IXCompilationUnit> fblock = new Node<IXASTNode, IXCompilationUnit>(-126, this, head_node.getFilePath()); // finally block
        fblock.setCollector(FINALLY, ICollectorScope.LOCAL_SCOPE);

        Node<IXASTNode, IXCompilationUnit> mv = new Node<IXASTNode, IXCompilationUnit>(new int[] { IXASTNode.METHOD_INVOCATION,
                IXASTNode.SUPER_METHOD_INVOCATION },
                this, head_node.getFilePath()); // MethodInvocation, SuperMethodInvocation
        mv.setCollector(METHODS, ICollectorScope.GLOBAL_SCOPE);

        Node<IXASTNode, IXCompilationUnit> ignoreExtraNode = new Node<IXASTNode, IXCompilationUnit>(new int[] { IXASTNode.SIMPLE_NAME }, this,
                head_node.getFilePath()); // SimpleName
        ignoreExtraNode.setNodeChecker(new IgnoreAdditionalVariableChecker());

        // The ignore-related checkers are attached before the declaration checkers, and
        // AbstractDeclChecker skips bindings already in IGNORE_TABLE when it fills VARIABLE.
        head_node.next(unusedVariablesNode);
        head_node.next(ignores);
        head_node.next(ignoreExtraNode);
        head_node.next(returnvalue);
        head_node.next(ldecl);
        head_node.next(tryWithResourcesDecl);
        if (ignoreFinally) {
            head_node.next(mv);
        } else {
            head_node.next(fblock);
            fblock.next(mv);
        }

        // a single error display is used for the whole tree
        head_node.setErrorDisplay(new MethodDeclError());
    }

    @Override
    protected void cleanup() {
        // Releases the dependency map after a run; any checker that uses _dependencies after this
        // would fail until build runs again.
        _dependencies = null;
    }

    /**
     * Reads the ADDITIONAL_CLOSE_METHODS store value as a two-column text table and turns each row
     * into a MethodInfo. Column 0 is the class name and column 1 the method name, so three rows
     * give an array of three entries in table order.
     */
    protected MethodInfo[] getAdditionalCloseMethodsFromParameters() {
        TableModel table = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
        table.load(getStringStoreValue("ADDITIONAL_CLOSE_METHODS"));
        List<TableRowModel> tableRows = table.getTableRows();
        int numOfRows = tableRows.size();
        MethodInfo[] info = new MethodInfo[numOfRows];

        int i = 0;
        for (TableRowModel tableRowModel : tableRows) {
            String className = tableRowModel.getCell(0).getStringValue();
            String methodName = tableRowModel.getCell(1).getStringValue();

            info[i++] = new MethodInfo(className, methodName);
        }

        return info;
    }

    protected abstract String getDefaultAdditionalCloseMethod();

    /**
     * The cache is created once and shared across rules through a cross-rule attribute; LOCK_OBJ
     * is static, so only one instance can create it. The lookup passes this rule, the call details
     * with a starting level of 1, and the key from getKey, and it expects an Integer level back.
     */
    protected final int getIndirectCheckLevel(IXASTNode mv, String conn, Set<String> paths) {
        CloseConnectionCache cache = null;
        synchronized (LOCK_OBJ) {
            cache = (CloseConnectionCache) getCrossRuleAttribute(IS_CLOSE_METHOD_CACHE);
            if (cache == null) {
                cache = new CloseConnectionCache();
                setCrossRuleAttribute(IS_CLOSE_METHOD_CACHE, cache);
            }
        }
        // key : declaring type + method + parameter + rule id
        String key = getKey(mv, conn);
        Integer checkLevelObj = (Integer) cache.getResultNoExceptions(new Object[] { this, new CloseConnectionInfo(mv, conn, paths, 1), key });
        return checkLevelObj.intValue();
    }

    /**
     * Returns the plain simple-name variable on the left of an assignment. With ignoreField true,
     * fields are rejected, so only locals and parameters can be added to the ignore table.
     */
    protected IXSimpleName getValidLeftSide(IXExpression exp, boolean ignoreField) {
        if (exp == null)
            return null;

        IXExpression e = RulesUtil.getRidOfParenthesizedExpression(exp);
        if (e == null || e.getNodeType() != IXASTNode.SIMPLE_NAME) // SimpleName
            return null;

        IXSimpleName sn = (IXSimpleName) e;
        IXBinding b = sn.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) // VARIABLE
            return null;

        IXVariableBinding vb = (IXVariableBinding) b;
        if (!ignoreField) // Should not ignore.
            return sn;

        // Should ignore and is not a field
        if (!vb.isField())
            return sn;

        return null;
    }

    /**
     * Returns null when the method binding or statement is missing, when the method's return type
     * is not a connection type, or when there is no expression. Otherwise it returns every local
     * or parameter name inside the returned expression, so return wrap(a, b) yields [a, b], and a
     * list may be empty.
     */
    protected final List<IXSimpleName> getValidReturnValues(IXMethodBinding mb, IXReturnStatement returnstat) {
        List<IXSimpleName> retvals = new ArrayList<IXSimpleName>();

        if (isNullBinding(mb) || returnstat == null)
            return null;

        IXTypeBinding tb = mb.getReturnType();
        if (isNullBinding(tb) || !isValidType(tb))
            return null;

        IXExpression exp = RulesUtil.findExpression(returnstat.getExpression());
        if (exp == null)
            return null;

        List sns = exp.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
        int size = sns.size();
        for (int i = 0; i < size; i++) {
            IXSimpleName sn = (IXSimpleName) sns.get(i);
            getVarBind(sn, retvals);
        }

        return retvals;
    }

    /**
     * Super types that an argument of an instance creation must extend or implement before it is
     * linked to, or causes ignoring of, the variable being assigned.
     */
    protected abstract IXTypeBinding.TypeSet getValidSuperType();

    /**
     * isIgnoreRightSide returns the negation of this for a method-call right side of valid type,
     * so returning true means such variables are tracked.
     */
    protected abstract boolean ignoreMethodInvocation();

    /**
     * Allow connections to be opened in a method and closed in another as long
     * as the underlying connection is closed. eg, Statement and ResultSet,
     * InputStream and InputStreamReader.
     */
    protected boolean isAllowUnderlyingClose() {
        return false;
    }

    /**
     * Decides whether the variable on the left may be left untracked, based on where its value
     * comes from. Values from fields or parameters are not the method's own resources, while
     * values from locals are linked to the left variable instead. isTopLevel is false in recursive
     * calls on sub-expressions.
     */
    protected boolean isIgnoreRightSide(Node node, IXExpression left, IXExpression exp, boolean isTopLevel) {

        if (exp == null)
            return false;

        // A missing ignore table is replaced by an empty set that is not stored, so this method
        // never publishes it.
        Set table = (Set) Node.getGlobalAttribute(IGNORE_TABLE);
        if (table == null)
            table = new HashSet();

        final IXExpression e = RulesUtil.findExpression(exp);

        // A plain name, a field access, or the last part of a qualified name is handled the same
        // way: ignore if already ignored or of the wrong type, else ignore only when it names a
        // field or a parameter.
        if (e.getNodeType() == IXASTNode.SIMPLE_NAME) { // SimpleName
            IXSimpleName sn = (IXSimpleName) e;

            if (isInvalidBinding(sn, table))
                return true;

            return isNonLocalVariable(sn);
        }

        else if (e.getNodeType() == IXASTNode.FIELD_ACCESS) { // Field Access
            IXFieldAccess fa = (IXFieldAccess) e;
            IXSimpleName sn = fa.getName();

            if (isInvalidBinding(sn, table))
                return true;

            return isNonLocalVariable(sn);
        }

        else if (e.getNodeType() == IXASTNode.ARRAY_ACCESS) { // Array Access
            // For arr[i] the decision is made on arr; it is not top level, so the final type rule
            // for instance creation does not apply.
            IXArrayAccess aa = (IXArrayAccess) e;
            return isIgnoreRightSide(node, left, aa.getArray(), false);
        }

        else if (e.getNodeType() == IXASTNode.QUALIFIED_NAME) { // Qualified Name
            IXQualifiedName qn = (IXQualifiedName) e;
            IXSimpleName sn = qn.getName();

            if (isInvalidBinding(sn, table))
                return true;

            return isNonLocalVariable(sn);
        }

        else if (e.getNodeType() == IXASTNode.METHOD_INVOCATION) { // MethodInvocation
            // A recognised connection-producing call such as stmt.executeQuery() keeps the left
            // variable tracked, unless the subclass hook asks to ignore it.
            IXMethodInvocation mv = (IXMethodInvocation) e;
            IXSimpleName left_name = ConnectionUtil.getSimpleName(left);

            if (isValidConnectionMethod(mv) && left_name != null) {

                IXTypeBinding left_tb = left_name.resolveTypeBinding();
                if (!isNullBinding(left_tb)) {

                    // allow variable assignments that should be ignored
                    if (shouldIgnoreVariable(mv)) {
                        return true;
                    }

                    IXExpression expr = RulesUtil.findExpression(mv.getExpression());

                    // A local receiver of valid type is linked to the left variable, so closing
                    // either one later clears the other's error in MethodDeclError.
                    if (expr != null && expr.getNodeType() == IXASTNode.SIMPLE_NAME) { // is a
                        // simplename
                        IXSimpleName right_name = (IXSimpleName) expr;
                        IXTypeBinding right_type = right_name.resolveTypeBinding();

                        if (!isNullBinding(right_type)) {
                            if (!isNonLocalVariable(right_name) && isValidType(right_type)) {
                                setupLinkTable(left_name, right_name);
                            }
                        }
                    }

                    return false;
                }
            }

            // Any other call is ignored when its declared return type is not a connection type;
            // otherwise the subclass hook decides.
            IXMethodBinding mb = mv.resolveMethodBinding();
            if (!isNullBinding(mb)) {
                IXTypeBinding tb = mb.getReturnType();
                if (!isValidType(tb)) {
                    return true;
                }
            }

            return !ignoreMethodInvocation();
        }

        else if (e.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) { // Class Instance Creation
            // For an instance creation, each argument is examined. Nested creations are checked
            // recursively, and a wrapped local resource is linked to the new variable instead of
            // causing it to be ignored.
            IXClassInstanceCreation cc = (IXClassInstanceCreation) e;
            List<IXExpression> args = cc.arguments();
            Iterator<IXExpression> iter = args.iterator();
            while (iter.hasNext()) {
                IXExpression arg = iter.next();
                arg = arg.getRidOfParenthesizedExpression();
                if (arg != null) {

                    if (arg.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) { // if is a ClassInstance
                        // (for out, in)
                        if (isIgnoreRightSide(node, left, arg, false))
                            return true;
                    }

                    IXSimpleName right_name = ConnectionUtil.getSimpleName(arg);
                    IXSimpleName left_name = ConnectionUtil.getSimpleName(left);

                    // Example: w = new Wrapper(inner) with inner a local of a valid super type
                    // links inner to w and moves on. If inner were a field or parameter, w is
                    // ignored at once.
                    if (right_name != null && left_name != null) {
                        IXTypeBinding left_tb = left_name.resolveTypeBinding();
                        IXTypeBinding right_tb = right_name.resolveTypeBinding();

                        if (isNullBinding(left_tb) || isNullBinding(right_tb))
                            continue;

                        // check the super types so that anonymous classes
                        // are resolved correctly
                        IXTypeBinding.TypeSet type_set = getValidSuperType();
                        if (!right_tb.isSuperClassContain(type_set, true) && !right_tb.isSuperInterfaceContain(type_set, true))
                            continue;

                        if (!isNonLocalVariable(right_name) && isValidType(right_tb)) {
                            setupLinkTable(left_name, right_name);
                            continue;
                        }
                        return true;
                    }
                }
            }

            // If no argument decided it, a top-level creation is ignored only when the created
            // type itself is not a connection type.
            IXTypeBinding tb = cc.resolveTypeBinding();

            // the isTopLevel indicates the depth of the statement, the
            // recursive method call are false.
            return isTopLevel && !isValidType(tb);
        }

        return false;
    }

    protected abstract boolean isValidConnectionMethod(IXMethodInvocation methodInvocation);

    protected abstract boolean isValidMethod(IXMethodBinding methodBinding);

    /**
     * The central hook: every check here uses it to decide which types count as connections that
     * must be closed.
     */
    protected abstract boolean isValidType(IXTypeBinding typeBinding);

    // By default, do not ignore any variables
    protected boolean shouldIgnoreVariable(IXExpression rightExpression) {
        return false;
    }

    /**
     * When true, isCloseMethod and the indirect search accept any variable type.
     */
    protected boolean skipTypeValidation() {
        return false;
    }

    /**
     * Finds the argument position where conn is passed as a plain local simple name, with the
     * first match winning, and pairs the callee parameter at that position with the callee
     * declaration. Any exception while loading the declaration is swallowed and gives null.
     */
    private static Object[] getCorrespondingParameter(String conn, @Nonnull List<IXExpression> args, IXMethodBinding mb) {
        if (args == null) {
            throw new IllegalArgumentException("Given null parameter: args");
        }
        IXMethodDeclaration mdecl = null;

        try {
            mdecl = mb.getMethodDeclaration();
        } catch (Exception e) {
        }

        if (mdecl == null)
            return null;

        List<IXSingleVariableDeclaration> paramlist = mdecl.parameters();
        int size = args.size();
        int index = -1;

        for (int i = 0; i < size; i++) {
            IXExpression exp = args.get(i);
            if (exp.getNodeType() == IXASTNode.SIMPLE_NAME) { // SimpleName
                IXSimpleName arg = (IXSimpleName) exp;
                IXBinding b = arg.resolveBinding();
                if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) // VARIABLE
                    continue;
                IXVariableBinding vb = (IXVariableBinding) b;
                if (!vb.isField() && vb.getName().equals(conn)) {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1)
            return null;

        return new Object[] { paramlist.get(index), mdecl };
    }

    /**
     * Adds the name only when it binds to a local variable or parameter; fields are left out.
     */
    private static void getVarBind(IXSimpleName name, List<IXSimpleName> retvals) {
        IXBinding b = name.resolveBinding();
        if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) // VARIABLE
            return;

        IXVariableBinding vb = (IXVariableBinding) b;
        if (isNullBinding(vb) || vb.isField())
            return;

        retvals.add(name);
        return;
    }

    /**
     * True only for a variable binding that is a field or whose name is a parameter, so locals,
     * unresolved names and non-variable names all give false.
     */
    private static boolean isNonLocalVariable(IXSimpleName sn) {
        if (sn == null)
            return false;

        IXBinding b = sn.resolveBinding();
        if (isNullBinding(b))
            return false;

        if (b.getKind() != IXBinding.VARIABLE) // VARIABLE
            return false;

        IXVariableBinding vb = (IXVariableBinding) b;

        if (!vb.isField() && !sn.isParameter())
            return false;

        return true;
    }

    /**
     * Carries the arguments of one indirect-close search into the shared cache: the invocation,
     * variable name, visited path set and starting level.
     */
    static class CloseConnectionInfo {

        IXASTNode _mv;
        String _param;
        Set<String> _paths;
        int _level;

        CloseConnectionInfo(IXASTNode mv, String param, Set<String> paths, int level) {
            _mv = mv;
            _param = param;
            _paths = paths;
            _level = level;
        }
    }

    /**
     * Undirected graph of "built from" relations between variables, keyed by binding, with one
     * LinkVariable node per binding. Additions are synchronized on the map.
     */
    class LinkTable {

        private final Map<IXBinding, LinkVariable> _table = new HashMap<IXBinding, LinkVariable>();

        void addItem(IXBinding left, IXBinding right) {
            synchronized (_table) {
                LinkVariable left_link = _table.get(left);
                if (left_link == null)
                    left_link = new LinkVariable(left);

                LinkVariable right_link = _table.get(right);
                if (right_link == null)
                    right_link = new LinkVariable(right);

                // The right (source) node gets the left (derived) node as a next link, and the
                // left gets the right as a previous link. Adding the same pair twice stores
                // duplicate links, which traversal then skips.
                right_link.addNextLink(left_link);

                _table.put(left, left_link);
                _table.put(right, right_link);
            }
        }

        private LinkVariable getLinkVariable(IXBinding var) {
            return _table.get(var);
        }
    }

    /**
     * The local-declaration collector is only used once at least one tracked variable has been
     * recorded under VARIABLE.
     */
    private final static class LocalDeclCollectorChecker implements IJavaCollectorChecker {

        @Override
        public boolean isValidCollector(List<IXASTNode> collector_nodes, Node<IXASTNode, IXCompilationUnit> node) {
            return Node.containsGlobalAttribute(VARIABLE);
        }
    }

    private final class MethodDeclError implements IJavaErrorDisplay, IJtestLogger {

        /**
         * Computes the rule's errors from the globals built by the checkers. It returns null when
         * no variable was tracked.
         */
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // get some global attributes

            Map<IXVariableBinding, IXSimpleName> conns = (Map<IXVariableBinding, IXSimpleName>) Node.getGlobalAttribute(VARIABLE); // conns
            Set<IXVariableBinding> ignore_vars = (Set<IXVariableBinding>) Node.getGlobalAttribute(IGNORE_TABLE); // ignore_vars

            if (conns == null)
                return null;

            LinkTable link_table = (LinkTable) Node.getGlobalAttribute(LINK_TABLE);

            if (link_table == null)
                link_table = new LinkTable();

            // Uses the METHODS collector's filtered list of invocations; every tracked variable is
            // checked against all of them.
            NodeCollector<IXASTNode, IXCompilationUnit> collector = Node.findCollector(METHODS);
            List<IXASTNode> mvs = collector.getFilteredCollector();
            Iterator<Map.Entry<IXVariableBinding, IXSimpleName>> iter = conns.entrySet().iterator();
            List<JtestError> errors = new ArrayList<JtestError>();
            Set<IXVariableBinding> close_var_binding = new HashSet<IXVariableBinding>();
            Map<IXVariableBinding, JtestError> error_table = new HashMap<IXVariableBinding, JtestError>(); // IBinding
                                                                                                           // -->
                                                                                                           // JtestError

            // process the variables in conns to determine if they are closed
            // anywhere
            while (iter.hasNext()) {
                Map.Entry<IXVariableBinding, IXSimpleName> entry = iter.next();
                IXVariableBinding vbind = entry.getKey();
                IXSimpleName name = entry.getValue();

                if (ignore_vars.contains(vbind))
                    continue;

                // The loop stops on the first call that closes the variable directly, mentions it
                // in an argument, or closes it indirectly through called methods. i reaching the
                // list size therefore means no close was found.
                int i = 0;
                String id = vbind.getName();
                for (i = 0; i < mvs.size(); i++) {
                    IXASTNode mv = mvs.get(i);
                    // method invocation
                    if (mv.getNodeType() == IXASTNode.METHOD_INVOCATION && (isClosingVariableUtilMethod(id, (IXMethodInvocation) mv) || isCloseMethod(id, (IXMethodInvocation) mv)))
                        break;
                    // A fresh path set per call lets each invocation run its own cycle-free
                    // search.
                    int level = getIndirectCheckLevel(mv, id, new HashSet<String>());

                    // we have a close somewhere within the fields possibly
                    // (assumption here)
                    if (level != NOT_INDIRECT_CLOSE)
                        break;
                }
                // Unclosed variables get a position-based error keyed by binding, so later steps
                // can remove it. Closed ones are remembered for the alias and link checks.
                if (i >= mvs.size()) {
                    JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
                    error_table.put(vbind, error);
                } else
                    close_var_binding.add(vbind);
            }

            // ignore a variable that is assigned to variable that should be
            // closed
            ignoreAliases(error_table, close_var_binding);

            // Every variable connected in the link graph to a closed variable, in either
            // direction, loses its error. For example, if rs was created from stmt and rs is
            // closed, stmt's error is removed too.
            Iterator<IXVariableBinding> kiter = close_var_binding.iterator();
            Set<IXBinding> relationship = new HashSet<IXBinding>();
            while (kiter.hasNext()) {
                IXBinding b = kiter.next();

                LinkVariable lv = link_table.getLinkVariable(b);
                if (lv != null) {
                    Set<IXBinding> set = lv.hasRelationship(b);
                    relationship.addAll(set);
                }
            }

            Iterator<IXBinding> riter = relationship.iterator();
            while (riter.hasNext()) {
                IXBinding b = riter.next();

                error_table.remove(b);
            }

            // This catches closes of receivers that were never tracked themselves, since
            // close_var_binding only contains bindings from VARIABLE.
            if (isAllowUnderlyingClose()) {
                filterUnderlyingClose(mvs, link_table, error_table);
            }

            // collect the output
            Set<Map.Entry<IXVariableBinding, JtestError>> entry_set = error_table.entrySet();
            // Error order follows HashMap iteration, so it is not tied to source order.
            Iterator<Map.Entry<IXVariableBinding, JtestError>> entry_iter = entry_set.iterator();
            while (entry_iter.hasNext()) {
                Map.Entry<IXVariableBinding, JtestError> entry = entry_iter.next();
                JtestError err = entry.getValue();
                errors.add(err);
            }
            return toJtestErrorArray(errors);
        }

        /**
         * Removes an error when a variable linked to it is the receiver of a close call, or is
         * named in a close call's arguments, somewhere in the collected invocations.
         */
        private void filterUnderlyingClose(List<IXASTNode> xmis, LinkTable link_table, Map<IXVariableBinding, JtestError> error_table) {
            List<IXBinding> closeMethodList = getCloseMethodList(xmis);

            Set entry_set = error_table.entrySet();
            Iterator iter = entry_set.iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                IXVariableBinding ixvb = (IXVariableBinding) me.getKey();

                if (hasLink(ixvb, link_table, closeMethodList)) {
                    iter.remove();
                }
            }
        }

        /**
         * Collects the bindings of receivers, taken as a simple name or the last part of a
         * qualified name, for calls that close them.
         */
        private List<IXBinding> getCloseMethodList(List<IXASTNode> xmis) {
            List<IXBinding> closeMethodList = new ArrayList<IXBinding>();
            for (int i = 0; i < xmis.size(); i++) {
                IXASTNode xastn = xmis.get(i);
                if (xastn.getNodeType() == IXASTNode.METHOD_INVOCATION) { // MethodInvocation
                    IXMethodInvocation xmi = (IXMethodInvocation) xastn;
                    IXExpression xe = xmi.getExpression();
                    if (xe != null) {
                        xe = RulesUtil.findExpression(xe);
                        IXSimpleName xsn = null;
                        int nodeType = xe.getNodeType();
                        if (nodeType == IXASTNode.SIMPLE_NAME) { // SimpleName
                            xsn = (IXSimpleName) xe;
                        } else if (nodeType == IXASTNode.QUALIFIED_NAME) { // QualifiedName
                            xsn = ((IXQualifiedName) xe).getName();
                        }

                        if (xsn != null) {
                            String name = xsn.getIdentifier();
                            if (isClosingVariableUtilMethod(name, xmi) || isCloseMethod(name, xmi)) {
                                IXBinding ixb = xsn.resolveBinding();
                                if (!isNullBinding(ixb)) {
                                    closeMethodList.add(ixb);
                                }
                            }
                        }
                    }
                }
            }
            return closeMethodList;
        }

        /**
         * True when any variable related to ixvb through the link graph is in the close list; a
         * variable absent from the graph has no links.
         */
        private boolean hasLink(IXVariableBinding ixvb, LinkTable link_table, List<IXBinding> closeMethodList) {
            Set<IXBinding> relations = null;
            LinkVariable lv = link_table.getLinkVariable(ixvb);
            if (lv != null) {
                relations = lv.hasRelationship(ixvb);
                Iterator<IXBinding> iter0 = relations.iterator();
                while (iter0.hasNext()) {
                    IXVariableBinding ixvb1 = (IXVariableBinding) iter0.next();
                    if (closeMethodList.contains(ixvb1)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
            return false;
        }

        /**
         * Drops an error for a variable whose value comes from a variable that is closed. For
         * example, c2 = c1; c1.close(); leaves c2 unreported.
         */
        private void ignoreAliases(Map<IXVariableBinding, JtestError> error_table, Set<IXVariableBinding> close_var_binding) throws ParseException, BigFileException {
            Iterator errorIter = error_table.entrySet().iterator();

            // for each possible error:
            possible_error_for: while (errorIter.hasNext()) {
                Map.Entry errorEntry = (Map.Entry) errorIter.next();
                Object errorObject = errorEntry.getKey();
                if (errorObject instanceof IXVariableBinding) {
                    IXVariableBinding possibleAliasBind = (IXVariableBinding) errorObject;

                    // The declaring method's full declaration is searched, so the alias may be
                    // assigned anywhere in it.
                    IXMethodBinding methBind = possibleAliasBind.getDeclaringMethod();
                    final IXMethodDeclaration methDecl = methBind.getMethodDeclaration();
                    if (methDecl == null) {
                        debug(MessageFormat.format("Got null IXMethodDeclaration for methBind: {0}", methBind));
                        continue;
                    }

                    IXExpression lastAssign = null;

                    // Assignments are matched on the identifier alone, and the last one found in
                    // the node list decides the aliased value.
                    List<IXAssignment> assignList = methDecl.findNodes(new int[] { IXASTNode.ASSIGNMENT }); // Assignment
                    for (IXAssignment assign : assignList) {
                        IXSimpleName name = assign.getLeftHandSide().getXSimpleName();
                        // if this is the assign we want:
                        if (name != null && name.getIdentifier().equals(possibleAliasBind.getName())) {
                            lastAssign = assign.getRightHandSide();
                        }
                    }

                    // Without a matching assignment the declaration's initializer is used instead;
                    // a variable with no declaration is kept as an error.
                    if (lastAssign == null) {
                        IXVariableDeclaration variableDeclaration = possibleAliasBind.getVariableDeclaration();

                        if (variableDeclaration == null)
                            continue;

                        lastAssign = variableDeclaration.getInitializer();
                    }

                    // Only a value that is itself a single name can make the variable an alias.
                    final IXSimpleName lastName = lastAssign.getXSimpleName();
                    if (lastName == null)
                        continue;

                    IXBinding aliasedBind = lastName.resolveBinding();
                    IXVariableBinding lastAssignBind = null;
                    if (aliasedBind instanceof IXVariableBinding) {
                        lastAssignBind = (IXVariableBinding) aliasedBind;
                    }

                    // see if it's one of the ones being closed
                    if (lastAssignBind == null)
                        continue;

                    // try against each of the close_var_binding's
                    for (Object element : close_var_binding) {
                        if (element instanceof IXVariableBinding) {
                            IXVariableBinding closeVBind = (IXVariableBinding) element;
                            // if this is a variable that is assigned to a
                            // variable that is being closed, remove it and look
                            // for next error.
                            if (lastAssignBind.equals(closeVBind)) {
                                // Removing through the iterator is required because the map is
                                // being iterated; the labelled continue moves on to the next
                                // error.
                                errorIter.remove();
                                continue possible_error_for;
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Collects method and super-method invocations in visit order. Returning true from each visit
     * also lets calls nested in arguments, such as a(b()), be collected.
     */
    private static class Visitor extends XASTVisitor {

        private final List<IXASTNode> _mv = new ArrayList<IXASTNode>();

        Visitor() {
        }

        @Override
        public boolean visit(IXMethodInvocation node) {
            addMv(node);
            return true;
        }

        @Override
        public boolean visit(IXSuperMethodInvocation node) {
            addMv(node);
            return true;
        }

        final IXASTNode[] getMv() {
            return _mv.toArray(new IXASTNode[_mv.size()]);
        }

        private void addMv(IXASTNode mv) {
            _mv.add(mv);
        }
    }

    private abstract static class AbstractDeclChecker {

        /**
         * Records in VARIABLE each declared fragment with a non-null initializer, skipping
         * fragments already ignored. When bIsIgnored is true, as for try-with-resources, the
         * binding also goes into IGNORE_TABLE, so it is tracked but never reported. It returns
         * true as soon as one fragment not already ignored is handled, and false if the list is
         * empty or all were ignored.
         */
        protected boolean checkFragments(List<IXVariableDeclarationFragment> fragments, boolean bIsIgnored) {
            Iterator<IXVariableDeclarationFragment> fragmentsIterator = fragments.iterator();
            // skip variables that are already in IGNORE_TABLE
            Set<IXVariableBinding> ignoredVariables = (Set<IXVariableBinding>) Node.getGlobalAttribute(IGNORE_TABLE);
            if (ignoredVariables == null) {
                ignoredVariables = new HashSet<IXVariableBinding>();
            }
            while (fragmentsIterator.hasNext()) {
                IXVariableDeclarationFragment variableFragment = fragmentsIterator.next();
                IXSimpleName variableName = variableFragment.getName();
                if (ignoredVariables.contains(variableName.resolveBinding())) {
                    continue;
                }
                Map<IXVariableBinding, IXSimpleName> variableMap = (Map<IXVariableBinding, IXSimpleName>) Node.getGlobalAttribute(VARIABLE); // conns
                if (variableMap == null) {
                    variableMap = new HashMap<IXVariableBinding, IXSimpleName>();
                }

                IXExpression init = RulesUtil.findExpression(variableFragment.getInitializer());
                // A fragment initialized to null, or not initialized, holds nothing to close; the
                // map is still stored and the method still returns true.
                if (init != null && init.getNodeType() != IXASTNode.NULL_LITERAL) { // not NullLiteral
                    IXVariableBinding variableBinding = variableFragment.resolveBinding();
                    if (!isNullBinding(variableBinding)) {
                        variableMap.put(variableBinding, variableName);

                        if (bIsIgnored) {
                            ignoredVariables.add(variableBinding);
                        }
                    }
                }
                Node.setGlobalAttribute(VARIABLE, variableMap);
                if (bIsIgnored) {
                    Node.setGlobalAttribute(IGNORE_TABLE, ignoredVariables);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One node of the link graph; _next holds variables built from this one and _prev the ones it
     * was built from.
     */
    private class LinkVariable {

        private final List<LinkVariable> _next = new ArrayList<LinkVariable>();
        private final List<LinkVariable> _prev = new ArrayList<LinkVariable>();
        private final IXBinding _binding;

        LinkVariable(IXBinding binding) {
            _binding = binding;
        }

        private void addNextLink(LinkVariable next) {
            _next.add(next);
            next._prev.add(this);
        }

        private Set<IXBinding> hasRelationship(IXBinding var) {
            Set<IXBinding> set = new HashSet<IXBinding>();
            set.add(var);
            return hasRelationship(set);
        }

        /**
         * Walks the graph from this node in both directions, depth first. It returns every
         * reachable binding except this node's own, so in a chain a → b → c, starting at b gives
         * {a, c}.
         */
        private Set<IXBinding> hasRelationship(Set<IXBinding> vars) {
            Set<IXBinding> relationship = new HashSet<IXBinding>();
            Set<IXBinding> tested_binding = new HashSet<IXBinding>();
            tested_binding.add(_binding);

            hasRelationship0(tested_binding, relationship, _prev, vars);
            hasRelationship0(tested_binding, relationship, _next, vars);

            return relationship;
        }

        private void hasRelationship0(Set<IXBinding> tested_binding, Set<IXBinding> relationship, List<LinkVariable> list, Set<IXBinding> vars) {
            Iterator<LinkVariable> iter = list.iterator();
            while (iter.hasNext()) {
                LinkVariable lv = iter.next();

                // tested_binding stops revisits, so cycles and duplicate links end the walk.
                if (tested_binding.contains(lv._binding)) {
                    continue;
                }

                tested_binding.add(lv._binding);
                relationship.add(lv._binding);

                lv.hasRelationship0(tested_binding, relationship, lv._prev, vars);
                lv.hasRelationship0(tested_binding, relationship, lv._next, vars);
            }
        }
    }

    /**
     * Runs on every simple name and hands those bound to variables to the subclass hook. It makes
     * sure IGNORE_TABLE exists first, so the hook always gets a stored set it can add to.
     */
    private final class IgnoreAdditionalVariableChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {

            Set<IXVariableBinding> ignoreVariables = (Set<IXVariableBinding>) Node.getGlobalAttribute(IGNORE_TABLE);
            if (ignoreVariables == null) {
                ignoreVariables = new HashSet<IXVariableBinding>();
                Node.setGlobalAttribute(IGNORE_TABLE, ignoreVariables);
            }

            final IXSimpleName n = (IXSimpleName) javanode;
            final IXBinding b = n.resolveBinding();

            if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) // VARIABLE
            {
                addAdditionalIgnoreVariable(node, n, ignoreVariables);
            }

            // never stop visiting
            return ICheckerType.DONT_CARE;
        }
    }

    /**
     * Node types searched inside a method by IgnoreVariablesChecker.
     */
    private static final int[] VARIABLE_DECLARATION_TYPE = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT }; // VariableDeclarationFragment
    private static final int[] ASSIGNMENT_TYPE = { IXASTNode.ASSIGNMENT }; // Assignment

    /**
     * Cross-rule attribute key under which the shared close-level cache is stored.
     */
    private static final String IS_CLOSE_METHOD_CACHE = "IS_CLOSE_METHOD_CACHE";
    private static final Object LOCK_OBJ = new Object();
    /**
     * Returned when no indirect close is found; real levels start at 1.
     */
    public static final int NOT_INDIRECT_CLOSE = -1;
    /**
     * Maps a variable binding to the bindings its assigned values were built from. It is filled by
     * IgnoreChecker, read by addToIgnoredList and ReturnChecker, and only valid between build and
     * cleanup.
     */
    Map<IXBinding, Set<IXBinding>> _dependencies;

    protected class IgnoreChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // this checker searches for expr vars of form:
            // var_name = new_obj(var_name,...)?
            // we will ignore these, b/c they may appear down (as refs) in other
            // parts of the tree

            Set<IXBinding> table = (Set<IXBinding>) Node.getGlobalAttribute(IGNORE_TABLE);
            // vars is a copy of VARIABLE or a new map, and it is written back at every exit so
            // other checkers see the additions.
            Map<IXBinding, IXExpression> vars = (Map<IXBinding, IXExpression>) Node.getGlobalAttribute(VARIABLE);
            if (table == null) {
                table = new HashSet<IXBinding>();
                Node.setGlobalAttribute(IGNORE_TABLE, table);
            }

            if (vars == null) {
                vars = new HashMap<IXBinding, IXExpression>();
            }

            if (javanode.getNodeType() == IXASTNode.ASSIGNMENT) { // Assignment
                IXAssignment assign = (IXAssignment) javanode;

                IXExpression left = RulesUtil.findExpression(assign.getLeftHandSide());
                IXExpression right = assign.getRightHandSide();

                IXBinding bind = null;
                boolean isValid = true;

                // Assignments to array elements, field accesses and other non-name targets are not
                // tracked.
                if (left.getNodeType() != IXASTNode.SIMPLE_NAME) // SimpleName
                {
                    Node.setGlobalAttribute(VARIABLE, vars);
                    return ICheckerType.TRUE;
                }

                bind = ((IXSimpleName) left).resolveBinding();
                // The dependency is recorded before any ignore decision, so later field stores and
                // returns can ignore what this value was built from.
                if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                    IXVariableBinding vbind = (IXVariableBinding) bind;

                    // save the relationship between the left and the right
                    addDependencies(vbind, right);

                    // Reassignment resets the ignore state: a variable ignored for an earlier
                    // value is tracked again unless the new right side asks to ignore it.
                    if (isValidType(left.resolveTypeBinding())) {
                        table.remove(bind);
                        // only test the right hand side of an assignment.
                        if (shouldIgnoreVariable(right))
                            table.add(bind);
                    }

                    // Fields may still get dependencies and ignore entries, but isValid keeps them
                    // out of VARIABLE.
                    isValid = !vbind.isField(); // if the variable are field
                    // variables
                    // then ignore
                }

                if (left.resolveTypeBinding() != null && isValidType(left.resolveTypeBinding())) {
                    // Either the new value lets the variable go untracked, with fields never
                    // added, or the variable becomes a tracked connection.
                    if (isIgnoreRightSide(node, left, right, true)) {
                        IXSimpleName sn = getValidLeftSide(left, true);
                        if (sn != null && !isNullBinding(sn.resolveBinding()))
                            table.add(sn.resolveBinding());
                    } else if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                        // a variable of valid type declared in this method
                        // must be closed unless it is assigned null
                        Object rhsEval = null;
                        // An expression the evaluator cannot handle leaves rhsEval null, so the
                        // variable is tracked.
                        try {
                            rhsEval = ExprEvaluateUtil.evaluateComplex(right);
                        } catch (Exception e) {
                        }
                        // Only local variables whose value does not evaluate to a NullObject are
                        // tracked; c = null therefore adds nothing.
                        if (isValid && !(rhsEval instanceof NullObject)) {
                            vars.put(bind, left);
                        }
                    }
                }
            } else if (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) { // VariableDeclarationFragment

                // get the first part of the declaration fragment
                IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;
                // For declarations only the ignore side is handled here; LocalDeclChecker and
                // TryWithResourcesDeclChecker add declared variables to VARIABLE.
                IXVariableBinding vb = frag.resolveBinding();
                if (!isNullBinding(vb)) {
                    IXExpression init = frag.getInitializer();
                    if (init != null) {
                        // save the relationship between the left and the right
                        addDependencies(vb, init);
                    }

                    // A declaration without an initializer reaches isIgnoreRightSide with null,
                    // which gives false, so it is not ignored here.
                    if (vb.getType() != null && isValidType(vb.getType()) && isIgnoreRightSide(node, frag.getName(), init, true)) {
                        if (!isNullBinding(frag.getName().resolveBinding())) {
                            table.add(frag.getName().resolveBinding());
                        }
                    }
                }
            }

            Node.setGlobalAttribute(VARIABLE, vars);

            // should not ever stop traversal here, we should be achieving
            // parity on the way up
            return ICheckerType.TRUE;
        }

        /**
         * Records which variables the value assigned to vbind was built from. Primitive, wrapper
         * and String variables are skipped, as are right sides other than names, method calls,
         * super calls and instance creations.
         */
        private void addDependencies(IXVariableBinding vbind, IXExpression rhs) {
            // if the binding is a type that needn't worry about (primitives,
            // etc.)
            IXTypeBinding tbind = vbind.getType();
            if (!isNullBinding(tbind)
                    && (tbind.isPrimitive() || XDomUtil.isPrimitiveWrapperClass(tbind)
                            || IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName())))
                return;

            // should just kill the parentheses here
            rhs = RulesUtil.findExpression(rhs);

            // not sure that any of the other expressions have relevant
            // dependency information
            if (!(rhs instanceof IXName) && rhs.getNodeType() != IXASTNode.METHOD_INVOCATION && rhs.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION && rhs.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION)
                return;

            // The dependency set grows across every assignment to the same variable rather than
            // being replaced.
            Set<IXBinding> depends = _dependencies.get(vbind);
            if (depends == null) {
                depends = new HashSet<IXBinding>();
                _dependencies.put(vbind, depends);
            }
            Set<IXBinding> ignored = (Set<IXBinding>) Node.getGlobalAttribute(IGNORE_TABLE);

            // get out the simplenames that will be of interest to us later
            List<IXExpression> sns = new ArrayList<IXExpression>();

            // A name contributes itself, with its last segment for qualified names; calls and
            // creations contribute the names found in their arguments.
            int nodeType = rhs.getNodeType();
            if (nodeType == IXASTNode.SIMPLE_NAME) { // SimpleName
                sns.add(rhs);
            } else if (nodeType == IXASTNode.QUALIFIED_NAME) { // QualifiedName
                // anything with dots will pretty much be of interest to us
                sns.add(((IXQualifiedName) rhs).getName());
            } else {
                // try to get out the args to a MethodInvocation or
                // ClassInstanceCreation
                List<IXExpression> args = RulesUtil.getArguments(rhs);
                int size = args.size();
                for (int i = 0; i < size; i++) {
                    IXExpression expr = RulesUtil.findExpression(args.get(i));
                    addSimpleNames(vbind, sns, expr);
                }
            }

            // Example: x = new Wrapper(new Inner(a), this.b) records the bindings of a and b as
            // dependencies of x.
            int size = sns.size();
            for (int i = 0; i < size; i++) {
                IXSimpleName sn = (IXSimpleName) sns.get(i);
                IXBinding currBind = sn.resolveBinding();
                if (!isNullBinding(currBind)) {
                    depends.add(currBind);
                }
            }

            // Storing a value in a field puts everything it was built from, transitively, into the
            // ignore table, so those locals are not reported.
            if (vbind.isField()) {
                addToIgnoredList(depends, ignored);
            }

        }

        /**
         * Goes into nested instance creations, then takes the name from a simple name, qualified
         * name or field access. Passing this of a connection type puts the variable being assigned
         * into the ignore table.
         */
        private void addSimpleNames(IXVariableBinding vbind, List<IXExpression> sns, IXExpression expr) {
            int nodeType = expr.getNodeType();
            if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) { // ClassInstanceCreation: we want to make sure
                // we take all of this into account ...
                IXClassInstanceCreation cic = (IXClassInstanceCreation) expr;
                List<IXExpression> args = cic.arguments();
                int size = args.size();
                for (int i = 0; i < size; i++) {
                    IXExpression arg = RulesUtil.findExpression(args.get(i));
                    addSimpleNames(vbind, sns, arg);
                }
            }
            if (nodeType == IXASTNode.SIMPLE_NAME) { // SimpleName
                sns.add(expr);
            } else if (nodeType == IXASTNode.QUALIFIED_NAME) { // QualifiedName
                sns.add(((IXQualifiedName) expr).getName());
            } else if (nodeType == IXASTNode.FIELD_ACCESS) { // FieldAccess
                sns.add(((IXFieldAccess) expr).getName());
            } else if (nodeType == IXASTNode.THIS_EXPRESSION) { // This Access
                IXThisExpression thisExp = (IXThisExpression) expr;
                IXTypeBinding tbind = thisExp.resolveTypeBinding();
                if (!isNullBinding(tbind) && isValidType(tbind)) {
                    Set<IXVariableBinding> ignoreSet = (Set<IXVariableBinding>) Node.getGlobalAttribute(IGNORE_TABLE);
                    ignoreSet.add(vbind);
                }
            }
        }
    }

    protected static final class IgnoreVariablesChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // collects the variables that are declared without an initializer
            // or initialized to null and never assigned a non-null value;
            // these are added to the ignore table

            List variableDeclarations = javanode.findNodes(VARIABLE_DECLARATION_TYPE);

            // Collects, per method, the declared variables that start without a value or with
            // null.
            Set<IXVariableBinding> ignore_variable = new HashSet<IXVariableBinding>();
            Iterator iter = variableDeclarations.iterator();
            while (iter.hasNext()) {
                IXVariableDeclarationFragment fragment = (IXVariableDeclarationFragment) iter.next();

                IXExpression initializer = fragment.getInitializer();

                // Parentheses are stripped, so (null) counts as a null initializer.
                if (initializer != null && initializer.getRidOfParenthesizedExpression().getNodeType() != IXASTNode.NULL_LITERAL) // null
                                                                                                               // check
                {
                    continue;
                }

                IXVariableBinding xb = fragment.resolveBinding();
                if (!isNullBinding(xb)) {
                    ignore_variable.add(xb);
                }
            }

            // Any non-null assignment to a plain name in the same method removes that variable.
            // For example, Connection c = null; if (x) c = open(); leaves c out, while a variable
            // never given a value stays ignored.
            List assignments = javanode.findNodes(ASSIGNMENT_TYPE);
            Iterator iter2 = assignments.iterator();
            while (iter2.hasNext()) {
                IXAssignment assignment = (IXAssignment) iter2.next();

                if (assignment.getRightHandSide().getRidOfParenthesizedExpression().getNodeType() != IXASTNode.NULL_LITERAL) // not
                                                                                                          // null
                {
                    IXExpression lhs = assignment.getLeftHandSide().getRidOfParenthesizedExpression();
                    if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                        IXBinding xb = ((IXSimpleName) lhs).resolveBinding();
                        if (!isNullBinding(xb)) {
                            ignore_variable.remove(xb);
                        }
                    }
                }
            }

            // The result is merged into an existing IGNORE_TABLE, or becomes the table when none
            // exists.
            Set<IXVariableBinding> ignoreVariables = (Set<IXVariableBinding>) Node.getGlobalAttribute(IGNORE_TABLE);

            if (ignoreVariables == null) {
                Node.setGlobalAttribute(IGNORE_TABLE, ignore_variable);
            } else {
                ignoreVariables.addAll(ignore_variable);
            }
            return ICheckerType.TRUE;
        }
    }

    protected class LocalDeclChecker extends AbstractDeclChecker implements IJavaNodeChecker {

        @Override
        public final CheckType.CType check(Node node, IXASTNode javanode) {
            IXVariableDeclarationStatement vdecl = (IXVariableDeclarationStatement) javanode;

            // The declared type must be a connection type and at least one fragment must be
            // recorded; otherwise the node is reported as DONT_CARE.
            if (!isValidType(vdecl.getType().resolveBinding()) || !checkFragments(vdecl.fragments(), false)) {
                return ICheckerType.DONT_CARE;
            }

            return ICheckerType.TRUE;
        }
    }

    private final class ReturnChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            // (1) check to determine if this return statement is still relevant,
            // ie. whether the method's return type and the returned values are
            // of a valid type

            IXReturnStatement rstat = (IXReturnStatement) javanode;

            // The head node's current Java node is taken to be the enclosing method declaration,
            // which supplies the declared return type.
            Node head_node = node.getHeadNode();
            // this is because we know this visits from method decl to return
            // statements' children
            final IXMethodDeclaration mdecl = (IXMethodDeclaration) head_node.getCurrentJavaNode();

            // (2) indicate that any return values of this statement are not to
            // be collected back 'near' the connection.
            // (3) indicate that any return values of this statement are not in
            // the dependency set
            // (ie., if they later leak out, the variables in the dependency set
            // should not be closed).
            IXExpression expr = RulesUtil.findExpression(rstat.getExpression());
            // The ignore set is created and stored first, so the dependency step below always has
            // a set to add to.
            Set<IXBinding> set = (Set<IXBinding>) Node.getGlobalAttribute(IGNORE_TABLE);
            if (set == null) {
                set = new HashSet<IXBinding>();
                Node.setGlobalAttribute(IGNORE_TABLE, set);
            }

            // Returning a name marks everything that name was built from as ignored. An empty
            // dependency entry is created when none exists, in which case nothing is added.
            if (expr instanceof IXName) {
                IXName name = (IXName) expr;
                IXBinding bind = name.resolveBinding();
                if (!isNullBinding(bind)) {
                    Set<IXBinding> depends = _dependencies.get(bind);
                    if (depends == null) {
                        depends = new HashSet<IXBinding>();
                        _dependencies.put(bind, depends);
                    }
                    addToIgnoredList(depends, set);
                }
            }

            // Returned local names are added to the ignore table, since returning a connection
            // hands it to the caller. For example, return new Wrapper(conn) in a method whose
            // return type is a connection type ignores conn.
            List<IXSimpleName> return_names = getValidReturnValues(mdecl.resolveBinding(), rstat);
            if (return_names == null)
                return ICheckerType.DONT_CARE;

            int i = 0;
            // An empty list means the return expression holds no local variable names.
            if (return_names.size() == 0)
                return ICheckerType.DONT_CARE; // <-- retvals of size zero means this return
                                               // value is irrelevant

            int size = return_names.size();
            for (i = 0; i < size; i++) {
                IXSimpleName sn = return_names.get(i);
                set.add(sn.resolveBinding());
            }
            Node.setGlobalAttribute(IGNORE_TABLE, set);
            return ICheckerType.TRUE;
        }

    }

    protected class TryWithResourcesDeclChecker extends AbstractDeclChecker implements IJavaNodeChecker {

        @Override
        public final CheckType.CType check(Node node, IXASTNode javanode) {
            // Handles try-with-resources headers. Resources declared there are recorded as tracked
            // but ignored, so they are never reported.
            IXTryStatement xTryStatement = (IXTryStatement) javanode;

            for (IXExpression resource : xTryStatement.getResources()) {

                // A resource whose type is not a connection type ends the check for the whole
                // statement, and later resources are not examined.
                if (!isValidType(resolveBinding(resource))) {
                    return ICheckerType.DONT_CARE;
                }

                if (resource.getNodeType() == IXASTNode.VARIABLE_DECLARATION_EXPRESSION) { // VariableDeclarationExpression
                    IXVariableDeclarationExpression varDeclExpression = (IXVariableDeclarationExpression) resource;
                    // Only resources declared in the header are recorded; a resource that merely
                    // names an existing variable adds nothing here.
                    if (checkFragments(varDeclExpression.fragments(), true)) {
                        return ICheckerType.TRUE;
                    }
                }
            }
            return ICheckerType.DONT_CARE;
        }

        /**
         * A declared resource takes its declared type; any other resource expression is cast to a
         * name and its resolved type is used.
         */
        private IXTypeBinding resolveBinding(IXExpression expression) {
            if (expression.getNodeType() == IXASTNode.VARIABLE_DECLARATION_EXPRESSION) { // VariableDeclarationExpression
                return ((IXVariableDeclarationExpression) expression).getType().resolveBinding();
            }
            return ((IXName) expression).resolveTypeBinding();
        }
    }
}
