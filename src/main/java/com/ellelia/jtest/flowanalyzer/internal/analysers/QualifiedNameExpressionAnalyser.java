/*
 * Resolves the trailing simple name of a qualified access into a CFG expression, with subclasses
 * supplying that name, the qualifier's type binding and the qualifier's value through the abstract
 * hooks. Compile-time constants are tried first, then length on an array-typed qualifier, then a
 * field lookup that is rebound onto the qualifier value when there is one.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.simple.ArrayLengthAccess;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.LanguageModelException;

abstract class QualifiedNameExpressionAnalyser extends PseudoExpressionAnalyser {

  QualifiedNameExpressionAnalyser(ILValue leftHandSide, CfgBuildingContext context, boolean bIsDeclaration) {
    super(leftHandSide, context, bIsDeclaration);
  }

  @Override
  protected IExpression analyseExpression(IRWCfg parentGraph) throws GraphCreationException, LanguageModelException {
    IXSimpleName jdtRightExpr = getSimpleName();
    IXBinding binding = jdtRightExpr.resolveBinding();
    
    // Constants return before the qualifier is analysed, so no qualifier instructions reach
    // parentGraph for them.
    if(binding instanceof IXVariableBinding) {
      Object constantValue = ((IXVariableBinding)binding).getConstantValue();
      if(constantValue != null) {
        return ConstantUtil.createCompileTimeConstant(
            resolveExpressionGeneralType(jdtRightExpr),
            constantValue, getProject(), ((Object)jdtRightExpr).toString());
      }
    }
    
    IXTypeBinding parentType = getParentTypeBinding();
    
    // Runs before the length and field cases, so the qualifier's instructions are added to
    // parentGraph for both.
    ILValue parent = getParentVariable(parentGraph);
    
    // Special case for array ".length"
    if(parentType != null && parentType.isArray()) {
      String sIdentifier = jdtRightExpr.getIdentifier();
      if("length".equals(sIdentifier)) {
        // Only the identifier length on an array-typed qualifier becomes an int-typed length read;
        // other names fall through to the field lookup.
        return new ArrayLengthAccess(ConstantUtil.INTEGER_TYPE, parent);
      }
    }
    
    IXVariableBinding variableBinding = (IXVariableBinding)jdtRightExpr.resolveBinding();
    
    ILValue resultVar = findField(variableBinding, jdtRightExpr);
    if(resultVar == null) {
      return null;
    } else if(parent != null && !(resultVar instanceof GlobalVariable)) {
      IModelField sourceField = ((FieldAccess)resultVar).getField();
      return FieldAccess.getInstanceFieldAccess(sourceField, parent);
    } else {
      return resultVar;
    }
  }
  
  protected abstract IXTypeBinding getParentTypeBinding();

  protected abstract ILValue getParentVariable(IRWCfg parentGraph) throws LanguageModelException, GraphCreationException;

  protected abstract IXSimpleName getSimpleName();
}
