/*
 * Implements a coding-standard rule that flags a local variable initialized by object creation
 * when its type, or a type in its hierarchy, is listed in a configurable two-column table of class
 * and closing-method names, and that method is not seen called on the variable before its scope
 * ends. The build step loads the table into a map and attaches a checker to every variable
 * declaration fragment. For each listed type, the checker scans forward through later nodes,
 * tracking brace depth, invocations, assignments and arguments, and recurses into methods of the
 * same type that receive the variable. Checker fields carry state across that recursion. Variables
 * declared as try-with-resources resources are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PB.CLOSE - Close Resources
 */

public class CLOSE extends AbstractParameterizedRule implements IJtestLogger {

    /*
     * Patterns for searching the Closeable Resources and specify the method that
     * you expect to invoke.
     */
    public static final String TABLE_HEADER = "TABLE_HEADER"; //$NON-NLS-1$
    public static final String CLASS_NAME_HEADER = "CLASS_NAME_HEADER"; //$NON-NLS-1$
    public static final String METHOD_NAME_HEADER = "METHOD_NAME_HEADER"; //$NON-NLS-1$
    /**
     * Column positions match the order in which initResources creates the table's columns: class
     * name first, closing method second.
     */
    public static final int CLASS_NAME_INDEX = 0;
    public static final int METHOD_NAME_INDEX = 1;
    public static final String SEPARATOR = ";"; //$NON-NLS-1$

    public CLOSE(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    public static final String CLOSEABLE = IJavaCommonTypeNames.JAVA_IO_CLOSEABLE;

    public static final String CLOSE = "close"; //$NON-NLS-1$

    // this is the Hashmap of the resources with the method that closes the resource
    private Map<String, String> _resources = new HashMap<String, String>();

    // this is the model for the classes and method
    private TableModel _tableModel = null;

    /**
     * Initialize the values defined in the table.
     */
    private synchronized void initResources() {
        // The map is replaced rather than cleared, so each build holds only the rows of the
        // current table.
        _resources = new HashMap<String, String>();

        _tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(),
                new TableColumnTextModel() });

        // The whole table is restored from one stored string value kept under the TABLE_HEADER
        // key.
        _tableModel.load(getStringStoreValue(TABLE_HEADER));

        for (TableRowModel row : _tableModel.getTableRows()) {
            TableCellModel rowExpectedClass = row.getCell(CLASS_NAME_INDEX);
            TableCellModel rowExpectedMethod = row.getCell(METHOD_NAME_INDEX);
            String sClassNameValue = rowExpectedClass.getStringValue();
            String sMethodNameValue = rowExpectedMethod.getStringValue();

            // A row with a null class or method cell is skipped. If a class name repeats, the
            // later row wins because put overwrites.
            if (sClassNameValue != null && sMethodNameValue != null) {
                _resources.put(sClassNameValue, sMethodNameValue);
            }

        }

    }

    @Override
    protected void build(Node headNode) {
        // The map is filled before the checker is attached, because the inner checker reads it
        // through the enclosing rule instance.
        initResources();

        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
        headNode.setNodeChecker(new CLOSEChecker());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // variable declaration fragments
        return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
    }

    private final class CLOSEChecker implements IJavaNodeChecker, IJtestLogger {

        /**
         * Signatures of methods already followed for the current variable. It is cleared in check,
         * so a method reached twice, or methods that call each other, are scanned only once.
         */
        private final List<String> _signatures = new ArrayList<String>();
        /**
         * Set once the closing call is seen. It is shared by all recursive scans, and check resets
         * it after each listed hierarchy type, so it is false whenever a new scan starts.
         */
        private boolean _existExpectedMethod = false;
        /**
         * Once set, check reports nothing for the current variable, even if errors were collected.
         */
        private boolean _followToOtherCU = false;
        /**
         * Node that the missing-close error points at. It starts at the declaration and moves to
         * an assignment's parent when the variable is reassigned.
         */
        private IXASTNode _declarationResource = null;

        @Override
        public CheckType.CType check(Node node, IXASTNode javaNode) {

            IXVariableDeclarationFragment variable = (IXVariableDeclarationFragment) javaNode;
            if (variable.getName() == null || variable.getName().getFullyQualifiedName() == null) {
                return ICheckerType.FALSE;
            }

            IXASTNode initializer = variable.getInitializer();

            // Only creation initializers are tracked. For example, `Reader r = open();` or a
            // declaration with no initializer returns FALSE.
            if (!(initializer instanceof IXClassInstanceCreation))
                return ICheckerType.FALSE;

            // Every ancestor up to the root is checked, so a resource declaration inside any
            // enclosing try, not just the nearest one, is exempt.
            IXASTNode parent = javaNode.getParent();
            while (parent != null) {

                // For a try-with-resources statement, if the resources are initialized in the try statement
                // then we need to return false
                if (parent.getNodeType() == IXASTNode.TRY_STATEMENT) {
                    IXTryStatement tryStmt = (IXTryStatement) parent;
                    for (IXExpression expr : tryStmt.getResources()) {
                        if (expr.equals(variable.getParent())) {
                            return ICheckerType.FALSE;
                        }
                    }
                }

                parent = parent.getParent();
            }

            // Per-variable state is reset here because the checker object is reused for every
            // fragment.
            _declarationResource = variable.getParent();
            _signatures.clear();
            _followToOtherCU = false;
            String sVariableName = variable.getName().getFullyQualifiedName();
            IXVariableBinding bindVariable = variable.resolveBinding();
            if (bindVariable == null) {
                return ICheckerType.FALSE;
            }
            IXTypeBinding typeVariable = bindVariable.getType();

            List<JtestError> errors = new ArrayList<JtestError>();

            // Walk the type hierarchy of the variable type
            List<IXTypeBinding> hierarchy = typeVariable.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            // Each listed type in the hierarchy triggers its own scan. A variable whose class and
            // a supertype are both listed can get an error from each.
            for (IXTypeBinding typeHierarchy : hierarchy) {
                String sTypeHierarchyName = typeHierarchy.getQualifiedName2();
                if (_resources.containsKey(sTypeHierarchyName)) {
                    // We know the types

                    // Let's search the method
                    IXASTNode startNode = variable.getNextNode();

                    errors.addAll(followWithVariable(sVariableName, sTypeHierarchyName, startNode));
                    // Error 1 is raised when the scan, including followed callees, ended without
                    // the closing call.
                    if (!_existExpectedMethod) {
                        errors.add(new JtestError(getPosition(_declarationResource),
                                getErrorMessage(1, sVariableName)));
                    }
                    _existExpectedMethod = false;

                }

            }

            // Let's set information
            if (!_followToOtherCU && errors.size() > 0) {
                // The collected errors are stored on the node under "ERRORS", and TRUE marks the
                // node as a violation.
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            } else
                return ICheckerType.FALSE;
        }

        /**
         * Get the next node and check the variables that invoke methods or are involved in assigment
         * 
         * @param sVariableName - the name of the variable to chek
         */
        private List<JtestError> followWithVariable(String sVariableName, String sTypeQualifiedName,
                IXASTNode startNode) {

            // Depth starts at 1, meaning the scan is inside one open block. When startNode is
            // itself a brace, it starts at 0 instead. The scan stops once depth drops below 1:
            // from 1, a single closing brace ends it, while an opening then a closing brace
            // returns it to 1 and the scan continues.
            boolean bCheckNextNode = true;
            int iBraceCount = 1;

            if (startNode instanceof IXBrace) {
                iBraceCount = 0;
            }

            List<JtestError> errors = new ArrayList<JtestError>();
            IXASTNode nextNode = startNode;

            // The loop also ends when no further matching node exists.
            while (bCheckNextNode && nextNode != null) {
                // method invocations, method arguments, assignments and braces
                nextNode = nextNode.getNextNode(new int[] { -104, IXASTNode.ASSIGNMENT, -138, IXASTNode.METHOD_INVOCATION });

                // Check if I have found the method invocation with the variable name
                if (nextNode instanceof IXMethodInvocation) {
                    IXMethodInvocation invocation = (IXMethodInvocation) nextNode;

                    // The call counts only on a variable of the same name whose method name is
                    // contained in the table string. For example, the entry "close" with
                    // `r.close()` matches, and so would an entry "close;dispose" with
                    // `r.dispose()`.
                    if (invocation.isInvokedFromVariable()
                            && invocation.getVariableName().equals(sVariableName)
                            && _resources.get(sTypeQualifiedName).contains(
                                    invocation.getName().getFullyQualifiedName())) {
                        _existExpectedMethod = true;
                    }
                }

                // Check for argument that are only simpleName expression
                if (nextNode instanceof IXMethodArgument) {
                    IXMethodArgument methodArgument = (IXMethodArgument) nextNode;
                    IXExpression argumentExpression = methodArgument.getExpression();

                    // Only an argument that is a bare name equal to the variable is followed.
                    // Anything else moves on to the next node.
                    if (argumentExpression == null) {
                        continue;
                    }

                    IXSimpleName simpleArgumentName = argumentExpression.getXSimpleName();
                    if (simpleArgumentName == null) {
                        continue;
                    }

                    String sReferenceName = simpleArgumentName.getFullyQualifiedName();
                    if (sReferenceName == null || !sReferenceName.equals(sVariableName))
                        continue;

                    IXASTNode parentArgument = methodArgument.getParent();

                    // check if it is a method invocation and resolve the method binding
                    if (parentArgument instanceof IXMethodInvocation) {
                        IXMethodBinding methodBinding = ((IXMethodInvocation) parentArgument)
                                .resolveMethodBinding();

                        // The callee's body is scanned for the same name sVariableName, not for
                        // the callee's parameter name. Its errors are merged into this scan's
                        // list.
                        if (isLocalMethod(methodBinding, startNode.getContainingType())) {

                            // Check if we have already resolved the mehtod
                            String signature = methodBinding.getMethodSignatureWithDeclType(true);

                            // The signature includes the declaring type, so an overload or a
                            // recursive call is followed at most once per variable.
                            if (!_signatures.contains(signature)) {

                                _signatures.add(signature);
                                try {
                                    errors.addAll(followWithVariable(sVariableName, sTypeQualifiedName,
                                            methodBinding.getMethodDeclaration().getBody()));
                                } catch (ParseException e) {
                                    debug("Problem with parse method in PB.CLOSE rule", e); //$NON-NLS-1$
                                } catch (BigFileException e) {
                                    debug("Trying to parse a too big file in PB.CLOSE rule", e); //$NON-NLS-1$
                                }
                            }
                        } else {
                            // if the resource has been passed to another compilation unit that I cannot follow we do not raise errors
                            _followToOtherCU = true;
                        }
                    }
                }

                // Check if it is an Expression Assigment
                if (nextNode instanceof IXAssignment) {
                    IXAssignment xAssignment = (IXAssignment) nextNode;
                    IXSimpleName simpleNameAssigment = xAssignment.getLeftHandSide().getXSimpleName();
                    IXExpression xRightHandExpression = xAssignment.getRightHandSide();

                    if (simpleNameAssigment != null) {
                        String sAssigmentName = simpleNameAssigment.getFullyQualifiedName();

                        // Reassigning the variable before it was closed raises error 2 at the
                        // assignment. The flag is then set, so the old value is not reported again
                        // and the new value is not required to be closed.
                        if (sVariableName.equals(sAssigmentName)) {
                            _declarationResource = nextNode.getParent();
                            if (!_existExpectedMethod) {
                                errors.add(new JtestError(getPosition(nextNode), getErrorMessage(2,
                                        sVariableName)));
                                _existExpectedMethod = true;
                            } else {
                                // After a close, assigning a non-null value clears the flag, so
                                // the new value must be closed too. For example, `r.close(); r =
                                // null;` adds nothing, but `r.close(); r = new X();` needs another
                                // close. Parentheses are stripped first, so `(null)` counts as
                                // null.
                                if (xRightHandExpression.getRidOfParenthesizedExpression().getNodeType() != IXASTNode.NULL_LITERAL) {
                                    // if the righthand expression is not a class instance creation I reset the check, I assume the new variable becomes responisible for the resource
                                    _existExpectedMethod = false;
                                }
                            }

                        }
                    }
                }

                // Check is a Brace for verify the scope
                if (nextNode instanceof IXBrace) {
                    if (((IXBrace) nextNode).isOpenScope()) {
                        iBraceCount++;
                    } else {
                        iBraceCount--;
                    }
                    // Reaching depth 0 means the block that held the variable, or the followed
                    // method body, has closed.
                    if (iBraceCount < 1) {
                        // end of scope reached
                        bCheckNextNode = false;
                    }
                }

            }

            return errors;
        }

        /**
         * Checks whether the given method is declared in the given type.
         */
        private boolean isLocalMethod(IXMethodBinding findMethodBinding, IXASTNode type) {
            if (findMethodBinding == null) {
                return false;
            }

            // method declarations
            List<IXMethodDeclaration> methods = type
                    .findNodes(new int[] { IXASTNode.METHOD_DECLARATION });
            for (IXMethodDeclaration method : methods) {
                IXMethodBinding methodBinding = method.resolveBinding();

                if (methodBinding != null && methodBinding.equals(findMethodBinding)) {
                    return true;
                }
            }
            return false;
        }
    }

}
