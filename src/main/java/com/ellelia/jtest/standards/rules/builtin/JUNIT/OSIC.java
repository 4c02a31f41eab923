/*
 * Reports constructors in JUnit 3 and JUnit 4 test classes. A constructor that JUnitUtil
 * classifies as JUnit 3 can get up to two errors. It gets message 2 when its body has neither a
 * super(...) statement nor an invocation resolving to a constructor, and message 1 when the body
 * holds more than one statement. Other constructors, outside parameterized JUnit 4 classes, always
 * get message 1. Errors are stored as a list under "ERRORS" for DefaultJavaErrorDisplay, which is
 * why one node may carry two.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * This rule check for invalid initialization code in JUnit3 and JUnit4 Tests.
 * One error message is displayed if a constructor has more than one statement and a different one is displayed
 * for a JUnit3 constructor without any call to a super or other constructor.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class OSIC extends JavaRule {

    // Only method declarations are dispatched; constructors arrive as method declarations and are
    // recognized with isConstructor.
    private static final int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};

    public OSIC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The multi-error display is needed because the JUnit 3 branch can attach two errors to
        // one constructor.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
        // The declaration must be a JUnit 4 or JUnit 3 test in JUnitUtil's terms; everything else
        // is ignored.
        if (!JUnitUtil.isJUnitTest(javanode, JUnitUtil::isJUnit4Test, JUnitUtil::isJUnit3Test)) {
            return ICheckerType.FALSE;
        }

        IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)javanode;

        // for JUnit3, check for super() called and number of constructor body statements
        if (JUnitUtil.isJUnitTest(javanode, JUnitUtil::isJUnit3Test)) {
            if (methodDeclaration.isConstructor()) {
                // Only top-level statements of the constructor body are scanned, for this and the
                // two checks below.
                boolean hasSuper = methodDeclaration.getBody().statements().stream()
                        .anyMatch(ixStatement -> ixStatement instanceof IXSuperConstructorInvocation);
                // Statements that are method invocations with a resolved binding count when that
                // binding is a constructor; unresolved invocations are filtered out before the
                // cast.
                boolean hasConstructor = methodDeclaration.getBody().statements().stream()
                        .filter(ixStatement -> ixStatement instanceof IXMethodInvocation &&
                                ((IXMethodInvocation)ixStatement).resolveMethodBinding() != null)
                        .anyMatch(ixStatement -> ((IXMethodBinding) Objects.requireNonNull(((IXMethodInvocation) ixStatement).resolveMethodBinding())).isConstructor());

                // Example: a body of super(name); init(); has two statements, so message 1 is
                // added even though super is present.
                boolean hasMoreThanOne = methodDeclaration.getBody().statements().size() > 1;

                List<JtestError> errors = new ArrayList<>();
                // Example: an empty body has neither a super call nor a constructor call, so only
                // message 2 is added.
                if (!hasSuper && !hasConstructor) {
                    errors.add(new JtestError(getPosition(methodDeclaration.getName()),
                            getErrorMessage(2)));
                }
                if (hasMoreThanOne) {
                    errors.add(new JtestError(getPosition(methodDeclaration.getName()), getErrorMessage(1)));
                }
                // A JUnit 3 constructor returns here in every case, so it never reaches the
                // parameterized or generic checks below.
                if (!errors.isEmpty()) {
                    node.setAttribute("ERRORS", errors);
                    return ICheckerType.TRUE;
                }
                return ICheckerType.FALSE;
            }
        }

        // for parameterized test, the constructor is used to pass parameters, so skip it
        IXMethodBinding ixMethodBinding = methodDeclaration.resolveBinding();
        // An unresolved binding skips this exemption, so the constructor can still be reported
        // below.
        if (!isNullBinding(ixMethodBinding) &&
                JUnitUtil.isJunit4Parametrized(ixMethodBinding.getDeclaringClass())){
            return ICheckerType.FALSE;
        }

        // for remaining tests, report any constructor
        if (!methodDeclaration.isConstructor()) {
            return ICheckerType.FALSE;
        }

        // Reached only by a constructor that was not handled as JUnit 3 and whose class is not
        // JUnit 4 parameterized; it always gets message 1.
        node.setAttribute("ERRORS", Collections.singletonList(
                new JtestError(getPosition(methodDeclaration.getName()), getErrorMessage(1))));
        return ICheckerType.TRUE;
    }
}
