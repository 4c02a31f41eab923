/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

import java.io.InputStream;
import java.util.Map;

/**
 * A language's model files and tainted-data models.
 */
public interface ILanguageModelProvider {

  InputStream[] getXmlModels( ModelAspectId[] aspects, Map<String, Object> parameters );

  Class<? extends TaintedDataCategory> getTaintedDataCategoryEnum();

  LanguageTaintedDataModelFactory createTaintedDataModelFactory( ISimpleMatcher<?> groupMatcher );
}
