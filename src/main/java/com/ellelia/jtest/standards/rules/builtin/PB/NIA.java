/*
 * Reports array creations whose dimension expressions evaluate to a negative number, such as `new
 * int[-1]`, checking a whole compilation unit at once. ArrayInitializationChecker finds every
 * array creation in the unit and evaluates each dimension as a constant. It stores the offending
 * expressions and their values as two parallel node attributes. ArrayInitializationError reads
 * those attributes back and emits one error per entry; when they are absent it reports nothing.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class NIA extends JavaRule
{
    /**
     * The rule runs once on the whole compilation unit rather than once per array creation.
     */
    private static final int[] HEAD_TYPES = { IXASTNode.COMPILATION_UNIT };

    /**
     * Attribute key for the value list. The checker writes the same key as a literal, and its
     * entries line up by index with the "ERRORS" list.
     */
    private static final String INDEX_VALUES = "INDEX_VALUES";

    private static final class ArrayInitializationChecker implements IJavaNodeChecker
    {
        // array creation expressions
        private static final int[] ARRAY_CREATION_TYPE = new int[] { IXASTNode.ARRAY_CREATION };
        
        public CheckType.CType check(final Node node, final IXASTNode javanode)
        {
            List<IXArrayCreation> arrayCreations = javanode.findSubNodes(ARRAY_CREATION_TYPE);
            
            // A unit without array creations skips constant retrieval and evaluation entirely.
            if (arrayCreations.isEmpty())
            {
                return ICheckerType.FALSE;
            }
            
            // Called once for the unit, before any dimension is passed to evaluateNumeric.
            ExprEvaluateUtil.retrieveConstants(javanode);
            
            // The two lists grow together, so entry i of each describes the same dimension.
            List<IXExpression> errors = new ArrayList<IXExpression>();
            List<Number> indexValues = new ArrayList<Number>();
            
            for (IXArrayCreation arrayCreation : arrayCreations)
            {
                List<IXExpression> dimensions = arrayCreation.dimensions();
                
                for (IXExpression dimension : dimensions)
                {
                    // A null dimension stops the scan of this creation's remaining dimensions;
                    // earlier dimensions have already been checked.
                    if (dimension == null)
                    {
                        break;
                    }
                    
                    // A dimension the evaluator cannot reduce to a number ends in one of the
                    // caught exceptions and is skipped without a report.
                    try
                    {                        
                        Number index = ExprEvaluateUtil.evaluateNumeric(dimension);

                        // Example: `new int[SIZE - 10]` with a resolvable constant SIZE of 4
                        // evaluates to -6, so -6 is recorded; a size of 0 is not negative and
                        // passes.
                        if (index.intValue() < 0)
                        {
                            errors.add(dimension);
                            indexValues.add(index);
                        }
                    }
                    catch (ValueCannotBeResolvedException e)
                    {
                    }
                    catch (VariableException e)
                    {
                    }
                }
            }
            
            if (errors.isEmpty())
            {
                return ICheckerType.FALSE;
            }
            
            // Attributes are set only when at least one negative dimension was found, which is
            // also the only case that returns TRUE.
            node.setAttribute("ERRORS", errors);
            node.setAttribute("INDEX_VALUES", indexValues);
            
            return ICheckerType.TRUE;
        }        
    }

    public NIA(final JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    protected void build(final Node head_node)
    {
        head_node.setNodeChecker(new ArrayInitializationChecker());
        head_node.setErrorDisplay(new ArrayInitializationError());
    }

    protected int[] getHeadNodeTypes()
    {
        return HEAD_TYPES;
    }

    private final class ArrayInitializationError implements IJavaErrorDisplay
    {
        @SuppressWarnings("unchecked")
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            List<JtestError> jtestErrors = new ArrayList<JtestError>();

            List errors = (List)node.getAttribute("ERRORS");
            if (errors != null)
            {
                // Read only when "ERRORS" exists; both lists come from the same checker run, so
                // index i is valid in each.
                List indexValues = (List)node.getAttribute(INDEX_VALUES);

                int size = errors.size();
                for (int i = 0; i < size; i++)
                {
                    // Message 1 gets the value as text, e.g. "-6"; the position is that of the
                    // dimension expression, not of the whole creation.
                    final String errorMessage = getErrorMessage(1, ((Number)indexValues.get(i)).toString());
                    jtestErrors.add(new JtestError(getPosition((IXASTNode)errors.get(i)), errorMessage));
                }
            }

            return toJtestErrorArray(jtestErrors);
        }
    }
}
