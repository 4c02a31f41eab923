/*
 * Defines a rule on top of OpenConnection that tracks JDBC connections. A type qualifies when
 * java.sql.DriverManager or java.sql.Connection appears in the hierarchy RulesUtil returns for it.
 * Calls named getConnection count as an open and calls named close count as a close.
 * java.sql.Connection is given as the valid super type, and the other overrides give the inherited
 * logic fixed answers, such as empty additional method lists.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.OpenConnection;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

public final class ODBIL extends OpenConnection {
    /**
     * Each package pairs with the type name at the same index in TYPES, so the two arrays must
     * keep the same length.
     */
    private static final String[] PKGS = new String[] { "java.sql", "java.sql" };

    private static final String[] TYPES = new String[] { "DriverManager", "Connection" };

    private static final String OPEN_METHOD = "getConnection";

    private static final String DEFAULT_ADDITIONAL_METHODS = "";

    private static final String DEFAULT_ADDITIONAL_OPEN_METHODS = "";

    public ODBIL(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected boolean isValidType(final IXTypeBinding tb) {
        if (tb == null) { return false; }
        // The check covers the whole hierarchy returned for tb, not only tb itself.
        final IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
        return RulesUtil.containEquals(tbs, PKGS, TYPES);
    }

    /**
     * Maps a method name to a label: close gives CLOSE, getConnection gives OPEN, and any other
     * name or an unresolved binding gives NEITHER. Parameters are not looked at.
     */
    protected String isValidMethod(final IXMethodBinding mb) {
        if (isNullBinding(mb)) { return "NEITHER"; }
        final String name = mb.getName();
        if ("close".equals(name)) {
            return "CLOSE";
        } else if (OPEN_METHOD.equals(name)) { return "OPEN"; }
        return "NEITHER";
    }

    @Override
    protected boolean ignoreMethodInvocation() {
        return true;
    }

    @Override
    protected IXSimpleName getValidMethodClass(final IXMethodInvocation methodInvocation) {
        return null;
    }

    @Override
    protected IXTypeBinding.TypeSet getValidSuperType() {
        final IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
        set.addClass("java.sql", "Connection");
        return set;
    }

    @Override
    protected String getDefaultAdditionalCloseMethod() {
        return DEFAULT_ADDITIONAL_METHODS;
    }

    @Override
    protected String getDefaultAdditionalOpenMethod() {
        return DEFAULT_ADDITIONAL_OPEN_METHODS;
    }
}
