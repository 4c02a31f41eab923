/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.IModelMethod;

public interface IMethodCall extends IControlFlowElement {

  IModelMethod getTargetMethod();

  ITyped getTargetObject();

  ISimpleExpression[] getParameters();

  ILValue getDefinedVariable();
}
