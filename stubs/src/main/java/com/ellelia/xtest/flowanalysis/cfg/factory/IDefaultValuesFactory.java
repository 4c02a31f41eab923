/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.factory;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * The default (initial) value of a type in a language.
 */
public interface IDefaultValuesFactory {

  Value getDefaultValue( IModelGeneralType type );
}
