/*
 * Reports a non-abstract, non-private, non-static method of a class whose name starts with "set"
 * or "get" when a field matches its name suffix but the method never writes or returns that field.
 * build installs the checker and the error display on the head node and loads four boolean options
 * into fields the checker reads later. For each method declaration the checker resolves a
 * candidate field, and on a hit it stores an ErrorInfo under the "ERROR" node attribute.
 * SetterGetterError later reads that attribute to build a message placed at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Flags set*() and get*() methods that do not access their matching field.
 */
public class SG extends AbstractParameterizedRule {
    /**
     * Only method declarations are handed to the checker, so check may cast every node it receives
     * to IXMethodDeclaration.
     */
    private static final int[] METH_DECLS = new int[]{IXASTNode.METHOD_DECLARATION};

    /**
     * Option keys read through getBooleanStoreValue in build; the two IGNORE_THROW options let
     * methods containing a throw statement be skipped entirely.
     */
    public static final String CHECK_SETTER = "CHECK_SETTER";
    public static final String CHECK_GETTER = "CHECK_GETTER";
    public static final String IGNORE_THROW_GET = "IGNORE_THROW_GET";
    public static final String IGNORE_THROW_SET = "IGNORE_THROW_SET";

    public static final boolean DEFAULT_CHECK_SETTER = true;
    public static final boolean DEFAULT_CHECK_GETTER = true;
    public static final boolean DEFAULT_IGNORE_THROW_SET = false;
    public static final boolean DEFAULT_IGNORE_THROW_GET = false;

    /**
     * Depth limit for hasWriteAccess, which starts at level 1 for the setter itself. Assignments
     * are searched in the setter and in at most two nested layers of called methods. A call made
     * from the third layer reaches level 4 and returns false at once, but it can still count
     * through isAbstractSetter.
     */
    private static final int MAX_LEVEL = 3;

    /**
     * These defaults hold only until build overwrites them, so build must run before the checker
     * for configured options to take effect.
     */
    private boolean _checkSetter = DEFAULT_CHECK_SETTER;
    private boolean _checkGetter = DEFAULT_CHECK_GETTER;
    private boolean _ignoreThrowSet = DEFAULT_IGNORE_THROW_SET;
    private boolean _ignoreThrowGet = DEFAULT_IGNORE_THROW_GET;

    /**
     * Node type filters passed to findNodes and findSubNodes to collect names, calls and
     * assignments.
     */
    static final int[] SIMPLE_NAME_TYPE = new int[]{IXASTNode.SIMPLE_NAME};
    private static final int[] METHOD_INVOCATION_TYPE = new int[]{IXASTNode.METHOD_INVOCATION};
    private static final int[] ASSIGNMENT_TYPE = new int[]{IXASTNode.ASSIGNMENT};

    public SG(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // The checker and display are attached before the options are read; the checker reads the
        // option fields only when check is invoked.
        head_node.setNodeChecker(new SetterGetterChecker());
        head_node.setErrorDisplay(new SetterGetterError());
        _checkSetter = getBooleanStoreValue(CHECK_SETTER);
        _checkGetter = getBooleanStoreValue(CHECK_GETTER);
        _ignoreThrowSet = getBooleanStoreValue(IGNORE_THROW_SET);
        _ignoreThrowGet = getBooleanStoreValue(IGNORE_THROW_GET);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return METH_DECLS;
    }

    private final class SetterGetterChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javanode;

            // Methods without a resolved binding, members of interfaces, and abstract, private or
            // static methods are never reported.
            if (methodDeclaration.isVirtualNode() || isNullBinding(methodDeclaration.resolveBinding()) ||
                    methodDeclaration.resolveBinding().getDeclaringClass().isInterface() ||
                    XModifierUtil.isAbstract(methodDeclaration.getModifiers()) || XModifierUtil.isPrivate(methodDeclaration.getModifiers()) ||
                    XModifierUtil.isStatic(methodDeclaration.getModifiers()))
            {
                return FALSE;
            }
            // Any throw statement found by findNodes in the declaration counts, so a throw inside
            // a nested block also sets hasThrow.
            boolean hasThrow = methodDeclaration.findNodes( new int[] {IXASTNode.THROW_STATEMENT}).size() > 0;

            IXSimpleName mname = methodDeclaration.getName();
            String methodName = mname.getIdentifier();

            // The prefix test is case-sensitive and takes no word boundary: "setFoo" gives target
            // "Foo", but "settle" also qualifies with target "tle". A name starting with "set" can
            // never also start with "get", so the getter branch is reached only for other names.
            if (_checkSetter && methodName.startsWith("set")) {
                if (_ignoreThrowSet && hasThrow) {
                    return FALSE;
                }
                // Setters with zero or several parameters are never reported;
                // hasSpecialWriteAccess relies on this check to read parameter 0 safely.
                if (methodDeclaration.parameters().size() == 1) {
                    String targetVarName = methodName.substring("set".length());
                    IXVariableBinding actualField = getActualField(targetVarName, methodDeclaration, false);

                    // A report needs a matching field, no direct or nested write found by
                    // hasWriteAccess, and no call on the field that passes the parameter.
                    if (!isNullBinding(actualField) && !hasWriteAccess(targetVarName, methodDeclaration, 1, actualField) &&
                            !hasSpecialWriteAccess(targetVarName, methodDeclaration))
                    {
                        // The message names the resolved field, not the method suffix, so
                        // "setCount" matched to field "mCount" reports "mCount".
                        node.setAttribute("ERROR", new ErrorInfo(actualField.getName(), ErrorInfo.SETTER_ERROR));
                        return TRUE;
                    }
                }
            }
            else if (_checkGetter && methodName.startsWith("get")) {
                if (_ignoreThrowGet && hasThrow) {
                    return FALSE;
                }
                // Getters are not restricted by parameter count; only the return type and the body
                // shape decide.
                String targetVarName = methodName.substring("get".length());
                IXType rtype = methodDeclaration.getReturnType2();
                if (rtype != null) {
                    IXTypeBinding return_tb = rtype.resolveBinding();
                    // Getters without a resolved return type, or returning void, are skipped
                    // before any field lookup.
                    if (!isNullBinding(return_tb) && !return_tb.isVoidType()) {

                        // Passing true makes getActualField keep only fields whose type hierarchy
                        // contains the getter's return type.
                        IXVariableBinding actualField = getActualField(targetVarName, methodDeclaration, true);
                        if (!isNullBinding(actualField) && isMissingReturnVarName(targetVarName, methodDeclaration)) {
                            node.setAttribute("ERROR", new ErrorInfo(actualField.getName(), ErrorInfo.GETTER_ERROR));
                            return TRUE;
                        }
                    }
                }
            }
            return FALSE;
        }

        /**
         * Returns the first name within the expression that resolves to a field, or null. For a
         * receiver such as this.items, that is the binding of items.
         */
        private IXVariableBinding findFieldBinding(IXExpression expression) {
            List simpleNames = expression.findNodes(SIMPLE_NAME_TYPE);
            for (Iterator iter = simpleNames.iterator(); iter.hasNext();) {
                IXBinding binding = ((IXSimpleName) iter.next()).resolveBinding();
                if (!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE &&
                        ((IXVariableBinding) binding).isField())
                {
                    return (IXVariableBinding) binding;
                }
            }
            return null;
        }

        /**
         * Only fields declared directly on the enclosing named or anonymous type are considered,
         * and static or final fields are skipped. The first fuzzy match wins at once. A Hungarian
         * match is remembered, with the last one overwriting earlier ones, and is returned only
         * when no fuzzy match exists. For example, target "Count" and field "mCount" match because
         * "mCount" minus its first character equals "Count".
         */
        private IXVariableBinding getActualField(String targetVarName, IXMethodDeclaration methodDeclaration, boolean checkReturnType) {
            IXASTNode enclosingType = methodDeclaration.getEnclosingType2(true);

            if (enclosingType != null) {
                IXTypeBinding tb = null;
                // Any other kind of enclosing node leaves tb null, so the method returns null and
                // no report is made.
                if (enclosingType instanceof IXAbstractTypeDeclaration) {
                    tb = ((IXAbstractTypeDeclaration) enclosingType).resolveBinding();
                }
                else if (enclosingType.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
                    tb = ((IXAnonymousClassDeclaration) enclosingType).resolveBinding();
                }
                if (!isNullBinding(tb)) {
                    IXVariableBinding hungarianMatch = null;
                    IXVariableBinding[] variableBindings = tb.getDeclaredFields();

                    for (int j = 0; j < variableBindings.length; j++) {
                        IXVariableBinding currBind = variableBindings[j];
                        if (!isNullBinding(currBind)) {
                            int modifiers = currBind.getModifiers();
                            if (XModifierUtil.isStatic(modifiers) || XModifierUtil.isFinal(modifiers) ||
                                    checkReturnType && !isReturnTypeMatch(currBind, methodDeclaration))
                            {
                                continue;
                            }
                            if (isFuzzyMatch(targetVarName, currBind.getName())) {
                                return currBind;
                            }
                            if (isHungarianMatch(targetVarName, currBind.getName(), currBind)) {
                                hungarianMatch = currBind;
                            }
                        }
                    }
                    if (!isNullBinding(hungarianMatch)) {
                        return hungarianMatch;
                    }
                }
            }
            return null;
        }

        /**
         * Treats the setter as writing the field when it calls a method on a receiver containing
         * the field and the call's subtree contains a variable name matching the parameter. For
         * example, with parameter "aValue", a call on the matching field whose argument is named
         * "value" counts, because "aValue" minus its first character equals "value".
         */
        private boolean hasSpecialWriteAccess(String targetVarName, IXMethodDeclaration methodDeclaration) {
            List methodInvocations = methodDeclaration.findSubNodes(METHOD_INVOCATION_TYPE);
            // Precondition: exactly one parameter, guaranteed by the caller's size check.
            String assignmentVariableName = methodDeclaration.parameters().get(0).getName().getIdentifier();

            for (Iterator iter = methodInvocations.iterator(); iter.hasNext();) {
                IXMethodInvocation methodInvocation = (IXMethodInvocation) iter.next();
                if (methodInvocation.getExpression() != null) {
                    IXVariableBinding fieldBinding = findFieldBinding(methodInvocation.getExpression());
                    if (!isNullBinding(fieldBinding) && isFuzzyOrHungarianMatch(fieldBinding.getName(), targetVarName, fieldBinding)) {
                        // findSubNodes covers the whole invocation, so names in the receiver
                        // expression are compared as well as the arguments.
                        List argumentNames = methodInvocation.findSubNodes(SIMPLE_NAME_TYPE);
                        for (Iterator iterator = argumentNames.iterator(); iterator.hasNext();) {
                            IXSimpleName sn = (IXSimpleName) iterator.next();
                            String argumentName = sn.getIdentifier();
                            IXBinding bind = sn.resolveBinding();
                            if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE &&
                                    isFuzzyOrHungarianMatch(argumentName, assignmentVariableName, (IXVariableBinding) bind))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Searches for a write in three steps: an assignment whose left side mentions a name
         * matching varName; for a non-primitive field, the field itself passed as a call argument;
         * and, recursively, the resolved declarations of invoked methods. Each callee is searched
         * with level + 1 and the same field binding.
         */
        private boolean hasWriteAccess(String varName, IXMethodDeclaration methodDeclaration, int level, IXVariableBinding actualField) {

            if (level > MAX_LEVEL) {
                return false;
            }
            List assignments = methodDeclaration.findSubNodes(ASSIGNMENT_TYPE);
            IXAssignment assignment;
            for (Iterator iter = assignments.iterator(); iter.hasNext();) {
                assignment = (IXAssignment) iter.next();
                // Every name on the left side is tested, so "this.count = x", "count[i] = x" and
                // any other left side containing a matching variable name all count as a write.
                if (isVarNameEmbeddedInNode(assignment.getLeftHandSide(), varName)) {
                    return true;
                }
            }

            List methodInvocations = methodDeclaration.findSubNodes(METHOD_INVOCATION_TYPE);
            // A primitive field cannot be changed through a passed argument, so the argument check
            // is skipped for it.
            boolean isPrimitive = actualField.getType().isPrimitive();

            for (Iterator iter = methodInvocations.iterator(); iter.hasNext();) {
                IXMethodInvocation methInv = (IXMethodInvocation) iter.next();
                if (!isPrimitive) {
                    List<IXExpression> args = methInv.arguments();
                    int argCount = args.size();
                    for (int j = 0; j < argCount; j++) {
                        // An argument counts only when the expression returned by
                        // RulesUtil.findExpression is a name resolving to the very field binding
                        // found for the setter.
                        IXExpression expr = RulesUtil.findExpression(args.get(j));
                        if (expr instanceof IXName) {
                            IXBinding bind = ((IXName) expr).resolveBinding();
                            if (!isNullBinding(bind) && bind.equals(actualField)) {
                                return true;
                            }
                        }
                    }
                }

                // Calls without a resolved binding cannot be followed, so they are skipped.
                IXMethodBinding invokedMethodBinding = methInv.resolveMethodBinding();
                if (isNullBinding(invokedMethodBinding)) {
                    continue;
                }
                IXMethodDeclaration invokedMethodDeclaration = null;
                try
                {
                    // Any exception thrown here is caught, and the callee is then treated like one
                    // without a declaration.
                    invokedMethodDeclaration = invokedMethodBinding.getMethodDeclaration();
                }
                catch(Exception e)
                {
// Leave the declaration unset when it cannot be obtained.
                }
                if (invokedMethodDeclaration != null) {
                    // A call counts if the callee, searched at the next level, writes the field,
                    // or if the callee is an abstract set method that isAbstractSetter accepts.
                    if (hasWriteAccess(varName, invokedMethodDeclaration, level + 1, actualField) || isAbstractSetter(varName, invokedMethodDeclaration)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * True when the declaration is abstract, its name starts with "set", and its suffix
         * matches a field of the declaration's own enclosing type; varName does not affect the
         * result.
         */
        private boolean isAbstractSetter(String varName, IXMethodDeclaration mdecl) {
            String name = mdecl.getName().getIdentifier();
            if (!XModifierUtil.isAbstract(mdecl.getModifiers())) {
                return false;
            }
            if (!name.startsWith("set")) {
                return false;
            }
            String targetVarName = name.substring("set".length());

            IXVariableBinding actualField = getActualField(targetVarName, mdecl, false);
            if (isNullBinding(actualField)) {
                return false;
            }
            return true;
        }

        private boolean isFuzzyMatch(String targetName, String compareToName) {
// Compare the formatted names, ignoring case.
            targetName = RulesUtil.formatName(targetName);
            compareToName = RulesUtil.formatName(compareToName);

            return (targetName.equalsIgnoreCase(compareToName));
        }

        /**
         * The argument order matters because isHungarianMatch strips prefixes and type names only
         * from the second name.
         */
        private boolean isFuzzyOrHungarianMatch(String name1, String name2, IXVariableBinding vbind) {
            if (isFuzzyMatch(name1, name2) || isHungarianMatch(name1, name2, vbind)) {
                return true;
            }
            return false;
        }

        /**
         * Tries to strip a one-character prefix, then a two-character prefix, then the variable's
         * type name as a lowercase prefix or suffix of the formatted name. For example, target
         * "Count" matches "m_Count" at the second step, because "m_Count".substring(2) is "Count".
         */
        private boolean isHungarianMatch(String targetName, String compareToName, IXVariableBinding vbind) {
            // Names of zero or one character never match. A name of two characters stops after the
            // one-character step, because stripping two characters would leave an empty string.
            if (compareToName.length() <= 1) {
                return false;
            }
            if (targetName.equalsIgnoreCase(compareToName.substring(1))) {
                return true;
            }
            if (compareToName.length() == 2) {
                return false;
            }
            if (targetName.equalsIgnoreCase(compareToName.substring(2))) {
                return true;
            }
            // Only one of prefix or suffix is removed, and the prefix is tried first; the
            // remaining text must then equal the target, ignoring case.
            compareToName = RulesUtil.formatName(compareToName).toLowerCase();
            IXTypeBinding tbind = vbind.getType();
            if (isNullBinding(tbind)) {
                return false;
            }
            String typeName = tbind.getName().toLowerCase();
            if (compareToName.startsWith(typeName)) {
                compareToName = compareToName.substring(typeName.length());
            }
            else if (compareToName.endsWith(typeName)) {
                compareToName = compareToName.substring(0, compareToName.length() - typeName.length());
            }
            return targetName.equalsIgnoreCase(compareToName);
        }

        /**
         * Returns true only when the body is exactly one return statement. That statement must not
         * return a method call or a super method invocation, even under parentheses or one cast,
         * and it must not mention a name matching the field.
         */
        private boolean isMissingReturnVarName(String varName, IXMethodDeclaration methodDeclaration) {
            // A missing body gives false, so such methods are never reported as getters.
            IXBlock body = methodDeclaration.getBody();
            if (body == null) {
                return false;
            }
            List<IXStatement> statements = body.statements();
            // Getters with more than one statement are never reported, even when they ignore the
            // field.
            if (statements.size() > 1) {
                return false;
            }
            IXStatement statement = statements.get(0);
            if (statement.getNodeType() != IXASTNode.RETURN_STATEMENT) {
                return false;
            }
            IXExpression returnExpr = ((IXReturnStatement) statement).getExpression().getRidOfParenthesizedExpression();
            // Parentheses are removed first, and then at most one cast layer is removed.
            if (returnExpr.getNodeType() == IXASTNode.CAST_EXPRESSION) {
                returnExpr = ((IXCastExpression) returnExpr).getExpression();
            }
            // A getter that returns the result of any call is assumed to obtain the value
            // indirectly and is not reported.
            if (returnExpr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                return false;
            }
            if (returnExpr.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
                return false;
            }
            if (isVarNameEmbeddedInNode(returnExpr, varName)) {
                return false;
            }
            return true;
        }

        /**
         * A field qualifies when the getter's resolved return type equals some entry of the list
         * that getTypeHierarchyList returns for the field's type. A field type or return type that
         * is missing or unresolved gives false.
         */
        private boolean isReturnTypeMatch(IXVariableBinding binding, IXMethodDeclaration methodDeclaration) {
            IXTypeBinding xType = binding.getType();
            if (isNullBinding(xType)) {
                return false;
            }
            List<IXTypeBinding> typeBindings = xType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            IXType rtype = methodDeclaration.getReturnType2();
            if (rtype != null) {
                IXTypeBinding returnTypeBinding = rtype.resolveBinding();
                if (!isNullBinding(returnTypeBinding)) {
                    for (Iterator iter = typeBindings.iterator(); iter.hasNext();) {
                        IXTypeBinding currentBinding = (IXTypeBinding) iter.next();
                        if (currentBinding.equals(returnTypeBinding)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Only names that resolve to variable bindings are compared, by fuzzy or Hungarian match
         * against varName.
         */
        private boolean isVarNameEmbeddedInNode(IXASTNode node, String varName) {
            // Names whose binding is missing or is not a variable, such as method or type names,
            // are ignored.
            List namesWithinExpr = node.findNodes(SIMPLE_NAME_TYPE);
            IXSimpleName name;
            for (Iterator iter = namesWithinExpr.iterator(); iter.hasNext();) {
                name = (IXSimpleName) iter.next();
                String id = name.getIdentifier();
                IXBinding bind = name.resolveBinding();
                if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE &&
                        isFuzzyOrHungarianMatch(varName, id, (IXVariableBinding) bind))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Carries the matched field name and the kind of error from the checker to the display through
     * the "ERROR" node attribute.
     */
    private static class ErrorInfo {

        /**
         * Passed to getErrorMessage to choose between the setter message and the getter message.
         */
        static final int SETTER_ERROR = 1;
        static final int GETTER_ERROR = 2;
        private final int _errorType;
        private final String _varName;

        ErrorInfo(String varName, int errorType) {
            _varName = varName;
            _errorType = errorType;
        }
    }

    private final class SetterGetterError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // The attribute is set only when check returned TRUE. When it is absent, err stays
            // null and toJtestErrorArray receives null.
            ErrorInfo errorInfo = (ErrorInfo) node.getAttribute("ERROR");
            JtestError err = null;
            if (errorInfo != null) {
                IXSimpleName methodName = ((IXMethodDeclaration) node.getCurrentJavaNode()).getName();
                // The message is built from the error kind, the method's identifier and the field
                // name stored by the checker.
                String errorMessage = getErrorMessage(errorInfo._errorType, methodName.getIdentifier(), errorInfo._varName);
                // The error is placed at the method's name rather than at the whole declaration.
                err = new JtestError(getPosition(methodName), errorMessage);
            }
            return toJtestErrorArray(err);
        }
    }
}
