/*
 * Inspects serializable, non-interface classes that declare writeObject(ObjectOutputStream) and
 * reports fields passed straight to ObjectOutputStream.writeObject calls inside that method.
 * WriteObjectChecker collects one RiskyArgumentInfo per flagged argument, ranked by the configured
 * check scope, and stores the whole list under "ERROR". WriteObjectError later reads that list
 * back and turns each entry into a JtestError whose message index is the entry's risk level. build
 * must run before checking, because it loads _checkScope, which getRiskyArgument consults for
 * every argument.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The caller of an overloaded writeObject(ObjectOutputStream) method must do defensive copying
 * of any mutable object passed to it as an argument
 */
public class CMO extends LicensedJavaParameterizedRule {

    // type declaration nodes
    private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

    private final class WriteObjectChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
            // Accumulates across all writeObject calls in the method, so one class yields a single
            // list of findings.
            List<RiskyArgumentInfo> riskyArgumentsInfo = new ArrayList<RiskyArgumentInfo>();
            // a.	If class is interface then do not need to check
            if (typeDeclaration.isInterface())
                return ICheckerType.FALSE;
            // b.	If class is not serializable then do not need to check
            if (!isSerializable(typeDeclaration))
                return ICheckerType.FALSE;
            // The method is looked up by name together with one parameter type, given as the fully
            // qualified name of ObjectOutputStream.
            IXMethodDeclaration writeObjectMethod = typeDeclaration.findMethod("writeObject", new String[] { ObjectOutputStream.class.getName() }); //$NON-NLS-1$
            // c.	If class does not declare writeObject() method then do not need to check
            if (writeObjectMethod == null)
                return ICheckerType.FALSE;

            // d.	Check the arguments of ObjectOutputStream.writeObject() calls inside it
            List<IXMethodInvocation> invocations = writeObjectMethod.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            // Calls that do not resolve to ObjectOutputStream.writeObject are skipped; only
            // matching calls contribute arguments.
            for (Iterator iter = invocations.iterator(); iter.hasNext();) {
                IXMethodInvocation methodInvocation = (IXMethodInvocation) iter.next();
                if (!isWriteObjectMethod(methodInvocation))
                    continue;
                // The first argument is taken after stripping parentheses, so
                // `out.writeObject((this.list))` is examined as `this.list`; a matching call is
                // expected to carry at least one argument.
                IXExpression argument = ((IXMethodArgument) methodInvocation.getParenthesizedBlock().argumentsInParenthesis().get(0)).getExpression().getRidOfParenthesizedExpression();
                getRiskyArgument(argument, riskyArgumentsInfo);
            }

            if (riskyArgumentsInfo.isEmpty())
                return ICheckerType.FALSE;
            else {
                // The list itself is stored rather than a JtestError, so WriteObjectError must
                // read it back under the same key as a list of RiskyArgumentInfo.
                node.setAttribute("ERROR", riskyArgumentsInfo);
                return ICheckerType.TRUE;
            }
        }

        /**
         * Reduces the argument to a simple name when it is `this.f`, unqualified `super.f` or a
         * bare name. If that name is a field with a resolvable binding, it adds at most one entry.
         * Method calls, `other.f` and other expressions produce nothing. Levels by scope: at scope
         * 0 only fields of a type not judged immutable get level 1. Scope 1 also reports
         * immutable-judged interface-typed fields at level 2. Scope 2 reports any remaining field
         * at level 3; for example, at scope 1 an immutable-judged class-typed field is not
         * reported.
         */
        private void getRiskyArgument(IXExpression argument, List<RiskyArgumentInfo> riskyArgumentsInfo) {
            IXSimpleName argumentVar = null;
            // this.field
            if (argument.getNodeType() == IXASTNode.FIELD_ACCESS && ((IXFieldAccess) argument).getExpression().getNodeType() == IXASTNode.THIS_EXPRESSION) {
                argumentVar = ((IXFieldAccess) argument).getName();
            } else if (argument.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
                // unqualified super.field
                IXSuperFieldAccess field = (IXSuperFieldAccess) argument;
                // A qualified `Outer.super.f` is left out; only the plain form is considered.
                if (field.getQualifier() == null) {
                    argumentVar = field.getName();
                }
            } else if (argument.getNodeType() == IXASTNode.SIMPLE_NAME) {
                // simple name
                argumentVar = (IXSimpleName) argument;
            }

            // Local variables and parameters fail isField, so only field references can become
            // entries.
            if (argumentVar != null && argumentVar.getNodeType() == IXASTNode.SIMPLE_NAME && argumentVar.isField()) {
                IXVariableBinding field = (IXVariableBinding) argumentVar.resolveBinding();
                if (!isNullBinding(field)) {
                    // Because DEFAULT_CHECK_SCOPE is 0, any non-negative scope tries the
                    // mutability test first, so the later branches only see fields judged
                    // immutable.
                    if (_checkScope >= DEFAULT_CHECK_SCOPE && !ImmutabilityUtil.isImmutable(field.getType(), false, argument.getJavaProject())) {
                        riskyArgumentsInfo.add(new RiskyArgumentInfo(1, argumentVar));
                    } else if (_checkScope >= 1 && field.getType().isInterface()) {
                        riskyArgumentsInfo.add(new RiskyArgumentInfo(2, argumentVar));
                    } else if (_checkScope >= 2) {
                        riskyArgumentsInfo.add(new RiskyArgumentInfo(3, argumentVar));
                    }
                }
            }
        }

        /**
         * Returns true if any interface in the type's hierarchy list has the qualified name of
         * java.io.Serializable; null bindings in the list are passed over instead of ending the
         * search.
         */
        private boolean isSerializable(IXTypeDeclaration typeDeclaration) {
            List<IXTypeBinding> interfaces = typeDeclaration.resolveBinding().getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
            for (Iterator<IXTypeBinding> iter = interfaces.iterator(); iter.hasNext();) {
                IXTypeBinding currentInterface = iter.next();
                if (!isNullBinding(currentInterface) && currentInterface.getQualifiedName().equals(Serializable.class.getName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Matches by name first, then requires a resolved binding whose declaring class is exactly
         * ObjectOutputStream; any unresolved step yields false, and a call that resolves to a
         * subclass's own override does not match.
         */
        private boolean isWriteObjectMethod(IXMethodInvocation method) {
            if (!"writeObject".equals(method.getName().getIdentifier())) //$NON-NLS-1$
                return false;
            IXMethodBinding mb = method.resolveMethodBinding();
            if (isNullBinding(mb))
                return false;
            IXTypeBinding tb = mb.getDeclaringClass();
            if (isNullBinding(tb))
                return false;
            if (!tb.getQualifiedName().equals(ObjectOutputStream.class.getName()))
                return false;
            return true;
        }
    }

    /**
     * Pairs the message index (1, 2 or 3) with the name node that positions the report.
     */
    private static class RiskyArgumentInfo {

        private final int _riskyLevel;
        private final IXSimpleName _argument;

        RiskyArgumentInfo(int riskyLevel, IXSimpleName argument) {
            _riskyLevel = riskyLevel;
            _argument = argument;
        }
    }

    private final class WriteObjectError implements IJavaErrorDisplay {
        /**
         * Each entry becomes one error at the field name, with its level selecting the message and
         * the identifier filling the argument; for example a level-2 entry for `items` yields
         * message 2 with "items".
         */
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            List<RiskyArgumentInfo> errorsInfo = (List<RiskyArgumentInfo>) node.getAttribute("ERROR");
            List<JtestError> errors = new ArrayList<JtestError>();
            for (Iterator<RiskyArgumentInfo> iter = errorsInfo.iterator(); iter.hasNext();) {
                RiskyArgumentInfo errorInfo = iter.next();
                errors.add(new JtestError(getPosition(errorInfo._argument), getErrorMessage(errorInfo._riskyLevel, errorInfo._argument.getIdentifier())));
            }
            return toJtestErrorArray(errors);
        }
    }

    /**
     * Configurable parameter of the check scope parameter (default: 0)
     */
    public static final String CHECK_SCOPE = "CHECK_SCOPE"; //$NON-NLS-1$
    public static final String IMMUTABLE = "IMMUTABLE"; //$NON-NLS-1$
    public static final String IMMUTABLE_AND_INTERFACE = "IMMUTABLE_AND_INTERFACE"; //$NON-NLS-1$
    public static final String ALL = "ALL"; //$NON-NLS-1$
    /**
     * Scopes 0, 1 and 2 are the values the checker distinguishes; each higher value adds the next
     * risk level to what is reported.
     */
    public static final int DEFAULT_CHECK_SCOPE = 0;

    /**
     * Overwritten on each build from the CHECK_SCOPE store value; the inner checker reads it
     * through the enclosing rule instance.
     */
    private int _checkScope = DEFAULT_CHECK_SCOPE;

    public CMO(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // Read before the checker is installed, so every check sees the configured scope.
        _checkScope = getIntStoreValue(CHECK_SCOPE);
        head_node.setNodeChecker(new WriteObjectChecker());
        head_node.setErrorDisplay(new WriteObjectError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
