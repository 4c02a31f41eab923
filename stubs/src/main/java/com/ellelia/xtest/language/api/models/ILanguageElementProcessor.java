/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * A visitor of model elements (for dumping them).
 */
public interface ILanguageElementProcessor {
}
