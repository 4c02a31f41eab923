/*
 * Configures an AbstractCloseConnection rule for java.sql.Statement and java.sql.ResultSet types,
 * where only a close() with no arguments counts as closing and java.sql.Connection is the valid
 * super type. It adds a configurable list of qualified type names to skip. During build, the
 * SKIP_LIST value is parsed into _skipList. addAdditionalIgnoreVariable then marks each variable
 * of a skipped type as ignored, along with the variables it flows into by assignment. Alias
 * tracking follows the variable's life path inside the method, through branches and assignments.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.SimpleNameUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RRWD extends AbstractCloseConnection {
    /**
     * Pairs index by index with TYPES, so both arrays keep the same length.
     */
    private static final String[] PKGS = new String[] { "java.sql", "java.sql" };

    private static final String[] TYPES = new String[] { "Statement", "ResultSet" };

    private static final String DEFAULT_ADDITIONAL_METHODS = "";

    /**
     * 属性：忽略类列表
     */
    public static final String SKIP_LIST = "SKIP_LIST";  //$NON-NLS-1$
    /**
     * 忽略列表的默认值
     */
    public static final String SKIP_LIST_DEFAULT = "org.springframework.jdbc.core.JdbcTemplate";  //$NON-NLS-1$

    /* 忽略类 */
    private Set<String> _skipList = null;

    public RRWD(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Walks a life path and adds each variable binding reached through assignment to
     * ignoreVariables. A branch recurses into the path of every branch. A name on the left of an
     * assignment is added and its next step is followed. A name on the right resolves the variable
     * it is assigned to, adds it, and then follows both the rest of this path and that variable's
     * own life path. For example, walking t through `a = t; b = a;` marks a, and then b through
     * a's path.
     */
    private void checkAlias(final Set ignoreVariables, final IXSimpleName.ILifePath alias) {
        if (alias == null) { return; }
        if (alias instanceof IXSimpleName.IBranch) {
            final IXSimpleName.IBranch branch = (IXSimpleName.IBranch) alias;
            final Iterator<Map.Entry<IXASTNode, IXSimpleName.ILifePath>> iter = branch.getBranchIterator();
            while (iter.hasNext()) {
                final Map.Entry<IXASTNode, IXSimpleName.ILifePath> entry = iter.next();
                final IXSimpleName.ILifePath path = entry.getValue();
                checkAlias(ignoreVariables, path);
            }
        } else if (alias.isInLeftAssignment()) {
            final IXSimpleName name = alias.getName();
            final IXVariableBinding vb = (IXVariableBinding) name.resolveBinding();
            ignoreVariables.add(vb);
            final IXTypeBinding tb = vb.getType();
            if (isValidType(tb)) {
                ignoreVariables.add(vb);
            }
            this.checkAlias(ignoreVariables, alias.getNext());
        } else if (alias.isInRightAssignment()) {
            final IXSimpleName assign = SimpleNameUtil.getLifeAssignmentName(alias.getName());
            // Only an assignment target that is a variable is followed; any other target ends this
            // part of the walk.
            if (assign != null && assign.isVariable()) {
                final IXVariableBinding vb = (IXVariableBinding) assign.resolveBinding();
                ignoreVariables.add(vb);
                this.checkAlias(ignoreVariables, alias.getNext());
                this.checkAlias(ignoreVariables, assign.getLifePathInMethod());
            }
        }
    }

    private boolean isAdditionalSkipType(final IXTypeBinding tb) {
        // An unresolved type never matches. Otherwise the qualified name must exactly equal one
        // entry of the configured list.
        return (!isNullBinding(tb)) ? _skipList.contains(tb.getQualifiedName()) : false;
    }

    protected void addAdditionalIgnoreVariable(final Node node, final IXSimpleName javanode, final Set ignoreVariables) {
        IXBinding binding = javanode.resolveBinding();
        if (!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE) {
            IXVariableBinding vb = (IXVariableBinding) binding;
            // Variables that are already ignored are skipped, so the alias walk is not started
            // again for the same binding.
            if (!isNullBinding(vb) && !ignoreVariables.contains(vb)) {
                final IXTypeBinding tb = vb.getType();
                if (isAdditionalSkipType(tb)) {
                    checkAlias(ignoreVariables, javanode.getLifePathInMethod());
                }
            }
        }
    }

    protected void build(Node headNode) {
        super.build(headNode);
        // Runs after the inherited build. The stored SKIP_LIST text is parsed by ListModel with
        // ';' as the separator, and the entries become the skip set.
        _skipList = new HashSet<String>(new ListModel(";").load(this.getStringStoreValue(SKIP_LIST)).getList());
    }

    protected String getDefaultAdditionalCloseMethod() {
        return DEFAULT_ADDITIONAL_METHODS;
    }

    @Override
    protected IXTypeBinding.TypeSet getValidSuperType() {
        final IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
        set.addClass("java.sql", "Connection");
        return set;
    }

    @Override
    protected boolean ignoreMethodInvocation() {
        return true;
    }

    @Override
    protected boolean isValidConnectionMethod(final IXMethodInvocation methodInvocation) {
        return false;
    }

    @Override
    protected boolean isValidMethod(final IXMethodBinding mb) {
        if (mb == null) { return false; }
        final String name = mb.getName();
        if (!"close".equals(name)) { return false; }
        if (mb.getParameterTypes().length == 0) { return true; }
        return false;
    }

    @Override
    protected boolean isValidType(final IXTypeBinding tb) {
        if (tb == null) { return false; }
        final IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
        return RulesUtil.containEquals(tbs, PKGS, TYPES);
    }
}
