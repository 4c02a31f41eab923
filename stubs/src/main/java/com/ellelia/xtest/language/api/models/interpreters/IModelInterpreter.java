/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.interpreters;

import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodTable;

import org.w3c.dom.Element;

/**
 * Reads the entries of one aspect from a model file.
 */
public interface IModelInterpreter {

  ModelAspectId getAspect();

  /**
   * Adds the entries that the file's root holds for the aspect to the table.
   */
  void interpret( Element root, ModelMethodTable table );
}
