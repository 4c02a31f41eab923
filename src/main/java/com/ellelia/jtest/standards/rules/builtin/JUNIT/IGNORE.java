/*
 * Flags JUnit 5 test methods that carry the JUnit 4 @Ignore annotation when no JUnit 4 migration
 * support is found on their enclosing type or its class hierarchy. The framework hands each method
 * declaration to check. check keeps only JUnit 5 tests that have org.junit.Ignore, then asks
 * isMigrationSupport about the enclosing type and, if that fails, about each class in its
 * hierarchy. A type counts as supporting migration if it has @EnableJUnit4MigrationSupport or an
 * @ExtendWith whose single value is the IgnoreCondition class literal. When nothing supports it,
 * one JtestError is stored on the node under "ERROR" and TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.List;

/**
 * Check in J-Unit test methods for @Ignore annotation
 * Example of invalid declaration:
 *  @Ignore
 *  @Test
 *  public void  whenSortedMonitorsAreRetrievedThenReturnsSortedMonitors() throws MonitorNotFoundException{

 *  }
 */
public class IGNORE extends JavaRule {
    /**
     * Fully qualified names: this one and the next are passed to getAnnotations on the type, and
     * IGNORE_CONDITION is compared with a resolved binding's qualified name.
     */
    private static final String ENABLEJUNIT4MIGRATIONSUPPORT_ANNOTATION =
            "org.junit.jupiter.migrationsupport.EnableJUnit4MigrationSupport"; //$NON-NLS-1$
    private static final String EXTENDWITH_ANNOTATION = "org.junit.jupiter.api.extension.ExtendWith"; //$NON-NLS-1$
    private static final String IGNORE_CONDITION =
            "org.junit.jupiter.migrationsupport.conditions.IgnoreCondition"; //$NON-NLS-1$
    private static final String IGNORE_ANNOTATION = "org.junit.Ignore"; //$NON-NLS-1$

    /**
     * Only method declarations are dispatched to check, and the cast at the start of check relies
     * on that.
     */
    private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_DECLARATION};

    public IGNORE(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The single error display matches check, which stores exactly one JtestError under
        // "ERROR" per reported method.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Returns TRUE to report the method and FALSE otherwise; each early exit falls through to
     * FALSE.
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xJavanode) {
        IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) xJavanode ;
        if (JUnitUtil.isJUnitTest(xMethodDeclaration, JUnitUtil::isJUnit5Test)) {
            List<IXAnnotation> ignoreAnnotation = xMethodDeclaration
                    .getAnnotations(IGNORE_ANNOTATION);
            // Several @Ignore annotations still give one report, positioned at the first.
            if (ignoreAnnotation.size() != 0) {
                IXAbstractTypeDeclaration xEnclosingType = xMethodDeclaration.getEnclosingType2();
                // The enclosing type is tested directly first, so the hierarchy is resolved only
                // when the type itself has no support.
                if (!isMigrationSupport(xEnclosingType)) {
                    // Support declared on a base test class also suppresses the report, because
                    // every class binding in the hierarchy gets the same isMigrationSupport test.
                    List<IXTypeBinding> xHierarchy = xEnclosingType.resolveBinding()
                            .getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
                    boolean valid = false;
                    for(IXTypeBinding xLevel : xHierarchy) {
                        try {
                            IXAbstractTypeDeclaration xRawType = xLevel.getAbstractTypeDeclaration();
                            // A null declaration means no source type is available for this level;
                            // it is skipped and the search goes on.
                            if (xRawType != null && isMigrationSupport(xRawType)) {
                                valid = true;
                                break;
                            }
                        } catch (ParseException e) {
                            // A base class that cannot be parsed, or is too big, ends the search
                            // with valid set to true, so no violation is reported when the
                            // hierarchy cannot be fully examined.
                            ParasoftLogger.getLogger().error("Cannot parse base classes for JUNIT.IGNORE rule" , e);
                            valid = true;
                            break;
                        } catch (BigFileException e) {
                            ParasoftLogger.getLogger().error("Cannot parse base classes for JUNIT.IGNORE rule. File too big" , e);
                            valid = true;
                            break;
                        }
                    }

                    if (!valid) {
                        // Message 1 takes the method's simple name, and the position is the first
                        // @Ignore annotation rather than the method name.
                        JtestError error = new JtestError(getPosition(ignoreAnnotation.get(0)),
                                getErrorMessage(1, xMethodDeclaration.getName().getIdentifier()));
                        node.setAttribute("ERROR", error);
                        return ICheckerType.TRUE;
                    }

                }
            }
        }
        return ICheckerType.FALSE;
    }

    private boolean isMigrationSupport(IXAbstractTypeDeclaration xEnclosingType) {
        List<IXAnnotation> enableJUnit4MigrationSupport = xEnclosingType
                .getAnnotations(ENABLEJUNIT4MIGRATIONSUPPORT_ANNOTATION);
        if (enableJUnit4MigrationSupport.size() > 0) {
            return true;
        }
        List<IXAnnotation> extendWiths = xEnclosingType.getAnnotations(EXTENDWITH_ANNOTATION);
        if (extendWiths.size() > 0) {
            for (IXAnnotation xExtendWith : extendWiths) {
                // Marker and named-member forms such as @ExtendWith(value = ...) are not
                // single-member annotations and are skipped.
                if (xExtendWith.getNodeType() != IXAnnotation.SINGLE_MEMBER_ANNOTATION) {
                    continue;
                }
                IXSingleMemberAnnotation xExtendWithSingleMember = (IXSingleMemberAnnotation) xExtendWith;
                IXExpression xExpression = xExtendWithSingleMember.getValue();
                // An array value such as @ExtendWith({A.class, IgnoreCondition.class}) is not a
                // type literal, so it is skipped here.
                if (xExpression.getNodeType() != IXASTNode.TYPE_LITERAL) {
                    continue;
                }
                IXType xType = ((IXTypeLiteral) xExpression).getType();
                if (xType == null) {
                    continue;
                }
                IXTypeBinding xTypeBindingExtension = xType.resolveBinding();
                // An unresolved extension type gives a null binding and does not count as support.
                if (xTypeBindingExtension != null && xTypeBindingExtension.getQualifiedName().equals(IGNORE_CONDITION)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
