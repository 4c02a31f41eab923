/*
 * Builds the flow graph for plain and compound assignment expressions. The left side is analysed
 * first into the parent graph, giving the target lvalue. A plain assignment analyses the right
 * side straight into that lvalue. A compound one computes the right side into a separate graph or
 * a temporary, unboxes both operands, and defines the lvalue as the binary operation, boxing if
 * needed. The lvalue is returned as the value of the whole expression.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

class AssignmentExpressionAnalyser extends PseudoExpressionAnalyser {

   /**
    * The assignment node, set once in the constructor and returned by getNode.
    */
   private IXAssignment _assignment = null;

   AssignmentExpressionAnalyser(
      IXAssignment assignment,
      ILValue lhs,
      CfgBuildingContext context,
      boolean bIsDeclaration) {
      super(lhs, context, bIsDeclaration);
      _assignment = assignment;
   }

   @Override
   protected IExpression analyseExpression(IRWCfg parentGraph)
      throws GraphCreationException,
         LanguageModelException {
      IXExpression leftHandSide = _assignment.getLeftHandSide();
      IXExpression rightHandSide = _assignment.getRightHandSide();

      // analyse left side of assignment, rightHandSide is handled later
      ILValue lvalue = analyseLhsExpression(leftHandSide, parentGraph);

      // The operator is looked up from the string form of the assignment operator. Anything other
      // than ASSIGN is later cast to BinaryOperator.
      Operator operator = UOperator.getOperator(_assignment.getOperator().toString());
      CfgBuilder builder = getBuilder();

      if (Operator.ASSIGN == operator) {
         // Only a non-null result is stored into the lvalue here, with boxing applied when the
         // types require it.
         IExpression result = analyseExpression(lvalue, rightHandSide, parentGraph);
         if (result != null) {
            BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition(lvalue, result, parentGraph,
               getSourceLocation(), getBuilder(), false);
         }
      } else
      // handle combine operators ex. a += 5; a = a + 5;
      {
         // Uses a separate graph so the right side's nodes reach parentGraph only when analysis
         // gives a result. A null result discards this graph and the right side is analysed again
         // into a temporary.
         IRWCfg resultCfg = new RWCfg(getBuilder());
         IExpression result = analyseExpression(lvalue, rightHandSide, resultCfg);

         if (result == null) {
            // analyse into temporary variable and then perform usual assignment
            ILValue tmpVar = builder.createTemporaryVariable(lvalue.getType());
            analyseExpression(tmpVar, rightHandSide, parentGraph);

            result = tmpVar;
         } else {
            parentGraph.append(resultCfg);
            // A non-simple result is first defined into a temporary, so the binary operation gets
            // simple operands.
            if (!(result instanceof ISimpleExpression)) {
               ILValue tmpVar = builder.createTemporaryVariable(lvalue.getType());
               parentGraph.append(builder.createDefinition(tmpVar, result, true, getSourceLocation()));
               result = tmpVar;
            }
         }

         // Both operands are unboxed so the operation works on primitives. For Integer a, the
         // statement a += 5 unboxes a, builds a + 5, and then boxes the result back into a.
         result =
            BoxedTypesUtil.unboxIfNecessaryWithLValueCreation((ISimpleExpression)result, parentGraph,
               getSourceLocation(), getBuilder(), false);
         ILValue unboxedLValue =
            (ILValue)BoxedTypesUtil.unboxIfNecessaryWithLValueCreation(lvalue, parentGraph,
               getSourceLocation(), getBuilder(), false);

         BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition(lvalue, new BinaryOperatorExpression(
            (BinaryOperator)operator, unboxedLValue, (ISimpleExpression)result), parentGraph,
            getSourceLocation(), getBuilder(), false);
      }
      // Returning the lvalue lets an enclosing expression read the assigned variable.
      return lvalue;
   }

   @Override
   protected final IXASTNode getNode() {
      return _assignment;
   }

}
