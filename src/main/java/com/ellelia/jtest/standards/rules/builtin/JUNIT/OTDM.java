/*
 * Reports test classes that declare no teardown step for their JUnit generation. getClassType
 * classifies each type declaration. It checks for JUnit 4 test methods first, then JUnit 5 test
 * methods, then a JUnit 3 TestCase class, and otherwise treats the type as a plain class. The
 * matching ETestType constant decides whether a teardown exists, and plain classes always pass.
 * When the teardown is missing, a single error at the type's name is stored on the node under
 * ERRORS, with the expected teardown form filled into message 1.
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

public class OTDM extends JavaRule {
    // type declaration nodes
    private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

    /**
     * Each constant pairs the text shown in the message with the name or fully qualified
     * annotation it searches for, and overrides hasAfterMethodDefined with its own search.
     */
    private enum ETestType {
        JUNIT3_TEST_CLASS("tearDown()", "tearDown") {
            @Override
            boolean hasAfterMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                // A JUnit 3 teardown is found by simple method name alone, so any method called
                // tearDown counts whatever its parameters or modifiers.
                return Stream.of(xTypeDeclaration.getMethods())
                        .map(IXMethodDeclaration::getName)
                        .map(IXSimpleName::getIdentifier)
                        .anyMatch(sAfterAnnotationOrMethodFQN::equals);
            }
        },
        JUNIT4_TEST_CLASS("@After", "org.junit.After") {
            @Override
            boolean hasAfterMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                // The method reference is bound to this constant, so hasAfterAnnotation looks for
                // this constant's org.junit.After name.
                return Stream.of(xTypeDeclaration.getMethods())
                        .anyMatch(JUNIT4_TEST_CLASS::hasAfterAnnotation);

            }
        },
        JUNIT5_TEST_CLASS("@AfterEach", "org.junit.jupiter.api.AfterEach") {
            @Override
            boolean hasAfterMethodDefined(IXTypeDeclaration xTypeDeclaration) {
                return Stream.of(xTypeDeclaration.getMethods())
                        .anyMatch(JUNIT5_TEST_CLASS::hasAfterAnnotation);
            }
        },
        /**
         * These empty strings are never shown, because this constant keeps the default
         * hasAfterMethodDefined that always returns true.
         */
        COMMON_CLASS("", "");

        final String sAfterAnnotationOrMethodName;
        final String sAfterAnnotationOrMethodFQN;

        ETestType(String sAfterAnnotationOrMethodName, String sAfterAnnotationOrMethodFQN){
            this.sAfterAnnotationOrMethodName = sAfterAnnotationOrMethodName;
            this.sAfterAnnotationOrMethodFQN = sAfterAnnotationOrMethodFQN;
        }

        /**
         * This default answer is used only by COMMON_CLASS, so a class classified as non-test is
         * never reported.
         */
        boolean hasAfterMethodDefined(IXTypeDeclaration xTypeDeclaration){
            return true;
        }

        private boolean hasAfterAnnotation(IXMethodDeclaration xMethodDeclaration){
            // getAnnotations is given a one-element array holding this constant's qualified name;
            // a non-empty result means the method carries that annotation.
            return !xMethodDeclaration.getAnnotations(new String[]{sAfterAnnotationOrMethodFQN}).isEmpty();
        }
    }

    public OTDM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(getNodeChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
        return (node, astNode) -> {
            IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) astNode;
            ETestType classType = getClassType(xTypeDeclaration);
            // FALSE means no violation for this type, and nothing is stored on the node.
            if(classType.hasAfterMethodDefined(xTypeDeclaration)){
                return ICheckerType.FALSE;
            }
            // For example, a JUnit 4 class with no @After method gets message 1 with "@After"
            // filled in.
            String sErrorMessage = getErrorMessage(1, classType.sAfterAnnotationOrMethodName);
            JtestError error = new JtestError(getPosition(xTypeDeclaration.getName()), sErrorMessage);
            node.setAttribute("ERRORS", Collections.singletonList(error));
            return ICheckerType.TRUE;
        };
    }


    /**
     * Order matters: a class with methods that JUnitUtil counts as both JUnit 4 and JUnit 5 tests
     * is treated as JUnit 4, and the JUnit 3 tearDown check applies only when neither kind is
     * found.
     */
    private ETestType getClassType(IXTypeDeclaration xTypeDeclaration){
        ETestType classType = isJUnit4TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT4_TEST_CLASS){
            return classType;
        }
        classType = isJUnit5TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT5_TEST_CLASS){
            return classType;
        }
        classType = isJUnit3TestClass(xTypeDeclaration);
        if(classType == ETestType.JUNIT3_TEST_CLASS){
            return classType;
        }

        return ETestType.COMMON_CLASS;
    }

    private ETestType isJUnit5TestClass(IXTypeDeclaration xTypeDeclaration) {
        return Stream.of(xTypeDeclaration.getMethods())
                .filter(JUnitUtil::isJunit5TestMethod)
                .findAny()
                .map(isAny -> ETestType.JUNIT5_TEST_CLASS)
                .orElse(ETestType.COMMON_CLASS);
    }

    private ETestType isJUnit4TestClass(IXTypeDeclaration xTypeDeclaration) {
        return Stream.of(xTypeDeclaration.getMethods())
                .filter(JUnitUtil::isJUnit4TestMethod)
                .findAny()
                .map(isAny -> ETestType.JUNIT4_TEST_CLASS)
                .orElse(ETestType.COMMON_CLASS);
    }

    private ETestType isJUnit3TestClass(IXTypeDeclaration xTypeDeclaration) {
        return JUnitUtil.isJUnit3TestCaseClass(xTypeDeclaration)
                ? ETestType.JUNIT3_TEST_CLASS
                : ETestType.COMMON_CLASS;
    }
}
