/*
 * Builds, for this rule id, a table of the whole project that maps a declared type's name to the
 * one kind of authentication-failure finding it has, then checks each type declaration against
 * that table. getAuthenticationFailureClasses queries the globals API in a fixed priority and
 * keeps only the first category that is not empty, so every entry shares one EViolationType. check
 * looks up the current type by its simply qualified name and asks that enum constant which name
 * nodes to flag, one error per node. A type that is missing from the table, or whose constant
 * yields no nodes, gets no error.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.IRuleContextService;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builtin implementation of PBFA.
 * Reports the classes that handle authentication failures (failure events, failure handlers,
 * security configure methods) or, failing those, the classes that start a Spring application.
 */
public class PBFA extends LicensedJavaRule implements IGlobalRule, IJtestLogger {

    /**
     * Compared against every qualified name in a created type's hierarchy, so creating any subtype
     * of this interface counts as a match.
     */
    private static final String _APPLICATION_CONTEXT = "org.springframework.context.ApplicationContext";
    private static final String _ON_AUTHENTICATION_FAILURE = "onAuthenticationFailure";
    private static final String _NOT_EXISTS_IN_DB = "not_exists_in_db";

    /**
     * Each constant carries the index passed to getErrorMessage and decides which name nodes
     * inside a matched type receive an error. The base getNodeForViolation flags the type's own
     * name.
     */
    private enum EViolationType {
        AUTHENTICATION_FAILURE_EVENT_CLASS(1),
        /**
         * Flags every method named onAuthenticationFailure, whatever its parameters, and ignores
         * nodeFQName. A handler type with no such method yields an empty list and so no error.
         */
        AUTHENTICATION_FAILURE_HANDLER_CLASS(2) {
            @Override
            public List<IXSimpleName> getNodeForViolation(IXTypeDeclaration xTypeDeclaration, String nodeFQName) {
                List<IXMethodDeclaration> xMethodDeclaration = xTypeDeclaration.findSubNodes(new int[]{IXASTNode.METHOD_DECLARATION});
                return xMethodDeclaration.stream()
                        .map(IXMethodDeclaration::getName)
                        .filter(xSimpleName -> _ON_AUTHENTICATION_FAILURE.equals(xSimpleName.getIdentifier()))
                        .collect(Collectors.toList());
            }
        },
        /**
         * Keeps only methods whose binding resolves and whose name-with-parameters signature
         * equals nodeFQName exactly; unresolved methods are dropped rather than reported.
         */
        CONFIGURE_METHOD(3) {
            @Override
            public List<IXSimpleName> getNodeForViolation(IXTypeDeclaration xTypeDeclaration, String nodeFQName) {
                List<IXMethodDeclaration> xMethodDeclarations = xTypeDeclaration.findSubNodes(new int[]{IXASTNode.METHOD_DECLARATION});
                return xMethodDeclarations.stream()
                        .filter(xMethodDeclaration -> {
                            IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
                            // nodeFQName is never null here, because createRuleViolationData falls
                            // back to the type name. A signature that is absent maps to null and
                            // simply fails the equals.
                            if (isNullBinding(xMethodBinding) || !nodeFQName.equals(XUtil.getNameWithParamsSignature(xMethodBinding).orElse(null))) {
                                return false;
                            } else {
                                return true;
                            }
                        })
                        .map(IXMethodDeclaration::getName)
                        .collect(Collectors.toList());
            }
        },
        /**
         * The globals query behind this constant finds types with a main method. Such a type is
         * reported on its name only if its body also calls a SpringApplication.run entry point or
         * creates an ApplicationContext subtype.
         */
        SPRING_APPLICATION_CLASS_USAGE(4) {
            @Override
            public List<IXSimpleName> getNodeForViolation(IXTypeDeclaration xTypeDeclaration, String nodeFQName) {
                // Both branches return the same base result. The order only decides which scan
                // runs first, and the creation scan is skipped once a run call is found.
                if(hasSpringRunMethodInvocation(xTypeDeclaration)) {
                   return super.getNodeForViolation(xTypeDeclaration, nodeFQName);
                }
                else if(hasApplicationContextInstanceCreation(xTypeDeclaration)) {
                    return super.getNodeForViolation(xTypeDeclaration, nodeFQName);
                }
                return Collections.emptyList();
            }

            private boolean hasApplicationContextInstanceCreation(IXTypeDeclaration xTypeDeclaration) {
                // Creations whose type binding does not resolve are filtered out, so they never
                // match.
                List<IXClassInstanceCreation> xCLassInstanceCreation = xTypeDeclaration.findSubNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
                return xCLassInstanceCreation.stream()
                        .map(IXClassInstanceCreation::getType)
                        .map(IXType::resolveBinding)
                        .filter(Objects::nonNull)
                        .anyMatch(xTypeBinding -> isSubType(xTypeBinding, _APPLICATION_CONTEXT));
            }

            private boolean hasSpringRunMethodInvocation(IXTypeDeclaration xTypeDeclaration) {
                // Resolved callee names are compared verbatim with the Type$method(paramTypes)
                // strings in _SPRING_APPLICATION_ENTRY_POINTS. Invocations that do not resolve are
                // skipped.
                List<IXMethodInvocation> xMethodInvocations = xTypeDeclaration.findSubNodes(new int[]{IXASTNode.METHOD_INVOCATION});
                return xMethodInvocations.stream()
									   .map(IXMethodInvocation::resolveMethodBinding)
									   .filter(Objects::nonNull)
									   .map(IXMethodBinding::getFullyQualifiedName)
									   .anyMatch(_SPRING_APPLICATION_ENTRY_POINTS::contains);
            }
        };

        /**
         * Index passed to getErrorMessage when reporting this kind; the values run from 1 to 4 in
         * declaration order.
         */
        final int messageIndex;

        /**
         * Returns true when any type in the hierarchy from RulesUtil.getTypeHierarchy has exactly
         * the given qualified name. Hierarchy entries with no qualified name are skipped.
         */
        protected boolean isSubType(IXTypeBinding xTypeBinding, String superClassFQName) {
            return Stream.of(RulesUtil.getTypeHierarchy(xTypeBinding, false, false, true))
                    .map(IXTypeBinding::getQualifiedName)
                    .filter(Objects::nonNull)
                    .anyMatch(superClassFQName::equals);
        }

        EViolationType(int messageIndex) {
            this.messageIndex = messageIndex;
        }

        /**
         * Default: a single error on the declared type's name node.
         */
        List<IXSimpleName> getNodeForViolation(IXTypeDeclaration xTypeDeclaration, String nodeFQName) {
            return Collections.singletonList(xTypeDeclaration.getName());
        }
    }

    /**
     * Exact signatures, matched against IXMethodBinding.getFullyQualifiedName. A run overload with
     * other parameter types does not match.
     */
    private static final Set<String> _SPRING_APPLICATION_ENTRY_POINTS = new HashSet<>(Arrays.asList(
            "org.springframework.boot.SpringApplication$run(java.lang.Class,java.lang.String[])",
            "org.springframework.boot.SpringApplication$run(java.lang.String[])"
    ));

    public PBFA(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Runs once per type declaration, the only head node type this rule declares.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return new int[]{IXASTNode.TYPE_DECLARATION};
    }

    /**
     * Returns TRUE and stores the error list under the ERRORS attribute only when the type is in
     * the table and at least one node was found.
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
        // The violation table comes from the shared rule context service under this rule's id. The
        // lambda tells the service how to build that table.
        IRuleContextService<RuleViolationData> service = (IRuleContextService<RuleViolationData>) ServiceUtil.getService(IRuleContextService.class);
        RuleViolationData ruleViolationData = service.getContext(getId(), ruleId -> getAuthenticationFailureClasses());
        IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javaNode;

        // This key must equal the type strings that createRuleViolationData took from
        // PTMFId.oType, or the lookup misses.
        String simplyQualifiedName = xTypeDeclaration.getSimplyQualifiedName();
        Optional<RuleViolation> ruleViolation = ruleViolationData.getRuleViolation(simplyQualifiedName);

        if (!ruleViolation.isPresent()) {
            return ICheckerType.FALSE;
        }

        EViolationType violationType = ruleViolation.get().violationType;
        // Only CONFIGURE_METHOD reads sNodeFQName. Each node found becomes one error carrying the
        // same message index.
        List<JtestError> errors = violationType.getNodeForViolation(xTypeDeclaration, ruleViolation.get().sNodeFQName)
                .stream()
                .map(xNode -> new JtestError(getPosition(xNode), getErrorMessage(violationType.messageIndex)))
                .collect(Collectors.toList());

        // The list is empty when a handler has no onAuthenticationFailure method, when no method
        // matches the configure signature, or when a main-method type never starts Spring.
        if (errors.isEmpty()) {
            return ICheckerType.FALSE;
        }
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
    }

    /**
     * Tries the categories in a fixed order: event listeners, then failure-handler
     * implementations, then security configure methods, then main methods. The first category that
     * is not empty wins, and later ones are not queried. If all are empty, the returned table is
     * empty and every check returns FALSE.
     */
    private RuleViolationData getAuthenticationFailureClasses() {
        // The two event queries are merged. The TreeSet sorts the combined ids and drops
        // duplicates.
        TreeSet<PTMFId> hsAuthenticationFailureEvent = new TreeSet<>();
        hsAuthenticationFailureEvent.addAll(getGlobalAPI().getOccurence(IGlobalsAPI.EMethodName.ON_APPLICATION_ENVENT));
        hsAuthenticationFailureEvent.addAll(getGlobalAPI().getOccurence(IGlobalsAPI.EParameter.AUTHENTICATION_FAILURE_BAD_CREDENTIAL_EVENT));
        if (!hsAuthenticationFailureEvent.isEmpty()) {
            return createRuleViolationData(hsAuthenticationFailureEvent, EViolationType.AUTHENTICATION_FAILURE_EVENT_CLASS);
        }
        Collection<PTMFId> cAuthenticationFailureHandler = getGlobalAPI().getOccurence(IGlobalsAPI.EInterfaceImplementation.AUTHENTICATION_FAILURE_HANDLER);
        if (!cAuthenticationFailureHandler.isEmpty()) {
            return createRuleViolationData(cAuthenticationFailureHandler, EViolationType.AUTHENTICATION_FAILURE_HANDLER_CLASS);
        }
        Collection<PTMFId> cConfigureMethod = getGlobalAPI().getOccurence(IGlobalsAPI.EMethodName.CONFIGURE_WITH_SPRING_SECURITY_PARAM);
        if (!cConfigureMethod.isEmpty()) {
            return createRuleViolationData(cConfigureMethod, EViolationType.CONFIGURE_METHOD);
        }
        Collection<PTMFId> cMainMethod = getGlobalAPI().getOccurence(IGlobalsAPI.EMethodName.MAIN);
        if (!cMainMethod.isEmpty()) {
            return createRuleViolationData(cMainMethod, EViolationType.SPRING_APPLICATION_CLASS_USAGE);
        }
        return new RuleViolationData();
    }

    /**
     * Keys the map by type name and skips ids that have no type. A later id for the same type
     * replaces an earlier one, so each type keeps a single entry. sNodeFQName is the id's method
     * part, or the type name when there is none; for example, an id with type T and no method
     * yields key T and node name T.
     */
    private RuleViolationData createRuleViolationData(Collection<PTMFId> hsPTMFId, EViolationType violationType) {
        Map<String, RuleViolation> hViolationData = new HashMap<>();
        for (PTMFId ptmfId : hsPTMFId) {
            String sType = ptmfId.oType.orElse(null);
            if (sType == null) {
                continue;
            }
            hViolationData.put(sType, new RuleViolation(sType, ptmfId.oMethod.orElse(sType), violationType));
        }
        return new RuleViolationData(hViolationData);
    }

    /**
     * Maps type names to findings. getRuleViolation turns a missing key into an empty Optional.
     */
    private static class RuleViolationData {
        private final Map<String, RuleViolation> _violationData;

        RuleViolationData() {
            _violationData = new HashMap<>();
        }

        RuleViolationData(Map<String, RuleViolation> violationData) {
            // The given map is stored as the table itself.
            _violationData = violationData;
        }

        Optional<RuleViolation> getRuleViolation(String id) {
            return Optional.ofNullable(_violationData.get(id));
        }
    }

    /**
     * id repeats the map key; check reads only sNodeFQName and violationType.
     */
    private static class RuleViolation {
        final String id;
        final String sNodeFQName;
        final EViolationType violationType;

        RuleViolation(String id, String sNodeFQName, EViolationType violationType) {
            this.id = id;
            this.sNodeFQName = sNodeFQName;
            this.violationType = violationType;
        }
    }
}
