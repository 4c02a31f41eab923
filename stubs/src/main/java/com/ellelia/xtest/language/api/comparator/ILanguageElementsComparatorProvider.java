/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.comparator;

/**
 * How the language's model elements are compared.
 */
public interface ILanguageElementsComparatorProvider {
}
