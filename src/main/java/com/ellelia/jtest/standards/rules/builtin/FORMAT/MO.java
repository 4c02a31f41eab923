/*
 * Flags a modifier list whose keyword modifiers or annotations are out of the configured order,
 * and reports the correctly ordered text. build loads the required keyword order from the
 * MODIFIER_ORDER_LIST table and reads ANNOTATION_ORDER to decide whether annotations go before or
 * after keywords. The checker scans tokens in source order and stops at the first misplaced one,
 * storing a sorted rewrite under the CORRECT_STRING node attribute. The error display reads that
 * attribute, so it relies on check having already flagged the same node.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This checks that multiple modifiers and modifiers/annotations are in order.
 */
public final class MO extends AbstractParameterizedRule {
    /**
     * The only head node type this rule registers, returned by getHeadNodeTypes.
     */
    private static final int[] NODE_TYPES = new int[] { -146 };
    /**
     * Node attribute key through which check hands the corrected modifier text to
     * ModifierOrderError.
     */
    private static final String CORRECT_STRING = "CORRECT_STRING";
    public static final String MODIFIER_ORDER_LIST = "MODIFIER_ORDER_LIST";
    public static final String MODIFIER_STRING = "MODIFIER";
    public static final String SEPARATOR = ";";
    public static final String ANNOTATION_ORDER = "ANNOTATION_ORDER";
    public static final String BEFORE = "BEFORE";
    public static final String AFTER = "AFTER";
    public static final int BEGINNING = 0;

    /**
     * True when annotations must precede every keyword modifier, false when they must follow them;
     * read by both the scan and the comparator.
     */
    private boolean _before = false;

    /**
     * Keyword modifiers in their required order; a token's index here is its rank, and a token not
     * in the list ranks -1.
     */
    private List<String> _modifierOrderList = null;

    public MO(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }


    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {

        TableColumnTextModel col1 = new TableColumnTextModel();

        // The stored value is parsed as a one-column table, and only column 0 is kept as the order
        // list.
        TableModel table = new TableModel(new TableColumnModel[] { col1 }).load(getStringStoreValue(MODIFIER_ORDER_LIST));
        _modifierOrderList = table.getColumnAsList(0, false);

        head_node.setNodeChecker(new ModifierOrderChecker());
        head_node.setErrorDisplay(new ModifierOrderError());

        // An ANNOTATION_ORDER of 0 puts annotations first; any other value puts them last.
        _before = getIntStoreValue(ANNOTATION_ORDER) == BEGINNING;
    }

    @Override
    protected void cleanup() {
        if (_modifierOrderList != null) {
            _modifierOrderList.clear();
        }
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }


    private final class ModifierOrderError implements IJavaErrorDisplay {

        public ModifierOrderError() {}

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            // check sets this only on a path that returns TRUE.
            String correctOrderString = (String)node.getAttribute(CORRECT_STRING);
            return toJtestErrorArray(new JtestError(getPosition(node.getCurrentJavaNode()),
                    getErrorMessage(1, correctOrderString)));
        }

    }


    private final class ModifierOrderChecker implements IJavaNodeChecker {

        private final class ModifierComparator implements Comparator<String> {
            public ModifierComparator() {
                super();
            }

            /**
             * Sorts annotations by their text, places them wholly before or after keywords
             * according to _before, and sorts keywords by rank difference; with order public,
             * static, final, comparing final to public gives 2 - 0 = 2, so public comes first.
             */
            @Override
            public int compare(String m1, String m2) {
                // A modifier or annotation text is never empty, so charAt(0) is always in range.
                boolean is_annotation1 = m1.charAt(0) == '@';
                boolean is_annotation2 = m2.charAt(0) == '@';

                if (is_annotation1 && is_annotation2) {
                    return m1.compareTo(m2);
                }

                // Check for annotation placement in the ordered list.
                if (_before && is_annotation1) {
                    return -1;
                }
                if (_before && is_annotation2) {
                    return 1;
                }
                if (!_before && is_annotation1) {
                    return 1;
                }
                if (!_before && is_annotation2) {
                    return -1;
                }

                // An unlisted keyword ranks -1 and so sorts ahead of every listed one.
                return _modifierOrderList.indexOf(m1) - _modifierOrderList.indexOf(m2);
            }
        }

        public ModifierOrderChecker() {
            super();
        }

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
            IXExtendedModifierKeyword keyword = (IXExtendedModifierKeyword)javanode;

            // walk the modifiers in source order; on the first misplaced one,
            // store the correctly ordered string for the error message
            int lastModifierOrder = -1;

            // Record whether an annotation or a keyword has been seen, so a later token of the
            // other kind can be caught.
            boolean hitAnnot = false;
            boolean hitOtherMod = false;

            List<String> tokens = keyword.getModifiers().stream().map(modifier -> modifier.getNodeContent()).collect(Collectors.toList());
            for (String tok_str : tokens) {
                // An unlisted token gets -1, so it is flagged whenever it follows a listed
                // keyword.
                int currentModifierOrder = _modifierOrderList.indexOf(tok_str);

                // annotation before modifier
                if ( tok_str.startsWith("@") ) {
                    hitAnnot = true;
                    // With annotations required first, an annotation after any keyword is
                    // misplaced.
                    if (_before && hitOtherMod) {
                        String correctOrderString = getCorrectOrderString(tokens);
                        node.setAttribute(CORRECT_STRING, correctOrderString);

                        return ICheckerType.TRUE;
                    }
                }
                else {
                    hitOtherMod = true;
                    // With annotations required last, a keyword after any annotation is misplaced.
                    if (!_before && hitAnnot) {
                        String correctOrderString = getCorrectOrderString(tokens);
                        node.setAttribute(CORRECT_STRING, correctOrderString);

                        return ICheckerType.TRUE;
                    }
                    else if (currentModifierOrder < lastModifierOrder) {
                        // Rank went below the previous token's: with order public, static, final,
                        // the tokens static public give 0 < 1, and the stored text becomes "public
                        // static".
                        String correctOrderString = getCorrectOrderString(tokens);
                        node.setAttribute(CORRECT_STRING, correctOrderString);

                        return ICheckerType.TRUE;
                    }
                }
                // Annotations update this too, to their own rank, which is -1 unless they appear
                // in the list.
                lastModifierOrder = currentModifierOrder;
            }
            // Reached when no token is misplaced, including for an empty modifier list.
            return ICheckerType.FALSE;
        }

        /**
         * Rejoins the modifiers and annotations in the comparator's order, separated by single
         * spaces.
         */
        private String getCorrectOrderString(List<String> tokens) {
            // A duplicated token appears once; tokens of equal rank keep their source order.
            return tokens.stream().distinct().sorted(new ModifierComparator()).collect(Collectors.joining(" "));
        }
    }
}
