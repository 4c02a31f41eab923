/*
 * Analyses x instanceof T by giving its type-expression superclass the tested operand and the
 * written type, then building an InstanceofOperatorExpression from the operand's computed value
 * and the model type it receives. The instanceof node is reported as the analysed node.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

final class InstanceofExpressionAnalyser extends TypeExpressionAnalyser {

  private IXInstanceofExpression _instanceofExpression = null;

  InstanceofExpressionAnalyser( IXInstanceofExpression instanceofExpression,
                                ILValue leftHandSide,
                                CfgBuildingContext context,
                                boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _instanceofExpression = instanceofExpression;
  }

  @Override
  protected IXExpression getExpression() {
    // The left operand is the value whose runtime type is tested.
    return _instanceofExpression.getLeftOperand();
  }

  @Override
  protected IXType getType() {
    // The right operand is a type node, not an expression.
    return _instanceofExpression.getRightOperand();
  }

  @Override
  protected IExpression getOperatorExpression( IRWCfg parentGraph,
                                               ISimpleExpression operand,
                                               IModelGeneralType generalType )
    throws GraphCreationException,
      LanguageModelException {
    // Adds nothing to parentGraph; the expression is returned for the caller to place.
    return new InstanceofOperatorExpression( operand, generalType );
  }

  @Override
  protected IXASTNode getNode() {
    return _instanceofExpression;
  }
}
