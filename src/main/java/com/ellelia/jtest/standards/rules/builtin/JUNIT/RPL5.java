/*
 * Flags each annotation whose resolved type's qualified name is a key of a user-configured
 * two-column table, naming the replacement from the second column. build loads that table into
 * _annotationsToChange, and check then looks each annotation up there. Annotations whose type
 * cannot be resolved are never reported. A hit stores one error on the node under ERROR.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RPL5 extends AbstractParameterizedRule {

    /**
     * This is the key of the stored rule parameter that holds the serialized table.
     */
    private String ANNOTATIONS_TABLE = "ANNOTATIONS_TABLE";
    /**
     * Maps the qualified name in column 0 to the one in column 1; later rows with the same key
     * overwrite earlier ones.
     */
    private Map<String, String> _annotationsToChange = new HashMap<>();

    // annotation nodes
    private static final int HEAD_NODES[] = { IXASTNode.NORMAL_ANNOTATION, IXASTNode.SINGLE_MEMBER_ANNOTATION, IXASTNode.MARKER_ANNOTATION };


    public RPL5(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(this::check);
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

        // Two text columns: the first is read as the name to report and the second as its
        // recommended replacement.
        TableModel model = new TableModel(
            new TableColumnModel[] {
                new TableColumnTextModel(),
                new TableColumnTextModel(),
            });

        // The table must be loaded before readTable, which is the only code that fills the lookup
        // map.
        model.load(getStringStoreValue(ANNOTATIONS_TABLE));
        readTable(model);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    @SuppressWarnings("javadoc")
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xJavaNode) {
        List<JtestError> errors = new ArrayList<>();

        // The cast relies on HEAD_NODES listing only annotation node kinds.
        Optional<String> qualifiedNameAnnotation = getQName((IXAnnotation)xJavaNode);

        if (!qualifiedNameAnnotation.isPresent()) {
            return ICheckerType.FALSE;
        }

        // Lookup is by exact qualified name. For example, a row mapping org.junit.Before to
        // org.junit.jupiter.api.BeforeEach makes an @Before that resolves to org.junit.Before
        // produce message 1 with both names.
        String sRecommendedAnnotation = _annotationsToChange.get(qualifiedNameAnnotation.get());
        if (sRecommendedAnnotation != null) {
            JtestError error = new JtestError(getPosition(xJavaNode), getErrorMessage(1, qualifiedNameAnnotation.get(), sRecommendedAnnotation));
            // A single error, not a list, goes under ERROR, matching the single-error display set
            // in build.
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
        }

        if (errors.size() > 0) {
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
        }

        return ICheckerType.FALSE;
    }

    @SuppressWarnings("javadoc")
    private void readTable(TableModel tableModel) {
        List<TableRowModel> rows = tableModel.getTableRows();
        for(TableRowModel row : rows) {
            TableCellModel junit4QNameCell = row.getCell(0);
            TableCellModel junit5QNameCell = row.getCell(1);
            // Rows with a missing cell, or with a null or empty value in either column, are
            // skipped rather than mapped.
            if (junit4QNameCell != null && junit5QNameCell != null) {
                String sJunit4QName = junit4QNameCell.getStringValue();
                String sJunit5QName = junit5QNameCell.getStringValue();
                if (sJunit4QName != null && sJunit5QName != null && !sJunit4QName.isEmpty() && !sJunit5QName.isEmpty()) {
                    _annotationsToChange.put(sJunit4QName, sJunit5QName);
                }
            }
        }
    }

    private Optional<String> getQName(IXAnnotation xAnnotation) {
        // A null binding or a null annotation type yields empty, and check then reports nothing
        // for that annotation.
        IXAnnotationBinding xAnnotationBinding = xAnnotation.resolveAnnotationBinding();
        if (xAnnotationBinding == null) {
            return Optional.empty();
        }

        IXTypeBinding xAnnotationTypeBinding = xAnnotationBinding.getAnnotationType();
        if (xAnnotationTypeBinding == null) {
            return Optional.empty();
        }

        return Optional.of(xAnnotationTypeBinding.getQualifiedName());
    }
}
