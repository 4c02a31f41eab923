/*
 * Flags map put calls and set add calls whose key or element type relies on Object's hashCode or
 * equals(Object). build reads the ignored-type list and installs OverrideChecker on each
 * compilation unit node. The checker walks every method invocation in the unit and tries the map
 * test, then the set test, to get the argument's static type. It filters that type, then looks up
 * where hashCode and equals(Object) are declared. Errors are gathered per unit and stored under
 * the node's "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class KOEH extends AbstractParameterizedRule {
    private static final String IDENTITY_HASHMAP = IdentityHashMap.class.getName(); //$NON-NLS-1$
    private static final String MAP = IJavaCommonTypeNames.JAVA_UTIL_MAP;
    private static final String SET = IJavaCommonTypeNames.JAVA_UTIL_SET;
    private static final String HASH_MAP = IJavaCommonTypeNames.JAVA_UTIL_HASHMAP;
    private static final String HASH_SET = IJavaCommonTypeNames.JAVA_UTIL_HASHSET;
    private static final String HASH_TABLE = IJavaCommonTypeNames.JAVA_UTIL_HASHTABLE;
    private static final String _ADD_METHOD_NAME = "add"; //$NON-NLS-1$
    public static final String IGNORED_TYPES = "IGNORED_TYPES"; //$NON-NLS-1$
    public static final String SEPARATOR = ";"; //$NON-NLS-1$
    /**
     * Holds qualified type names the user wants skipped; it stays null until build runs, so
     * isIgnoredType must not be called before that.
     */
    private List<String> _listIgnoredTypesObj = null;

    public KOEH(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The stored IGNORED_TYPES value is split on SEPARATOR, so "a.Foo;b.Bar" gives two names
        // matched against getQualifiedName in isIgnoredType.
        this._listIgnoredTypesObj = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORED_TYPES)).getList();
        headNode.setNodeChecker(new OverrideChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // The rule works on whole compilation units and finds the invocations itself inside check.
        return new int[] { IXASTNode.COMPILATION_UNIT };
    }

    /**
     * Pairs the resolved key type with the argument expression it came from, which is later used
     * to position the error.
     */
    static class Result {
        public final IXTypeBinding keyArgumentType;
        public final IXExpression argument;

        /**
         * A result with no type means the call did not match, and check then moves on to the next
         * test or invocation.
         */
        static Result nullResult() {
            return new Result(null, null);
        }

        Result(IXTypeBinding argumentType, IXExpression argument) {
            this.keyArgumentType = argumentType;
            this.argument = argument;
        }
    }

    private final class OverrideChecker implements IJavaNodeChecker {
        private static final String HASH_CODE_PAREN = "'hashCode()'"; //$NON-NLS-1$
        private static final String EQUALS_PAREN = "'equals()'"; //$NON-NLS-1$

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            IXCompilationUnit compilationUnit = (IXCompilationUnit) javaNode;
            // Every invocation in the unit is visited, whatever its receiver type; the map and set
            // tests below do the filtering.
            List<IXMethodInvocation> methodInvocations = compilationUnit.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            // Shared across all invocations in this unit, so each key type is judged and reported
            // at most once, at its first qualifying use.
            Set<IXTypeBinding> checkedTypes = new HashSet<IXTypeBinding>();
            List<JtestError> errors = new ArrayList<JtestError>();
            for (IXMethodInvocation methodInvocation : methodInvocations) {
                Result result;
                IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
                if (isNullBinding(methodBinding)) continue;
                final IXTypeBinding declaringClass = methodBinding.getDeclaringClass();
                if (isNullBinding(declaringClass)) continue;
                int errorNumber = 0;
                IXASTNode arg1 = null;
                // The map test runs first. A map put that yields a type never reaches the set
                // test. Error message 2 is for maps and 1 for sets.
                IXTypeBinding keyArgumentType = (result = isMapPut(methodBinding, methodInvocation, declaringClass)).keyArgumentType;
                if (!isNullBinding(keyArgumentType)) {
                    arg1 = result.argument;
                    errorNumber = 2;
                } else {
                    keyArgumentType = (result = isSetAdd(methodBinding, methodInvocation, declaringClass)).keyArgumentType;
                    if (isNullBinding(keyArgumentType)) continue;
                    arg1 = result.argument;
                    errorNumber = 1;
                }
                // The filters drop types whose hashCode or equals cannot be judged from a
                // declaration, and also drop String and user-ignored types.
                if (keyArgumentType.isInterface()) continue;
                if (keyArgumentType.isNullType()) continue;
                if (keyArgumentType.isPrimitive()) continue;
                if (this.isIgnoredType(keyArgumentType)) continue;
                if (keyArgumentType.isArray()) continue;
                if (keyArgumentType.isTypeVariable()) continue;
                if (UString.isEmptyStringTrimmed(keyArgumentType.getName())) continue;
                if (this.isString(keyArgumentType)) continue;
                // The type is recorded before the Object and Class exclusion, so a later use of
                // the same type is skipped too.
                if (checkedTypes.contains(keyArgumentType)) continue;
                checkedTypes.add(keyArgumentType);
                final String keyTypeQualifiedName = keyArgumentType.getQualifiedName();
                if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(keyTypeQualifiedName) || IJavaCommonTypeNames.JAVA_LANG_CLASS.equals(keyTypeQualifiedName)) {
                    continue;
                }
                // The declaring class of the found method tells whether the type, or some
                // supertype other than Object, overrides it.
                IXMethodBinding hashCodeMethod = keyArgumentType.findMethod("hashCode", new IXTypeBinding[0], true); //$NON-NLS-1$
                IXMethodBinding equalsMethod = this.findEqualsMethod(keyArgumentType);
                boolean hasEquals = false;
                // If no equals(Object) is found, or it is declared by Object itself, the type
                // counts as not overriding equals.
                if (!isNullBinding(equalsMethod)) {
                    IXTypeBinding equalsType = equalsMethod.getDeclaringClass();
                    if (!isNullBinding(equalsType) && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(equalsType.getQualifiedName())) {
                        hasEquals = true;
                    }
                }
                boolean hasHash = false;
                if (!isNullBinding(hashCodeMethod)) {
                    IXTypeBinding hashType = hashCodeMethod.getDeclaringClass();
                    if (!isNullBinding(hashType) && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(hashType.getQualifiedName())) {
                        hasHash = true;
                    }
                }
                // Builds the missing-method text. If neither is overridden, the text is
                // "'hashCode()'", then message 3, then "'equals()'". If only equals is overridden,
                // the text is just "'hashCode()'". If only hashCode is overridden, it is
                // "'equals()'".
                StringBuilder missingMethods = new StringBuilder();
                if (!hasHash) {
                    missingMethods.append(HASH_CODE_PAREN);
                    if (!hasEquals) {
                        missingMethods.append(KOEH.this.getErrorMessage(3)).append(EQUALS_PAREN);
                    }
                } else {
                    // Both methods are overridden somewhere below Object, so this use is fine and
                    // nothing is reported.
                    if (hasEquals) continue;
                    missingMethods.append(EQUALS_PAREN);
                }
                // The message gets the key type's simple name, the receiver's declaring class name
                // and the missing-method text, and the error is placed at the key argument.
                errors.add(new JtestError(KOEH.this.getPosition(arg1), KOEH.this.getErrorMessage(errorNumber, keyArgumentType.getName(), declaringClass.getName(), missingMethods.toString())));
            }
            // Returning TRUE only when errors exist lets the framework read them from the "ERRORS"
            // attribute. A unit with no matches returns FALSE.
            if (errors.size() != 0) {
                node.setAttribute("ERRORS", errors); //$NON-NLS-1$
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * Returns the first equals overload with exactly one parameter of type java.lang.Object.
         * Overloads such as equals(Foo) are skipped, so a type with only those counts as lacking
         * equals.
         */
        private IXMethodBinding findEqualsMethod(IXTypeBinding keyTypeBinding) {
            List<IXMethodBinding> equalsMethods = keyTypeBinding.findMethods("equals", true); //$NON-NLS-1$
            for (IXMethodBinding equalsBinding : equalsMethods) {
                IXTypeBinding typeBinding;
                if (equalsBinding.getParameterTypes() == null || equalsBinding.getParameterTypes().length != 1 || !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals((typeBinding = equalsBinding.getParameterTypes()[0]).getQualifiedName())) continue;
                return equalsBinding;
            }
            return null;
        }

        /**
         * Matches on the fully qualified name, so entries in the ignored list must be qualified
         * names to take effect.
         */
        private boolean isIgnoredType(IXTypeBinding typeBinding) {
            return KOEH.this._listIgnoredTypesObj.contains(typeBinding.getQualifiedName());
        }

        /**
         * Map: check put(Object, Object)
         * @param methodBinding
         * @param methodInvocation
         * @param declarationType 
         * @return_param keyArgumentType  first argument of put method
         * @return_null
         */
        private Result isMapPut(IXMethodBinding methodBinding, IXMethodInvocation methodInvocation, IXTypeBinding declarationType) {
            // IdentityHashMap is excluded by exact name. Any other declaring class matches if it
            // is Map, HashMap or Hashtable, or has one of them as a supertype, and the method is
            // named put. The key is the first argument.
            if (!IDENTITY_HASHMAP.equals(declarationType.getQualifiedName()) && (this.isMapType(declarationType) || this.isSuperMapType(declarationType)) && "put".equals(methodBinding.getName())) {
                IXExpression arg1 = methodInvocation.arguments().get(0);
                return new Result(arg1.resolveTypeBinding(), arg1);
            }
            return Result.nullResult();
        }

        /**
         * Covers user-defined or library maps that inherit put from one of the three map types.
         */
        private boolean isSuperMapType(IXTypeBinding declarationType) {
            if (declarationType.isSuperTypeContained(KOEH.MAP, true) || declarationType.isSuperTypeContained(KOEH.HASH_MAP, true) || declarationType.isSuperTypeContained(KOEH.HASH_TABLE, true)) {
                return true;
            }
            return false;
        }

        private boolean isMapType(IXTypeBinding declarationType) {
            String qualifiedName = declarationType.getQualifiedName();
            if (KOEH.HASH_MAP.equals(qualifiedName) || KOEH.HASH_TABLE.equals(qualifiedName) || KOEH.MAP.equals(qualifiedName)) {
                return true;
            }
            return false;
        }

        /**
         * Unlike isMapPut, this matches only when the declaring class is exactly HashSet or Set,
         * with no supertype check, and the method is named add. The element is the first argument.
         */
        private Result isSetAdd(IXMethodBinding methodBinding, IXMethodInvocation methodInvocation, IXTypeBinding declarationType) {
            String qualifiedName = declarationType.getQualifiedName();
            if ((KOEH.HASH_SET.equals(qualifiedName) || KOEH.SET.equals(qualifiedName)) && KOEH._ADD_METHOD_NAME.equals(methodBinding.getName())) {
                IXExpression arg1 = methodInvocation.arguments().get(0);
                return new Result(arg1.resolveTypeBinding(), arg1);
            }
            return Result.nullResult();
        }

        /**
         * String keys are skipped. The comparison uses getQualifiedName2 rather than
         * getQualifiedName.
         */
        private boolean isString(IXTypeBinding keyArgumentType) {
            return IJavaCommonTypeNames.JAVA_LANG_STRING.equals(keyArgumentType.getQualifiedName2());
        }
    }
}
