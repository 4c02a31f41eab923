/*
 * Checks the static fields declared directly in each class or enum declaration, in one of two
 * modes chosen by build from the stored INITIALIZATION_OPTION. In explicit mode, a static field is
 * reported when it has no initializer in its declaration and no initializer block of the type
 * assigns it. In the other mode, a static non-final field is reported when its declaration gives
 * it a literal zero, null or false. So is any assignment of such a literal inside an initializer
 * block. AssignmentChecker leaves ErrorInfo entries under the "ERROR" attribute, and
 * AssignmentError turns them into positioned errors carrying message 1 or 2 and an INIT_FIELD
 * marker. build sets the mode flag that both classes read.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks that the exact value a static field is initialized to is set in an initialization
 * block or at the time of its declaration.
 *
 */
public final class SF extends AbstractParameterizedRule {

    public SF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Explicit mode is on only when the stored option parses to INITIALIZATION_OPTION_DEFAULT,
     * which is 0; any other value selects the default-literal mode. The flag is set here, before
     * the checker and display that read it are installed.
     */
    @Override
	protected void build(Node head_node) {
        //set up subnodes and subchecker
        _explicit = UInteger.parseInt(getStringStoreValue(INITIALIZATION_OPTION)) == INITIALIZATION_OPTION_DEFAULT;

        head_node.setNodeChecker(new AssignmentChecker());
        head_node.setErrorDisplay(new AssignmentError());
    }

    @Override
	protected int[] getHeadNodeTypes() {
        // Only these two declaration kinds reach AssignmentChecker, which is what lets it cast the
        // node to IXAbstractTypeDeclaration without testing its type.
        return NODE_TYPES;
    }

    // ------ private --------
    private static final int[] NODE_TYPES = {
        IXASTNode.TYPE_DECLARATION,
        IXASTNode.ENUM_DECLARATION,
    };



    /**
     * Pairs the node an error is placed on with the name shown in its message. For declarations
     * the node is the field's name; for initializer-block assignments it is the assigned
     * expression.
     */
    private static class ErrorInfo {
        private final IXASTNode _errorNode;
        private final String _varName;

        ErrorInfo(IXASTNode errorNode, String varName) {
            this._errorNode = errorNode;
            this._varName = varName;
        }
    }

    /**
     * Builds the final errors from the ErrorInfo list that AssignmentChecker stored, so the
     * "ERROR" key used here must match the one used there.
     */
    private final class AssignmentError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> xnodes,
            Node<IXASTNode, IXCompilationUnit> node) {
            List<ErrorInfo> errors = (List<ErrorInfo>)node.getAttribute("ERROR");
            final List<JtestError> finalErrors = new ArrayList<>();
            // When the checker stored nothing, the loop is skipped and an empty list is converted.
            if (errors != null) {
                int errorType;
                final String init_str;
                // Explicit mode uses message 1 and marks each error with INIT_FIELD "true"; the
                // other mode uses message 2 and a null INIT_FIELD value.
                if( _explicit ) {
                    errorType = 1;
                    init_str = "true";
                } else {
                    errorType = 2;
                    init_str = null;
                }

                for (ErrorInfo info : errors) {
                    final JtestError error
                             = new JtestError(getPosition(info._errorNode),
                                              getErrorMessage(errorType, info._varName));
                    error.addExtraMarkerAttribute(INIT_FIELD, init_str);
                    finalErrors.add(error);
                }
            }

            return toJtestErrorArray(finalErrors);
        }

    };

    private final class AssignmentChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {

            // Gathers the type's own fields and initializer blocks, records what the blocks
            // assign, then judges each field fragment by the current mode.
            final List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
            // The head node types are only TYPE_DECLARATION and ENUM_DECLARATION, so the node is
            // always a type or enum declaration.
            IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration)javanode;

            List<IXASTNode> fieldDeclarations = new ArrayList<IXASTNode>();
            List<IXASTNode> initializers = new ArrayList<IXASTNode>();
            collectCurrentFieldsAndInitializers(typeDeclaration, fieldDeclarations, initializers);
            List<IXVariableDeclarationFragment> fieldDeclarationFragments = getAllFragments(fieldDeclarations);

            // scanInitializers fills both collections. The set holds the bindings of every
            // assigned target. The map holds each assigned name with the first expression assigned
            // to it.
            Set<IXBinding> fieldsInitializedInInitializer = new HashSet<IXBinding>();
            Map<String, IXExpression> fieldsAndAssignedExpressions = new Hashtable<String, IXExpression>();
            scanInitializers(initializers, fieldsAndAssignedExpressions, fieldsInitializedInInitializer);

            for (final IXVariableDeclarationFragment currentFragment : fieldDeclarationFragments) {
                if (_explicit) {
                    // In explicit mode, a field is reported when its binding resolves, it is
                    // static, no initializer block assigns it and its declaration has no
                    // initializer. "static int count;" with no block assignment is reported;
                    // "static int count = 0;" is not.
                    if ((!AbstractParameterizedRule.isNullBinding(currentFragment.resolveBinding())) &&
                        (XModifierUtil.isStatic(currentFragment.resolveBinding().getModifiers())) &&
                        !fieldsInitializedInInitializer.contains(currentFragment.resolveBinding()) &&
                        (!isInitializedInDeclaration(currentFragment))) {
                        errors.add(new ErrorInfo(currentFragment.getName(),
                                                 currentFragment.getName().toString()));
                    }
                } else {
                    // In the other mode, "static int count = 0;" and "static Object o = null;" are
                    // reported. "static final int C = 0;" and "static int count = 5;" are not.
                    if ((!AbstractParameterizedRule.isNullBinding(currentFragment.resolveBinding())) &&
                        XModifierUtil.isStatic(currentFragment.resolveBinding().getModifiers())&&
                        (!XModifierUtil.isFinal(currentFragment.resolveBinding().getModifiers())) &&
                        isInitializedInDeclaration(currentFragment) &&
                        isInitializedToDefault(currentFragment.getInitializer())) {
                        errors.add(new ErrorInfo(currentFragment.getName(),
                                                 currentFragment.getName().toString()));
                    }
                }
            }

            // In this mode, every map entry whose first recorded expression is a default literal
            // is reported, whatever the target's modifiers, and the error sits on that expression.
            if (!_explicit) {
                Iterator<Map.Entry<String, IXExpression>> iter = fieldsAndAssignedExpressions.entrySet().iterator();
                while (iter.hasNext()) {
                    final Map.Entry<String, IXExpression> entry = iter.next();
                    if (isInitializedToDefault(entry.getValue())) {
                        errors.add(new ErrorInfo(entry.getValue(),
                                                 entry.getKey()));
                    }
                }
            }

            // The list is stored under "ERROR" only when non-empty, and TRUE tells the framework
            // to ask the error display for it.
            if (errors.size() > 0) {
                node.setAttribute("ERROR", errors);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        @SuppressWarnings("unchecked")
        private void collectCurrentFieldsAndInitializers(IXAbstractTypeDeclaration typeDeclaration,
            List<IXASTNode> currentFieldDeclarations,
            List<IXASTNode> currentInitializers) {
            List<IXBodyDeclaration> bodyDeclarations = typeDeclaration.bodyDeclarations();
            for (IXASTNode n : bodyDeclarations) {
                // Only body declarations whose containing type equals this declaration are kept,
                // so members that belong to other types are not counted here.
                if (((IXBodyDeclaration)n).getContainingType().equals(typeDeclaration)) {
                    // field declaration
                    if (((IXBodyDeclaration)n).getNodeType() == IXASTNode.FIELD_DECLARATION) {
                        currentFieldDeclarations.add(n);
                    }
                    // initializer block
                    if (((IXBodyDeclaration)n).getNodeType() == IXASTNode.INITIALIZER) {
                        currentInitializers.add(n);
                    }
                }
            }
        }

        /**
         * Flattens the field declarations into their fragments, in declaration order, so a field
         * like "static int a, b;" is judged per variable.
         */
        private List<IXVariableDeclarationFragment> getAllFragments(List<IXASTNode> fieldDeclarations) {
            List<IXVariableDeclarationFragment> fragments = new ArrayList<IXVariableDeclarationFragment>();
            Iterator<IXASTNode> iter = fieldDeclarations.iterator();
            while (iter.hasNext()) {
                fragments.addAll(((IXFieldDeclaration)iter.next()).fragments());
            }
            return fragments;
        }

        private boolean isInitializedInDeclaration(IXVariableDeclarationFragment fragment) {
            if (fragment.getInitializer() != null) {
                return true;
            }
            return false;
        }

        // number literal, null literal, boolean literal
        private boolean isInitializedToDefault(IXExpression rhs) {
            // Parentheses are stripped first, so "(0)" counts the same as 0.
            IXExpression assignedExpression = rhs.getRidOfParenthesizedExpression();
            int assignedToType = assignedExpression.getNodeType();
            // Anything that is not a number, null or boolean literal returns false. A prefix
            // expression such as -0, or a constant name, does not count as a default.
            if (!((assignedToType == IXASTNode.NUMBER_LITERAL) || (assignedToType == IXASTNode.NULL_LITERAL) || (assignedToType == IXASTNode.BOOLEAN_LITERAL))) {
                return false;
            } else {
                if (assignedToType == IXASTNode.NUMBER_LITERAL) {
                    double value;
                    // Underscores between digits, as in "1_000L", are dropped before parsing.
                    String sLiteral = ((IXNumberLiteral)assignedExpression).toString().replace("_", "");
                    try {
                        // Double.parseDouble accepts forms such as "0", "0.0" and "0f". A hex
                        // literal such as "0x0" fails it and goes through parseIntegerLiteral,
                        // which reads the L suffix and the 0x, 0b and leading-zero octal prefixes.
                        value = Double.parseDouble(sLiteral);
                    } catch (NumberFormatException e) {
                        value = parseIntegerLiteral(sLiteral);
                    }
                    // "0", "0.0", "0f" and "0L" all come out as 0 and count as defaults, while
                    // "0x10" is parsed to 16 and does not. "0L" gets there because
                    // Double.parseDouble rejects the L suffix, so it goes through
                    // parseIntegerLiteral, which strips the L and yields 0.
                    if (Double.compare(value, 0) == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (assignedToType == IXASTNode.NULL_LITERAL) {
                    return true;
                } else if (assignedToType == IXASTNode.BOOLEAN_LITERAL) {
                    // A boolean literal counts as a default only when its text is exactly "false".
                    String boolStr = ((IXBooleanLiteral)assignedExpression).toString();
                    if (boolStr != null) {
                        return String.valueOf(false).equals(boolStr);
                    }
                    return false;
                }
                return false;
            }
        }


        /**
         * Reads an integer literal's value by its prefix: "0x1F" gives 31, "0b101" gives 5, "017"
         * gives octal 15, and "42" gives 42. BigInteger throws NumberFormatException for any text
         * it cannot read in the chosen base.
         */
        private double parseIntegerLiteral(String literal) {
            String s = literal;
            // The suffix is removed before the prefix tests, so "0x0L" is read as the hex digits
            // "0".
            if (s.endsWith("L") || s.endsWith("l")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return new BigInteger(s.substring(2), 16).doubleValue();
            }
            if (s.startsWith("0b") || s.startsWith("0B")) {
                return new BigInteger(s.substring(2), 2).doubleValue();
            }
            // The length test keeps a lone "0" on the decimal path, while "010" is read as octal
            // and gives 8.
            if (s.length() > 1 && s.startsWith("0")) {
                return new BigInteger(s.substring(1), 8).doubleValue();
            }
            return new BigInteger(s).doubleValue();
        }

        @SuppressWarnings("unchecked")
        private void scanInitializers(List<IXASTNode> initializers,
            Map<String, IXExpression> initializedFieldsAndValues,
            Set<IXBinding> initializedFieldBindings) {
            // Each initializer block is walked separately, with a fresh assignment list. Its
            // assignments are then turned into entries for the name map and the binding set.
            int size = initializers.size();
            for (int i = 0; i < size; i++) {
                final List<IXASTNode> assignments = new ArrayList<IXASTNode>();
                // The visitor adds each assignment node it is given to the list of the current
                // block. It returns true for every AST node and false for any other kind of node.
                class MyVisitor extends com.ellelia.jtest.parser.api.SimpleXASTVisitor {
                    @SuppressWarnings("synthetic-access")
                    public boolean checkNode(IXNode inode) {
                        if (inode instanceof IXASTNode) {
                            IXASTNode node = (IXASTNode)inode;
                            // collect assignments
                            if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
                        	assignments.add(node);
                            }
                            return true;
                        }
                        return false;
                    }
                }
                MyVisitor VISITOR = new MyVisitor();

                ((IXInitializer)initializers.get(i)).accept(VISITOR);

                Iterator<IXASTNode> iter = assignments.iterator();
                while (iter.hasNext()) {
                    IXAssignment assignment = (IXAssignment)iter.next();

                    IXExpression lhs = assignment.getLeftHandSide().getRidOfParenthesizedExpression();
                    IXExpression rhs = assignment.getRightHandSide().getRidOfParenthesizedExpression();
                    // simple name
                    if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
                        // Only the first assignment seen for a name is kept in the map, so "x = 5;
                        // x = 0;" keeps 5. The binding is added on every assignment.
                        if (!initializedFieldsAndValues.containsKey(((IXSimpleName)lhs).toString())) {
                            initializedFieldsAndValues.put(((IXSimpleName)lhs).toString(), rhs);
                        }
                        initializedFieldBindings.add(((IXSimpleName)lhs).resolveBinding());
                    }
                    // field access
                    if (lhs.getNodeType() == IXASTNode.FIELD_ACCESS) {
                        if (!initializedFieldsAndValues.containsKey(((IXFieldAccess)lhs).getName().toString())) {
                            initializedFieldsAndValues.put(((IXFieldAccess)lhs).getName().toString(), rhs);
                        }
                        initializedFieldBindings.add(((IXFieldAccess)lhs).getName().resolveBinding());
                    }
                    // super field access
                    if (lhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
                        if (!initializedFieldsAndValues.containsKey(((IXSuperFieldAccess)lhs).getName().toString())) {
                            initializedFieldsAndValues.put(((IXSuperFieldAccess)lhs).getName().toString(), rhs);
                        }
                        initializedFieldBindings.add(((IXSuperFieldAccess)lhs).getName().resolveBinding());
                    }
                }
            }
        }
    };

    /**
     * Key of the extra marker attribute that AssignmentError attaches to every error it builds.
     */
    public static final String INIT_FIELD = "INIT_FIELD"; //$NON-NLS-1$
    /**
     * Key of the stored string option that build parses to choose the mode.
     */
    public static final String INITIALIZATION_OPTION = "INITIALIZATION_OPTION"; //$NON-NLS-1$
    public static final String DISALLOW = "DISALLOW"; //$NON-NLS-1$
    /**
     * Option value that selects explicit mode.
     */
    public static final int INITIALIZATION_OPTION_DEFAULT = 0;
    /**
     * Set by build and read by both AssignmentChecker and AssignmentError; it stays false until
     * build has run.
     */
    private boolean _explicit = false;
}
