/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.comparator;

/**
 * Compares model elements by their identifiers.
 */
public class DefaultComparatorProvider implements ILanguageElementsComparatorProvider {
}
