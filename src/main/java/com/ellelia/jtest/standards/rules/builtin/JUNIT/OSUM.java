/*
 * Reports type declarations recognized as JUnit 3, 4 or 5 test classes that do not declare a
 * set-up method of their kind. getClassType tries JUnit 4, then JUnit 5, then JUnit 3, and the
 * first match wins. ETestType holds, for each kind, the name shown in the message and the name
 * matched, and its hasBeforeMethodDefined checks the methods that getMethods returns. COMMON_CLASS
 * always answers that a set-up method exists, so classes not recognized as tests are never
 * reported.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.Collections;
import java.util.stream.Stream;

/**
 * Reports test classes that do not define a set-up method (setUp(), @Before or @BeforeEach)
 */
public class OSUM extends JavaRule {
    /**
     * Each type declaration is checked once as a whole; its methods are inspected through
     * getMethods.
     */
    private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

    public OSUM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Uses the multi-error display; the checker stores a one-element list under "ERRORS".
        headNode.setNodeChecker( getNodeChecker());
        headNode.setErrorDisplay( new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
        // Casts to IXTypeDeclaration, classifies the type, and reports it at its name when the
        // matching set-up method is absent.
        return (node, astNode) -> {
            IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration)astNode;
            ETestType classType = getClassType(xTypeDeclaration); 
            // Example: a class with a JUnit 4 @Test method and no @Before method is typed
            // JUNIT4_TEST_CLASS, the check is false, and an error is raised.
            if(!classType.hasBeforeMethodDefined(xTypeDeclaration)) {
                // The message argument is the display form, such as "@Before" or "setUp()", not
                // the qualified name used for matching.
                String sErrorMessage = getErrorMessage(1, classType.sBeforeAnnotationOrMethodName);
                JtestError error = new JtestError(getPosition(xTypeDeclaration.getName()), sErrorMessage);
                node.setAttribute("ERRORS", Collections.singletonList(error));
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        };
    }

    private ETestType getClassType(IXTypeDeclaration xTypeDeclaration) {
        ETestType classType = this.isJUnit4TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT4_TEST_CLASS) {
            return classType;
        }
        classType = this.isJUnit5TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT5_TEST_CLASS) {
            return classType;
        }
        classType = this.isJUnit3TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT3_TEST_CLASS) {
            return classType;
        }

        return ETestType.COMMON_CLASS;
    }

    /**
     * Any one method accepted by JUnitUtil.isJunit5TestMethod makes the class JUnit 5; otherwise
     * COMMON_CLASS is returned so getClassType can go on.
     */
    private ETestType isJUnit5TestClass(IXTypeDeclaration xTypeDeclaration) {
        return Stream.of(xTypeDeclaration.getMethods())
                .filter(JUnitUtil::isJunit5TestMethod)
                .findAny()
                .map((IXMethodDeclaration xMethodDeclaration) -> ETestType.JUNIT5_TEST_CLASS)
                .orElse(ETestType.COMMON_CLASS);
    }

    /**
     * Same as the JUnit 5 check but with JUnitUtil.isJUnit4TestMethod.
     */
    private ETestType isJUnit4TestClass(IXTypeDeclaration xTypeDeclaration) {
        return Stream.of(xTypeDeclaration.getMethods())
                .filter(JUnitUtil::isJUnit4TestMethod)
                .findAny()
                .map((IXMethodDeclaration xMethodDeclaration) -> ETestType.JUNIT4_TEST_CLASS)
                .orElse(ETestType.COMMON_CLASS);
    }

    /**
     * JUnit 3 status comes from the class itself via JUnitUtil, not from its methods.
     */
    private ETestType isJUnit3TestClass(IXTypeDeclaration xTypeDeclaration){
        return JUnitUtil.isJUnit3TestCaseClass(xTypeDeclaration) 
                ? ETestType.JUNIT3_TEST_CLASS
                : ETestType.COMMON_CLASS; 
    }

    /**
     * Each constant pairs a display name for the message with a second name; the annotation kinds
     * match that second name as an annotation, and JUNIT3_TEST_CLASS matches it as a method name.
     */
    private static enum ETestType {
        /**
         * Matches any method whose identifier is setUp, whatever its parameters or modifiers; the
         * "setUp" second field is a plain name, not a qualified one.
         */
        JUNIT3_TEST_CLASS("setUp()", "setUp"){
            @Override
            boolean hasBeforeMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                return Stream.of(xTypeDeclaration.getMethods())
                        .map(IXMethodDeclaration::getName)
                        .map(IXSimpleName::getIdentifier)
                        .anyMatch(JUNIT3_TEST_CLASS.sBeforeAnnotationOrMethodFQN::equals);
            }
        },

        /**
         * Passes if any method carries org.junit.Before.
         */
        JUNIT4_TEST_CLASS("@Before", "org.junit.Before"){
            @Override
            boolean hasBeforeMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                return Stream.of(xTypeDeclaration.getMethods())
                        .anyMatch(JUNIT4_TEST_CLASS::hasBeforeAnnotation);
            }
        },

        /**
         * Passes if any method carries org.junit.jupiter.api.BeforeEach.
         */
        JUNIT5_TEST_CLASS("@BeforeEach", "org.junit.jupiter.api.BeforeEach"){
            @Override
            boolean hasBeforeMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                return Stream.of(xTypeDeclaration.getMethods())
                        .anyMatch(JUNIT5_TEST_CLASS::hasBeforeAnnotation);
            }
        },

        /**
         * Empty names are never used for COMMON_CLASS, because it keeps the default
         * hasBeforeMethodDefined, which returns true.
         */
        COMMON_CLASS("", "");

        final String sBeforeAnnotationOrMethodName;
        final String sBeforeAnnotationOrMethodFQN;

        private ETestType(String sBeforeAnnotationOrMethodName, String sBeforeAnnotationOrMethodFQN) {
            this.sBeforeAnnotationOrMethodName = sBeforeAnnotationOrMethodName;
            this.sBeforeAnnotationOrMethodFQN = sBeforeAnnotationOrMethodFQN;
        }

        /**
         * Default for constants that do not override it; only COMMON_CLASS relies on it, which is
         * how non-test classes avoid reports.
         */
        boolean hasBeforeMethodDefined(IXTypeDeclaration xTypeDeclaration) {
            return true;
        }

        /**
         * Uses this constant's second field as the annotation name; it is called only by the JUnit
         * 4 and JUnit 5 constants.
         */
        private boolean hasBeforeAnnotation(IXMethodDeclaration xMethodDeclaration) {
            return !xMethodDeclaration.getAnnotations(sBeforeAnnotationOrMethodFQN).isEmpty();
        }
    }
}
