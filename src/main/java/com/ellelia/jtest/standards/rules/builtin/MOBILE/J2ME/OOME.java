package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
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
import java.util.Iterator;
import java.util.List;

public class OOME extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {

  /**
   * The limit is inclusive: 1024 elements is reported, 1023 is not.
   */
  public static final int    ARRAY_SIZE_THRESHOLD = 1024;

  private static final String OUT_OF_MEMORY_ERROR  = OutOfMemoryError.class.getName();
  private static final int    DEFAULT_MESSAGE      = 1;

  // array creation nodes
  private static final int[]  HEAD_NODE_TYPES      = {
                                                       IXASTNode.ARRAY_CREATION
  };

  public OOME (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODE_TYPES;
  }

  @Override
  protected void build (final Node headNode) {
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);
  }

  /**
   * The purpose of this node checker is to return 'true', if the memory limits
   * of an array are reached, or exceeded (size greater than or equal to 1024),
   * but there is no call to handle this exception.
   */
  @Override
  public final CheckType.CType check (final Node node, final IXASTNode javaNode) {
    IXArrayCreation array = (IXArrayCreation)javaNode;

    IXArrayInitializer initializer = array.getInitializer();

    // if array is initializing, then it must be size < 1024
    if (initializer != null && initializer.expressions().size() < ARRAY_SIZE_THRESHOLD) {
      return ICheckerType.FALSE;
    }

    // Product of every dimension expression, or the element count of an initializer. For example,
    // new int[32][32] gives 1024 and is reported, while new int[10][10] gives 100 and is not.
    int combinedDimensions = initializer != null ? initializer.expressions().size() : 1;
    List<IXExpression> typeSpecifierList = array.dimensions();

    Iterator<IXExpression> iter = typeSpecifierList.iterator();
    IXExpression expression;
    while (iter.hasNext()) {
      expression = iter.next();
      try {
        Object value = ExprEvaluateUtil.evaluate(expression);
        // An unknown size is treated as possibly large. It is reported unless OutOfMemoryError is
        // caught around the creation.
        if (value != null) {
          combinedDimensions = (int)Math.min((long)combinedDimensions * ((Number)value).intValue(), ARRAY_SIZE_THRESHOLD);
        } else {
          // if we know that the exception has been caught, return false
          if (XDomUtil.isExceptionCaught(array, OUT_OF_MEMORY_ERROR)) {
            return ICheckerType.FALSE;
          } else {
            return ICheckerType.TRUE;
          }
        }
      } catch (ValueCannotBeResolvedException | VariableException ve) {
        // same as above
        if (XDomUtil.isExceptionCaught(array, OUT_OF_MEMORY_ERROR)) {
          return ICheckerType.FALSE;
        } else {
          return ICheckerType.TRUE;
        }
      }
    }

    if (combinedDimensions < ARRAY_SIZE_THRESHOLD) {
      return ICheckerType.FALSE;
    }

    // A known size of 1024 or more is still accepted when a surrounding handler catches
    // OutOfMemoryError.
    if (XDomUtil.isExceptionCaught(array, OUT_OF_MEMORY_ERROR)) {
      return ICheckerType.FALSE;
    }

    return ICheckerType.TRUE;

  }

  /**
   * Get the errors for the node.
   */
  @Override
  public final List<IJtestError> getErrors (final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
    List<JtestError> errors = new ArrayList<JtestError>();
    if (javaNodes.size() > 0) {
      IXArrayCreation array = (IXArrayCreation)javaNodes.get(0);
      // get the error message
      String message = getErrorMessage(DEFAULT_MESSAGE);
      // The error spans the whole array creation expression.
      errors.add(new JtestError(array.getStartLine(), array.getStartColumn(), array.getEndLine(), array.getEndColumn(), message));
    }

    return toJtestErrorArray(errors);
  }

}
