package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * PB_TOCTOU rule implementation.
 */
public class TOCTOU extends AbstractParameterizedRule implements IJtestLogger {

    public static final String ITEM_SEPARATOR = ";";
    public static final String MAX_INSTRUCTIONS_COUNT = "MAX_INSTRUCTIONS_COUNT";
    public static final String BLOCKING_TABLE_HEADER = "BLOCKING_TABLE_HEADER";
    public static final String BLOCKING_TABLE_1ST = "BLOCKING_TABLE_1ST";
    public static final String PAIRS_TABLE_HEADER = "PAIRS_TABLE_HEADER";
    public static final String PAIRS_TABLE_1ST = "PAIRS_TABLE_1ST";
    public static final String PAIRS_TABLE_2ND = "PAIRS_TABLE_2ND";

    /**
     * The table of blocking instructions. The instructions listed here will be blocking ones for the flow
     * @see #processTable
     */
    private final Set<String> _blockingMethods = new HashSet<String>();
    /**
     * The Map is the pair of adjacent statements to find. the map keys are later(2nd) statements, the values are the former (1st) statements.
     * The map is built from the pairs table.
     * @see #processTable
     */
    private final Map<String, String> _pairs = new HashMap<String, String>();

    /**
     * Specifies maximum number of instructions to consider violation
     */
    private int _intMaxInstructionsCount = 0;

    private final class TOCTOUChecker implements IJavaNodeChecker, IJtestLogger {

        @Override
        public CheckType.CType check(Node node, IXASTNode javaNode) {
            // The head node types should deliver only these two kinds. Anything else is logged and
            // not reported.
            if (!(javaNode instanceof IXMethodInvocation || javaNode instanceof IXClassInstanceCreation)) {
                warn(new StringBuilder("Unsupported type of java: ").append(javaNode)
                        .append(" of type: ")
                        .append(javaNode.getNodeType()).toString());
                return ICheckerType.FALSE;
            }
            String sFullName = StandardsUtil.getMethodOrConstructorSignature(javaNode);
            // A node without a resolvable signature cannot be looked up in the tables and is not
            // reported.
            if (sFullName == null) {
                return ICheckerType.FALSE;
            }

            // Only calls listed as the second statement of a pair are checked. With the defaults,
            // new FileWriter(file) must be preceded closely enough by File#canWrite().
            if (tableContains(sFullName)) {
                // search and compare one after one
                final String sInstructionToFind = getFirstFromTable(sFullName);
                debug(new StringBuilder("Found: ").append(sFullName).toString());
                debug(new StringBuilder("Look for: ").append(sInstructionToFind).toString());

                final int allowedInstructionsCount = _intMaxInstructionsCount;
                int instructionsCrossed = 0; // number of checked/crossed instructions
                IXASTNode previousNode = javaNode;

                // The limit is tested before the count is incremented, so up to limit + 1
                // instructions are examined. With the default 3, a first statement among the four
                // nearest preceding calls or constructions clears the call. A negative limit skips
                // the walk and reports message 1 at once. The walk also stops at the enclosing
                // method or type declaration.
                while (instructionsCrossed <= allowedInstructionsCount && !endsChecking(previousNode)) {
                    // skip a statement which is not an instruction
                    previousNode = previousNode.getPreviousASTNode();

                    // Only method invocations and class instance creations count towards the
                    // limit. Other nodes are passed over without being counted.
                    if (!countsAsInstruction(previousNode))
                        continue;
                    instructionsCrossed++;

                    // Blocking is tested before matching, so a signature listed in both tables
                    // counts as blocking. Meeting one before the first statement reports message 2
                    // with the blocking node's text.
                    if (isBlockingInstruction(previousNode)) {
                        // found blocking instruction. needs to stop searching - a TOCTOU error occurred
                        final JtestError error = new JtestError(getPosition(javaNode), getErrorMessage(2, sInstructionToFind, previousNode.toString()));
                        node.setAttribute("ERROR", error);
                        return ICheckerType.TRUE;
                    } else {
                        if (equalToInvocation(previousNode, sInstructionToFind)) {
                            debug(new StringBuilder("Found: ").append(sInstructionToFind).toString());
                            return ICheckerType.FALSE;
                        }
                    }
                }

                // exit from search loop - error and end
                JtestError error;

                // The count exceeds the limit only when the window ran out. Otherwise the walk
                // reached a method or type declaration without finding the first statement.
                if (instructionsCrossed > allowedInstructionsCount) {
                    // crossed too many instructions before finding the preparative(first) instruction
                    error = new JtestError(getPosition(javaNode), getErrorMessage(1, sInstructionToFind, String.valueOf(allowedInstructionsCount)));
                } else {
                    // the preparative instruction not found, an error for the subsequent(second) instruction
                    error = new JtestError(getPosition(javaNode), getErrorMessage(3, sInstructionToFind));
                }

                node.setAttribute("ERROR", error);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        private boolean countsAsInstruction(IXASTNode javaNode) {
            // only a limited type of nodes counts as an instruction
            if (!((javaNode instanceof IXMethodInvocation) || (javaNode instanceof IXClassInstanceCreation)))
                return false;
            return true;
        }

        /**
         * Checks for nodes which 'close scope' of searching - so that searching should end
         */
        private boolean endsChecking(IXASTNode javaNode) {
            if ((javaNode instanceof IXMethodDeclaration) || (javaNode instanceof IXTypeDeclaration))
                return true;
            return false;
        }

        private boolean equalToInvocation(final IXASTNode node, final String sMethod) {
            return sMethod.equals(StandardsUtil.getMethodOrConstructorSignature(node));
        }

        private boolean isBlockingInstruction(final IXASTNode node) {
            final String sMethod = StandardsUtil.getMethodOrConstructorSignature(node);

            if (blockingTableContains(sMethod))
                return true;
            return false;
        }

    }

    private boolean blockingTableContains(String sElement) {
        return _blockingMethods.contains(sElement);
    }

    private String getFirstFromTable(final String sElement) {
        return _pairs.get(sElement);
    }

    private void processTable() {
        // Processes the table pairs of control statements
        final TableModel tablePairs = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
        tablePairs.load(getStringStoreValue(PAIRS_TABLE_HEADER));

        String sSecondStatement, sFirstStatement;

        // Both lookups are cleared before reloading, so rows removed from the settings do not
        // linger across rebuilds.
        _pairs.clear();
        for (final TableRowModel row : tablePairs.getTableRows()) {
            sSecondStatement = row.getCell(1).getStringValue();
            sFirstStatement = row.getCell(0).getStringValue();
            // Column 0 holds the first statement and column 1 the second. The map is keyed by the
            // second, so when rows share a second statement the later row's first statement
            // replaces the earlier one.
            _pairs.put(sSecondStatement, sFirstStatement);
        }

        // process the blocking instructions table
        final TableModel tableLib = new TableModel(new TableColumnModel[] { new TableColumnTextModel() });
        tableLib.load(getStringStoreValue(BLOCKING_TABLE_HEADER));

        _blockingMethods.clear();
        for (final TableRowModel row : tableLib.getTableRows()) {
            final String sMethod = row.getCell(0).getStringValue();
            _blockingMethods.add(sMethod);
        }
    }

    private boolean tableContains(String sElement) {
        return _pairs.containsKey(sElement);
    }

    // method invocation and class instance creation nodes
    private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION };
    /** Default first statements of the pairs table. */
    public static final String[] DEFAULT_1ST = new String[] { "java.io.File#canWrite()" };
    /** Default second statements of the pairs table. */
    public static final String[] DEFAULT_2N = new String[] { "java.io.FileWriter#FileWriter(java.io.File)" };
    /** Default values for the blocking instructions table */
    public static final String[] DEFAULT_BLOCKING = new String[] { "java.lang.Thread#sleep(long)", "java.lang.Thread#sleep(long,int)" };
    /** Default maximum number of instructions */
    public static final int DEFAULT_INSTRUCTIONS_COUNT = 3;

    public TOCTOU(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // Tables and limit are loaded here, before the checker is installed, so every check sees
        // the configured values. Until build runs the limit is 0.
        processTable();
        _intMaxInstructionsCount = getIntStoreValue(MAX_INSTRUCTIONS_COUNT);
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
        head_node.setNodeChecker(new TOCTOUChecker());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

}
