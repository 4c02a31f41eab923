/*
 * Turns an array access, possibly nested, into a chain of ArrayElementAccess lvalues over the base
 * array value.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.ArrayElementAccess;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.List;

public class ArrayAccessAnalyser extends PseudoExpressionAnalyser {
  private IXArrayAccess _arrayAccess = null;

  ArrayAccessAnalyser(IXArrayAccess arrayAccess, ILValue leftHandSide, CfgBuildingContext context,
      boolean bIsDeclaration) {
    super(leftHandSide, context, bIsDeclaration);
    this._arrayAccess = arrayAccess;
  }

  /**
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers.PseudoExpressionAnalyser#analyseExpression(IRWCfg)
   */
  @Override
  protected IExpression analyseExpression(IRWCfg parentGraph) throws GraphCreationException, LanguageModelException {
    IXExpression node = _arrayAccess;
    List<ISimpleExpression> indexes = new ArrayList<ISimpleExpression>();
    // Walks from the outermost access inward. For a[i][j], the outer node is (a[i])[j], so j is
    // added first, then i, and node ends at a. The calls to getSubExpressionValue run in that same
    // order: j, i, then a.
    while ((node instanceof IXArrayAccess)) {
      indexes.add(getSubExpressionValue(((IXArrayAccess) node).getIndex(), parentGraph));
      node = ((IXArrayAccess) node).getArray();
    }
    ISimpleExpression result = getSubExpressionValue(node, parentGraph);
    // Runs over the indexes in reverse, so a is wrapped with i first and then with j, which gives
    // ArrayElementAccess(ArrayElementAccess(a, i), j).
    for (int i = indexes.size() - 1; i >= 0; i--) {
      ISimpleExpression index = indexes.get(i);
      // A boxed index, such as an Integer, is unboxed here. This may add a new lvalue to
      // parentGraph at this access's source location.
      index = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation(index, parentGraph, getSourceLocation(), getBuilder(),
        false);
      // The cast needs the base value, and each access built from it, to be an ILValue; anything
      // else throws ClassCastException.
      result = ArrayElementAccess.get((ILValue) result, (ITyped) index);
    }
    return result;
  }

  @Override
  protected final IXASTNode getNode() {
    return _arrayAccess;
  }

}
