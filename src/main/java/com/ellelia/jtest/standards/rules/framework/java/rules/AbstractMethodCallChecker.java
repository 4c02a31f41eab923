/*
 * Reports variables whose use breaks a per-type method configuration. For each variable
 * declaration fragment with an initializer, check takes the RuleConfiguration keyed by the
 * declared type's qualified name, follows the variable with a MethodCallCheckerFollower holding a
 * fresh copy of it, then asks that copy whether usage was correct. The follower marks to-call
 * entries when a call on the variable matches by simple name and rendered arguments, counts calls
 * with unrenderable arguments as unresolved, and marks forward entries when the variable is passed
 * to a method with the same fully qualified name. Reaching an end method finalizes its
 * configuration and stops the follower.
 */
package com.ellelia.jtest.standards.rules.framework.java.rules;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class AbstractMethodCallChecker extends JavaRule {
    /**
     * 用来表示静态规则中哪些方法在对象中需要被调用
     */
    public static class MethodConfiguration {
        /**
         * Required calls keyed by simple method name; each list holds one entry per configured
         * argument variant.
         */
        private Map<String, List<MethodToCall>> _methodsToCall;
        /**
         * Methods the variable must be passed to, matched by fully qualified name.
         */
        private List<MethodToForward> _methodsToForward;
        /**
         * Counts calls whose arguments could not all be rendered but whose pattern still matched;
         * only POSITIVE_SCENARIO configurations use it, in isCompleteConfiguration.
         */
        private int _numberOfUnresolvedMethods;
        /**
         * Set once an end method is reached; finalized configurations are skipped by all later
         * matching.
         */
        private boolean _isFinalized;
        private final EMethodConfigurationType _methodConfigurationType;

        /**
         * The built configuration keeps the builder's own map and list rather than copies, and
         * starts with no unresolved calls and not finalized.
         */
        MethodConfiguration(Builder builder) {
            _methodsToCall = builder._methodsToCall;
            _methodsToForward = builder._methodsToForward;
            _methodConfigurationType = builder._methodConfigurationType;
            _numberOfUnresolvedMethods = 0;
            _isFinalized = false;
        }

        /**
         * Used by copy, which passes freshly built entries, so a copy starts with every called
         * flag false.
         */
        private MethodConfiguration(Map<String, List<MethodToCall>> methodsToCall,
                List<MethodToForward> methodToForwards, EMethodConfigurationType methodConfigurationType) {
            _methodsToCall = methodsToCall;
            _methodsToForward = methodToForwards;
            _methodConfigurationType = methodConfigurationType;
            _numberOfUnresolvedMethods = 0;
            _isFinalized = false;
        }

        private void incrementNumberOfUnresolvedMethods() {
            _numberOfUnresolvedMethods++;
        }

        private int getNumberOfUnresolvedMethods() {
            return _numberOfUnresolvedMethods;
        }

        private boolean isFinalized() {
            return _isFinalized;
        }

        /**
         * True when any entry in either collection is an end method; since MethodToCall entries
         * are always built with the end flag false, a true result here comes from a forward entry.
         */
        private boolean hasTerminatingMethod() {
            boolean bMethodsToCallHaveTerminatingMethod = _methodsToCall.values().stream()
                    .flatMap(Collection::stream)
                    .anyMatch(AbstractMethod::isCalledAtTheEnd);

            boolean bMethodsToForwardHaveTerminatingMethod = _methodsToForward.stream()
                    .anyMatch(AbstractMethod::isCalledAtTheEnd);

            if (bMethodsToCallHaveTerminatingMethod) {
                return bMethodsToCallHaveTerminatingMethod;
            } else if (bMethodsToForwardHaveTerminatingMethod) {
                return bMethodsToForwardHaveTerminatingMethod;
            } else {
                return false;
            }
        }

        private Map<String, List<MethodToCall>> getMethodsToCall() {
            return _methodsToCall;
        }

        private List<MethodToForward> getMethodsToForward() {
            return _methodsToForward;
        }

        private Set<String> getMethodToCallNames() {
            return _methodsToCall.keySet();
        }

        /**
         * Every forward entry with an equal name is marked, so duplicates are all satisfied by one
         * call; hitting an end method finalizes the configuration and asks the follower to stop.
         */
        private void setMethodToForwardAsCalled(String sMethodQualifiedName, MethodCallCheckerFollower follower) {
            _methodsToForward.stream()
                    .filter(methodToForward -> methodToForward.getQualifiedName().equals(sMethodQualifiedName))
                    .forEach(methodToForward -> {
                        methodToForward.setHasBeenCalled();
                        if (methodToForward.isCalledAtTheEnd()) {
                            _isFinalized = true;
                            follower.stop();
                        }
                    });
        }

        /**
         * Arguments must equal the entry's list exactly, element by element; an unknown name falls
         * back to an empty list and marks nothing. Two identical entries, for example added twice
         * with [], are both marked by one matching call.
         */
        private void setMethodToCallAsCalled(String sMethodName, List<String> methodArguments,
                MethodCallCheckerFollower follower) {
            _methodsToCall.getOrDefault(sMethodName, Collections.emptyList())
                    .stream()
                    .filter(methodToCall -> methodArguments.equals(methodToCall.getArguments()))
                    .forEach(methodToCall -> {
                        methodToCall.setHasBeenCalled();
                        if (methodToCall.isCalledAtTheEnd()) {
                            _isFinalized = true;
                            follower.stop();
                        }
                    });
        }

        /**
         * Builds new entry objects so called flags, the unresolved count and the finalized flag
         * start fresh for each followed variable, leaving the template in the rule's map unmarked;
         * the argument lists themselves are shared with the template.
         */
        private MethodConfiguration copy() {
            Map<String, List<MethodToCall>> methodsToCall = new HashMap<>();
            _methodsToCall.forEach((k, v) -> {
                methodsToCall.put(k, v.stream()
                        .map(MethodToCall::new)
                        .collect(Collectors.toList()));
            });
            List<MethodToForward> methodToForwards = _methodsToForward.stream()
                    .map(MethodToForward::new)
                    .collect(Collectors.toList());

            return new MethodConfiguration(methodsToCall, methodToForwards, _methodConfigurationType);
        }

        /**
         *
         * 规则配置组装器
         */
        public static class Builder {
            private Map<String, List<MethodToCall>> _methodsToCall;
            private List<MethodToForward> _methodsToForward;
            private EMethodConfigurationType _methodConfigurationType;

            /**
             * Configurations are POSITIVE_SCENARIO unless setConfigurationType is called.
             */
            public Builder() {
                _methodConfigurationType = EMethodConfigurationType.POSITIVE_SCENARIO;
                _methodsToCall = new HashMap<>();
                _methodsToForward = new ArrayList<>();
            }

            /**
             * Repeating a name appends another argument variant under it; each variant is a
             * separate entry that must be marked for the configuration to be complete.
             */
            public Builder addMethodToCall(String sMethodName, List<String> arguments) {
                List<MethodToCall> parserMethods = _methodsToCall.getOrDefault(sMethodName, new ArrayList<>());
                parserMethods.add(new MethodToCall(arguments));
                _methodsToCall.put(sMethodName, parserMethods);
                return this;
            }

            /**
             * isCalledAtTheEnd marks a forward that finalizes the configuration when the variable
             * is passed to it.
             */
            public Builder addMethodToForward(String sMethodQualifiedName, boolean isCalledAtTheEnd) {
                _methodsToForward.add(new MethodToForward(sMethodQualifiedName, isCalledAtTheEnd));
                return this;
            }

            public Builder setConfigurationType(EMethodConfigurationType configurationType) {
                _methodConfigurationType = configurationType;
                return this;
            }

            public MethodConfiguration build() {
                return new MethodConfiguration(this);
            }
        }
    }

    /**
     * 表示一个规则的配置。一个规则可能需要配置多个方法。
     */
    public static class RuleConfiguration {
        /**
         * Alternative method configurations for one variable type; isCorrectlyUsed lets the first
         * complete one decide.
         */
        private List<MethodConfiguration> _configurations;

        public RuleConfiguration(List<MethodConfiguration> configurations) {
            _configurations = configurations;
        }

        /**
         * Copies every method configuration, so each followed variable gets its own state.
         */
        private RuleConfiguration copy() {
            List<MethodConfiguration> configurations = _configurations.stream()
                    .map(MethodConfiguration::copy)
                    .collect(Collectors.toList());

            return new RuleConfiguration(configurations);
        }

        private List<MethodConfiguration> getConfigurations() {
            return _configurations;
        }

        /**
         * Union of the to-call names across all configurations; forward names are not included,
         * and the follower ignores invocations of names outside this set.
         */
        private Set<String> getMethodsName() {
            return _configurations.stream()
                    .flatMap(config -> config.getMethodsToCall().keySet().stream())
                    .collect(Collectors.toSet());
        }

        /**
         * Collects non-finalized configurations with at least one entry of this name whose pattern
         * accepts the arguments; the labelled continue adds each configuration at most once, so
         * one ambiguous call raises its unresolved count by one only.
         */
        private List<MethodConfiguration> getConfigurationsForMethodToCall(String sMethodName,
                List<String> arguments) {
            List<MethodConfiguration> result = new ArrayList<>();

            configuration_loop: for (MethodConfiguration config : _configurations) {
                if (config.isFinalized()) {
                    continue;
                }

                List<MethodToCall> methods = config.getMethodsToCall().getOrDefault(sMethodName, Collections.emptyList());

                for (MethodToCall method : methods) {
                    if (compareMethodsArguments(arguments, method.getArguments())) {
                        result.add(config);
                        continue configuration_loop;
                    }
                }
            }
            return result;
        }

        /**
         * Sizes must match, and a null actual argument matches any template value. For example
         * [null, "UTF-8"] matches ["a", "UTF-8"] but not ["a", "ASCII"], and [] matches only [].
         */
        private boolean compareMethodsArguments(List<String> methodArguments, List<String> methodArgumentsTemplate) {
            if (methodArguments.size() != methodArgumentsTemplate.size()) {
                return false;
            } else {
                for (int i = 0; i < methodArguments.size(); i++) {
                    if (methodArguments.get(i) != null) { // argument mit null stehen fuer mehrdeutig/unbekannt
                        if (!methodArguments.get(i).equals(methodArgumentsTemplate.get(i))) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }

        /**
         * Configurations are checked in list order and the first complete one decides: positive
         * means correct use, negative means misuse. If none is complete the result comes from
         * getDefaultValueForConfigurationType.
         */
        private boolean isCorrectlyUsed() {
            for (MethodConfiguration methodConfiguration : _configurations) {
                if (isCompleteConfiguration(methodConfiguration)) {
                    if (methodConfiguration._methodConfigurationType == EMethodConfigurationType.POSITIVE_SCENARIO) {
                        return true;
                    } else {// NEGATIVE SCENARIIO
                        return false;
                    }
                }
            }
            return getDefaultValueForConfigurationType(_configurations);
        }

        private boolean isCompleteConfiguration(MethodConfiguration methodConfiguration) {
            // Ambiguous calls count toward the required total only for positive configurations;
            // for negative ones they are ignored. For example two required calls, one marked and
            // one ambiguous match, give 1 + 1 = 2, which is not below 2.
            int numberOfUnresolvedMethodsToCall = methodConfiguration._methodConfigurationType == EMethodConfigurationType.POSITIVE_SCENARIO
                    ? methodConfiguration.getNumberOfUnresolvedMethods() : 0;
            int numberOfResolvedMethodsToCall = 0;
            int numberOfMethodsToCall = 0;

            List<MethodToForward> methodsToForward = methodConfiguration.getMethodsToForward();
            int numberOfMethodsToForward = methodsToForward.size();
            long numberOfResolvedMethodsToForward = methodsToForward.stream()
                    .filter(AbstractMethod::hasBeenCalled)
                    .count();

            for (Map.Entry<String, List<MethodToCall>> entry : methodConfiguration.getMethodsToCall().entrySet()) {
                numberOfResolvedMethodsToCall += entry.getValue()
                        .stream()
                        .filter(AbstractMethod::hasBeenCalled)
                        .count();
                numberOfMethodsToCall += entry.getValue().size();
            }

            // Trace with one end forward A and one required call close(): if nothing was called,
            // the terminating-method branch returns true; if A was called but close() was not, the
            // configuration is finalized, so it returns false.
            if ((numberOfResolvedMethodsToCall + numberOfUnresolvedMethodsToCall) < numberOfMethodsToCall
                    || numberOfResolvedMethodsToForward < numberOfMethodsToForward) {// unerledigt
                // 配置中含有结束方法且结束方法尚未被调用时，仍视为完成
                if (methodConfiguration.hasTerminatingMethod() && !methodConfiguration.isFinalized()) {
                    return true;
                }

                return false;
            } else {// finalized
                return true;
            }
        }

        /**
         * For example, only negative configurations with none complete give true, while any
         * positive configuration present with none complete gives false.
         */
        private boolean getDefaultValueForConfigurationType(List<MethodConfiguration> configurations) {
            // 如果没指定configurationType positiveScenario, 则默认值为true;
            // 如果指定了一个positiveScenario, 则默认值为false;
            return !configurations.stream()
                    .map(methodConfiguration -> methodConfiguration._methodConfigurationType)
                    .anyMatch(EMethodConfigurationType.POSITIVE_SCENARIO::equals);
        }
    }

    private static class MethodToCall extends AbstractMethod {
        private List<String> _arguments;

        /**
         * Uses the no-argument AbstractMethod constructor, so a to-call entry is never an end
         * method.
         */
        private MethodToCall(List<String> arguments) {
            _arguments = arguments;
        }

        /**
         * Shares the source's argument list but starts with the called flag false.
         */
        private MethodToCall(MethodToCall methodToCall) {
            this(methodToCall.getArguments());
        }

        private List<String> getArguments() {
            return _arguments;
        }
    }

    private static class MethodToForward extends AbstractMethod {
        private final String _sQualifiedName;

        private MethodToForward(String _sQualifiedName, boolean isCalledAtTheEnd) {
            super(isCalledAtTheEnd);
            this._sQualifiedName = _sQualifiedName;
        }

        /**
         * Copies the name and end flag only; the called state starts false.
         */
        private MethodToForward(MethodToForward methodToForward) {
            super(methodToForward.isCalledAtTheEnd());
            this._sQualifiedName = methodToForward.getQualifiedName();
        }

        private String getQualifiedName() {
            return _sQualifiedName;
        }
    }

    /**
     * The called flag only ever moves from false to true; a fresh copy is the only way back to
     * false.
     */
    private static abstract class AbstractMethod {
        private boolean _hasBeenCalled = false;
        private final boolean _isCalledAtTheEnd;

        private AbstractMethod() {
            _isCalledAtTheEnd = false;
        }

        private AbstractMethod(boolean isLast) {
            _isCalledAtTheEnd = isLast;
        }

        protected boolean hasBeenCalled() {
            return _hasBeenCalled;
        }

        protected void setHasBeenCalled() {
            this._hasBeenCalled = true;
        }

        boolean isCalledAtTheEnd() {
            return _isCalledAtTheEnd;
        }
    }

    public enum ERROR_TYPE {
        INCOMPLETE_CONFIGURATION, INCOMPATIBLE_LIBRARY
    }

    /**
     * Per isCorrectlyUsed, a complete POSITIVE_SCENARIO configuration means correct use and a
     * complete NEGATIVE_SCENARIO one means a violation.
     */
    public enum EMethodConfigurationType {
        POSITIVE_SCENARIO, NEGATIVE_SCENARIO
    }

    /**
     * 当发现有问题时 返回对应的错误信息
     */
    protected abstract JtestError getError(ERROR_TYPE type, IXASTNode node);

    /**
     * 规则检测的节点类型：变量声明片段
     */
    private static final int[] NODE_TYPES = {IXASTNode.VARIABLE_DECLARATION_FRAGMENT};

    /**
     * 规则配置，按变量类型的全名索引
     */
    private Map<String, RuleConfiguration> _ruleConfigurations;

    /**
     * @param ruleTemplate 规则原始数据对象,规则配置缺省都从此值取
     * @param ruleConfiguration 按变量类型全名索引的规则配置
     */
    public AbstractMethodCallChecker(JtestRuleTemplate ruleTemplate, Map<String, RuleConfiguration> ruleConfiguration) {
        // The map is kept by reference; lookups use the declared type's qualified name as key.
        super(ruleTemplate);
        _ruleConfigurations = ruleConfiguration;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Each head node gets the private check as its checker and its own new
        // DefaultJavaErrorDisplay.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    /**
     * 跟踪一个带初始化的变量，检查配置中要求的方法是否被正确调用；未正确调用时记录错误。
     *
     * @param node 头节点
     * @param javanode 当前需要判断的某个节点，其值会随着扫描而变化
     * @return 是否有违反
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
        // Only fragment nodes are judged; any other node handed in during the scan yields FALSE.
        if (javanode.getNodeType() != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            return ICheckerType.FALSE;
        }

        IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment) javanode;
        IXVariableBinding xVariableBinding = xVariableDeclarationFragment.resolveBinding();
        IXExpression xInitializer = xVariableDeclarationFragment.getInitializer();
        // Declarations without an initializer, or initialized with the null literal, are never
        // reported.
        if (xInitializer == null || xInitializer.resolveTypeBinding().isNullType()) {
            return ICheckerType.FALSE;
        }

        if (isNullBinding(xVariableBinding)) {
            return ICheckerType.FALSE;
        }

        IXTypeBinding xTypeBinding = xVariableBinding.getType();
        if (isNullBinding(xTypeBinding)) {
            return ICheckerType.FALSE;
        }

        String sTypeName = xTypeBinding.getQualifiedName();

        // The match is on the exact declared type name, so a variable declared as a supertype or
        // interface without its own entry is not checked.
        if (!_ruleConfigurations.containsKey(sTypeName)) {
            return ICheckerType.FALSE;
        }
        RuleConfiguration ruleConfiguration = _ruleConfigurations.get(sTypeName);

        // A new follower per fragment works on its own copy, so no state carries over between
        // variables.
        MethodCallCheckerFollower methodCallCheckerFollower = new MethodCallCheckerFollower(ruleConfiguration);

        StandardsUtil.followWithVariable(xVariableDeclarationFragment, methodCallCheckerFollower);

        // Reads the follower's copy after following; the template in _ruleConfigurations is never
        // marked.
        if (!methodCallCheckerFollower.getRuleConfiguration().isCorrectlyUsed()) {
            // Stores a single error from the subclass's getError for the fragment node under the
            // ERRORS attribute before reporting TRUE.
            node.setAttribute("ERRORS", Collections.singletonList(getError(ERROR_TYPE.INCOMPLETE_CONFIGURATION, javanode)));
            return ICheckerType.TRUE;
        }

        return ICheckerType.FALSE;
    }

    /**
     * Negates a predicate so finalized configurations can be filtered out of the streams below.
     */
    private static <T> Predicate<T> not(Predicate<T> p) {
        return p.negate();
    }

    /**
     * 这个类跟踪变量的使用, 当变量上调用了配置中的方法时记录下来
     */
    private class MethodCallCheckerFollower extends AbstractFollowerVariable {
        private RuleConfiguration _ruleConfiguration;
        /**
         * Fixed at construction from the copy; invocations of other names are ignored.
         */
        private Set<String> _configurationMethodsList;

        /**
         * @param ruleConfiguration 规则配置，跟踪时使用其副本
         */
        private MethodCallCheckerFollower(RuleConfiguration ruleConfiguration) {
            _ruleConfiguration = ruleConfiguration.copy();
            _configurationMethodsList = _ruleConfiguration.getMethodsName();
        }

        /**
         * 变量上的方法调用：在配置中标记对应的方法已被调用
         */
        @Override
        public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
            // Only the simple identifier is matched, so overloads are told apart solely by their
            // rendered arguments.
            String sMethodName = xMethodInvocation.getName().getIdentifier();
            if (!_configurationMethodsList.contains(sMethodName)) { //哪些方法是需要检查的
                return;
            }

            List<IXMethodArgument> ixMethodArguments = xMethodInvocation.methodArguments();
            // Each argument expression is rendered by argToString; a null entry means its value
            // could not be determined.
            List<String> sMethodArguments = ixMethodArguments.stream()
                    .map(IXMethodArgument::getExpression)
                    .map(this::argToString)
                    .collect(Collectors.toList());

            boolean hasAmbiguousArguments = hasAmbiguousArguments(sMethodArguments);

            // With all arguments known, every non-finalized configuration marks exactly equal
            // entries; otherwise each configuration whose pattern still accepts the arguments only
            // has its unresolved count raised.
            if (!hasAmbiguousArguments) {
                _ruleConfiguration.getConfigurations()
                        .stream()
                        .filter(AbstractMethodCallChecker.not(MethodConfiguration::isFinalized))
                        .forEach(methodConfig -> methodConfig.setMethodToCallAsCalled(sMethodName, sMethodArguments, this));
            } else {
                _ruleConfiguration.getConfigurationsForMethodToCall(sMethodName, sMethodArguments)
                        .forEach(MethodConfiguration::incrementNumberOfUnresolvedMethods);
            }
        }

        /**
         * The variable is matched to forward entries by the callee's fully qualified name; without
         * a binding nothing is marked.
         */
        public void passedAsArgument(IXMethodBinding xMethodBinding, IXExpression methodNodeExpression) {
            if (AbstractMethodCallChecker.isNullBinding(xMethodBinding)) {
                return;
            }

            String sMethodFullyQualifiedName = xMethodBinding.getFullyQualifiedName();

            // 在当前规则下找到所有methodToForward完全对应的方法，然后标记为已使用
            _ruleConfiguration.getConfigurations()
                    .stream()
                    .filter(AbstractMethodCallChecker.not(MethodConfiguration::isFinalized))
                    .forEach(methodConfiguration -> methodConfiguration.setMethodToForwardAsCalled(sMethodFullyQualifiedName, this));
        }

        @Override
        public void stop() {
            super.stop();
        }

        private RuleConfiguration getRuleConfiguration() {
            return _ruleConfiguration;
        }

        /**
         * Renders an argument to the string compared with configured arguments, or null when its
         * value cannot be known from the source.
         */
        private String argToString(IXExpression argument) {
            if (argument.getNodeType() == IXASTNode.STRING_LITERAL) {
                IXStringLiteral stringExpression = (IXStringLiteral) argument;
                return stringExpression.getLiteralValue();
            } else if (argument.getNodeType() == IXASTNode.QUALIFIED_NAME) {
                IXQualifiedName qualifiedName = (IXQualifiedName) argument;
                // A qualified name with a constant value renders as that value; any other, such as
                // a field reference, renders as its full name.
                Object constantExpressionValue = qualifiedName.resolveConstantExpressionValue();
                if (constantExpressionValue != null) {// name is a value
                    return constantExpressionValue.toString();
                } else {// name is a field (class or variable)
                    return qualifiedName.getFullyQualifiedName();
                }
            } else if (argument.getNodeType() == IXASTNode.NUMBER_LITERAL) {
                IXNumberLiteral numberExpression = (IXNumberLiteral) argument;
                return numberExpression.toRealNumberValue();
            } else if (argument.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
                IXBooleanLiteral booleanExpression = (IXBooleanLiteral) argument;
                return booleanExpression.toString();
            } else if (argument.getNodeType() == IXASTNode.SIMPLE_NAME) {
                IXSimpleName simpleName = (IXSimpleName) argument;
                // Unlike qualified names, a simple name renders only when its constant is a String
                // or Boolean; a numeric constant or plain variable yields null and makes the call
                // ambiguous.
                Object variableValue = simpleName.resolveConstantExpressionValue();
                if (variableValue instanceof String) {
                    return (String)variableValue;
                } else if (variableValue instanceof Boolean) {
                    return ((Boolean)variableValue).toString();
                } else {//can be a field (class or variable)
                    return null;
                }
            } else {
                // Any other expression kind, such as a method call, is treated as unknown.
                return null;
            }
        }

        /**
         * One unknown argument is enough to make the whole call ambiguous.
         */
        private boolean hasAmbiguousArguments(List<String> arguments) {
            return arguments.contains(null);
        }
    }
}
