/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

/**
 * The method tables built from model files, one for each aspect.
 */
public interface IModelersBuilder<D> {

  AbstractMethodMatcher<D> getModeler( ModelAspectId aspect );
}
