/*
 * Reports handler methods whose RequestMapping annotation lists no entries, or more than one, in
 * its "method" member. The checker runs on method declarations and picks the first annotation
 * whose resolved type is RequestMapping. It then counts the entries of that annotation's "method"
 * array. Zero entries gives message 1 and more than one gives message 2, both formatted with the
 * method's name. The error is placed on the source annotation whose binding equals the chosen one.
 */
package com.ellelia.jtest.standards.rules.builtin.SPRING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Checks that every request mapping handles exactly one method.
 * An error is reported when the mapping declares no methods or more than one
 * method.
 */
public class REQMAP extends JavaRule {

    /**
     * Compared with the resolved annotation type's qualified name, so only this exact annotation
     * type matches.
     */
    private static final String REQUEST_MAPPING = "org.springframework.web.bind.annotation.RequestMapping";
    private static final String METHOD = "method";

    public REQMAP(JtestRuleTemplate template) {
        super(template);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(this::checkRequestMapping);
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

    }

    @Override
    protected int[] getHeadNodeTypes() {
        // method declarations
        return new int[] { IXASTNode.METHOD_DECLARATION };
    }

    private CheckType.CType checkRequestMapping(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

        final IXMethodDeclaration ixMethodDeclaration = (IXMethodDeclaration) javaNode;

        // Annotations that fail to resolve, or whose annotation type is a null binding, drop out
        // as nulls. If several RequestMapping annotations appear, only the first is examined.
        final Optional<IXAnnotationBinding> firstRequestMapping = ixMethodDeclaration.getAnnotations().stream()
                .map(IXAnnotation::resolveAnnotationBinding).filter(Objects::nonNull)
                .map(annotationBinding -> {
                    IXTypeBinding annotationType = annotationBinding.getAnnotationType();
                    if (isNullBinding(annotationType)) {
                        return null;
                    }
                    if (annotationType.getQualifiedName().equals(REQUEST_MAPPING)) {
                        return annotationBinding;
                    }
                    return null;
                }).filter(Objects::nonNull).findFirst();

        // Methods without the annotation produce no error.
        if (!firstRequestMapping.isPresent()) {
            return ICheckerType.FALSE;
        }
        final IXAnnotationBinding ixAnnotationBinding = firstRequestMapping.get();

        // 1: no methods declared, 2: more than one method declared
        final Integer option = Stream.of(ixAnnotationBinding.getAllMemberValuePairs())
                .filter(member -> member.getName().equals(METHOD))
                .map(IXMemberValuePairBinding::getValue)
                .filter(value -> value instanceof Object[])
                .findAny()
                .map(val -> {
                    // For example, method = {GET, POST} gives length 2 and option 2, while method
                    // = {GET} gives 0. If no pair named "method" has an array value, the Optional
                    // is empty and orElse yields 0, so nothing is reported.
                    int length = ((Object[]) val).length;
                    if (length == 0) {
                        return 1;
                    } else if (length > 1) {
                        return 2;
                    } else {
                        return 0;
                    }
                })
                .orElse(0);

        // Zero covers both exactly one listed method and the case with no array value to inspect.
        if (option.intValue() > 0) {
            String identifier = ixMethodDeclaration.getName().getIdentifier();
            // The position comes from the source annotation rather than the binding, and that
            // annotation is found by comparing bindings.
            Optional<IXAnnotation> first = getMatchingAnnotation(ixMethodDeclaration,
                                                                 ixAnnotationBinding);
            node.setAttribute("ERROR", new JtestError(getPosition(first.orElse(null)), getErrorMessage(option.intValue(), identifier)));
            return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
    }

    /**
     * Re-resolves each annotation on the method and returns the first whose binding isEqualTo the
     * chosen one. Annotations that do not resolve are skipped, and the result is empty if none
     * match.
     */
    private Optional<IXAnnotation> getMatchingAnnotation(IXMethodDeclaration ixMethodDeclaration,
            final IXAnnotationBinding ixAnnotationBinding) {
        return ixMethodDeclaration.getAnnotations().stream().map(ixAnnotation -> {
            IXAnnotationBinding bind = ixAnnotation.resolveAnnotationBinding();
            if (bind != null && bind.isEqualTo(ixAnnotationBinding)) {
                return ixAnnotation;
            }
            return null;
        }).filter(Objects::nonNull).findFirst();
    }
}
