/*
 * Provides the shared base for analysers of expressions that combine one operand expression with a
 * written type. The base resolves the type and evaluates the operand into the parent graph. It
 * then boxes the operand against a temporary of the resolved type where needed, and lets the
 * subclass build the final operator expression. Subclasses supply only the type, the operand
 * expression and that last step.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

public abstract class TypeExpressionAnalyser extends PseudoExpressionAnalyser {

  protected TypeExpressionAnalyser(ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration) {
    super(lhs, context, bIsDeclaration);
  }

  /**
   * Order matters: the type is resolved first because the temporary used for boxing is created
   * with it. The operand's evaluation steps are then appended to parentGraph before any boxing
   * steps. The cast relies on boxIfNecessary returning a simple expression; any other result
   * throws ClassCastException.
   */
  @Override
  protected IExpression analyseExpression(IRWCfg parentGraph) throws GraphCreationException, LanguageModelException {
    IXExpression expr = getExpression();
    IModelGeneralType generalType = resolveGeneralType(getType(), getProject(), getContext());
    ISimpleExpression operand = getSubExpressionValue(expr, parentGraph);
    TemporaryVariable tmp = getBuilder().createTemporaryVariable(generalType);
    operand = (ISimpleExpression) BoxedTypesUtil.boxIfNecessary(tmp, operand, parentGraph, getSourceLocation(),
        getBuilder());
    return getOperatorExpression(parentGraph, operand, generalType);
  }

  protected abstract IXType getType();

  protected abstract IXExpression getExpression();

  /**
   * Receives the already boxed operand together with the resolved type, and returns the expression
   * that stands for the whole construct.
   */
  protected abstract IExpression getOperatorExpression(IRWCfg parentGraph, ISimpleExpression operand,
      IModelGeneralType generalType) throws GraphCreationException, LanguageModelException;
}
