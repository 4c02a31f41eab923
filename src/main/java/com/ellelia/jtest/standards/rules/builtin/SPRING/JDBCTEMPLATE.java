/*
 * Reports direct JDBC calls and, optionally, fields of Spring's SimpleJdbcTemplate type. The rule
 * reads a boolean option once in build and passes it, along with the rule itself, to a checker
 * that runs on method-invocation and field-declaration nodes. For an invocation, the resolved
 * method's name and declaring class are matched against four fixed pairs, each with its own
 * message number from 1 to 4. For a field, the declared type is compared with SimpleJdbcTemplate
 * and reported with message 5 when the option is on. All errors found for a node are attached to
 * it as one list under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.SPRING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class JDBCTEMPLATE extends AbstractParameterizedRule {

    /**
     * Holds only two final fields set at construction, and check builds a fresh error list on
     * every call, so no state carries between nodes.
     */
    static final class JdbcTemplateChecker implements IJavaNodeChecker {

        /**
         * Supplies getPosition and getErrorMessage, since this static nested class has no
         * enclosing rule instance of its own.
         */
        private final JDBCTEMPLATE _rule;
        private final boolean _checkSimpleJdbcTemplate;

        private JdbcTemplateChecker(JDBCTEMPLATE rule,
                boolean checkSimpleJdbcTemplate) {
            this._rule = rule;
            this._checkSimpleJdbcTemplate = checkSimpleJdbcTemplate;
        }

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            List<JtestError> errors = new ArrayList<>();

            if (javaNode instanceof IXMethodInvocation) {
                IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;

                IXMethodBinding methodBind = methodInvocation.resolveMethodBinding();
                // An unresolved call cannot be matched by declaring class, so it is skipped
                // without an error.
                if (XASTNodeUtil.isNullBinding(methodBind)) {
                    return ICheckerType.FALSE;
                }

                IXTypeBinding typeBind = methodBind.getDeclaringClass();
                String methodName = methodBind.getName();
                String qualifiedClassName = typeBind.getQualifiedName2();

                // Each pair is a distinct combination of class and method, so at most one of these
                // four tests matches a given call. For example, close() declared in
                // java.sql.Connection yields message 4, not message 2, which needs
                // createStatement.
                if (OPEN_CONNECTION_CLASS_NAME.equals(qualifiedClassName)
                        && OPEN_CONNECTION_METHOD_NAME.equals(methodName)) {
                    errors.add(new JtestError(_rule.getPosition(methodInvocation), _rule.getErrorMessage(1)));
                }
                if (PREPARE_STATEMENT_CLASS_NAME.equals(qualifiedClassName)
                        && PREPARE_STATEMENT_METHOD_NAME.equals(methodName)) {
                    errors.add(new JtestError(_rule.getPosition(methodInvocation), _rule.getErrorMessage(2)));
                }
                if (EXECUTE_QUERY_CLASS_NAME.equals(qualifiedClassName)
                        && EXECUTE_QUERY_METHOD_NAME.equals(methodName)) {
                    errors.add(new JtestError(_rule.getPosition(methodInvocation), _rule.getErrorMessage(3)));
                }
                if (CLOSE_CONNECTION_CLASS_NAME.equals(qualifiedClassName)
                        && CLOSE_CONNECTION_METHOD_NAME.equals(methodName)) {
                    errors.add(new JtestError(_rule.getPosition(methodInvocation), _rule.getErrorMessage(4)));
                }

            } else if (javaNode instanceof IXFieldDeclaration) {
                // The option gates only the field test; invocations are checked whatever its
                // value.
                if (_checkSimpleJdbcTemplate) {
                    IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration) javaNode;
                    IXTypeBinding xTypeBind = fieldDeclaration.getType().resolveBinding();
                    if (SIMPLE_JDBC_TEMPLATE_QUALIFIED_NAME.equals(
                            xTypeBind.getQualifiedName2())) {
                        errors.add(new JtestError(_rule.getPosition(fieldDeclaration), _rule.getErrorMessage(5)));
                    }
                }
            }

            // An empty list means no test matched, so nothing is attached and the node is not
            // flagged.
            if (errors.size() > 0) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * Static factory used by build because the constructor is private.
         */
        static JdbcTemplateChecker newInstance(JDBCTEMPLATE rule, boolean checkSimpleJdbcTemplate) {
            return new JdbcTemplateChecker(rule, checkSimpleJdbcTemplate);
        }
    }

    public JDBCTEMPLATE(JtestRuleTemplate template) {
        super(template);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
        // The option is read when the head node is built, so its value stays fixed for every node
        // the checker later visits.
        boolean checkSimpleJdbcTemplate = getBooleanStoreValue(CHECK_SIMPLE_JDBC_TEMPLATE);
        headNode.setNodeChecker(JdbcTemplateChecker.newInstance(this, checkSimpleJdbcTemplate));
    }

    /**
     * Pairs of declaring class and method name matched in the checker. java.sql.Connection appears
     * twice, paired with two different method names.
     */
    private static final String OPEN_CONNECTION_CLASS_NAME = "java.sql.DriverManager";
    private static final String OPEN_CONNECTION_METHOD_NAME = "getConnection";
    private static final String PREPARE_STATEMENT_CLASS_NAME = "java.sql.Connection";
    private static final String PREPARE_STATEMENT_METHOD_NAME = "createStatement";
    private static final String EXECUTE_QUERY_CLASS_NAME = "java.sql.Statement";
    private static final String EXECUTE_QUERY_METHOD_NAME = "executeQuery";
    private static final String CLOSE_CONNECTION_CLASS_NAME = "java.sql.Connection";
    private static final String CLOSE_CONNECTION_METHOD_NAME = "close";
    private static final String SIMPLE_JDBC_TEMPLATE_QUALIFIED_NAME = "org.springframework.jdbc.core.simple.SimpleJdbcTemplate";

    /**
     * Key passed to getBooleanStoreValue in build to read whether fields are checked.
     */
    public static final String CHECK_SIMPLE_JDBC_TEMPLATE = "CHECK_SIMPLE_JDBC_TEMPLATE";
    public static final boolean CHECK_SIMPLE_JDBC_TEMPLATE_DEFAULT = true;

    @Override
    protected int[] getHeadNodeTypes() {
        // method invocations and field declarations
        return new int[] { IXASTNode.METHOD_INVOCATION,
                IXASTNode.FIELD_DECLARATION };
    }

}
