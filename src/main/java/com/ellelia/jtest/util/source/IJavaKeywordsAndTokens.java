package com.ellelia.jtest.util.source;

/**
 * Marks the rules that work on the keywords and tokens of Java source.
 */
public interface IJavaKeywordsAndTokens {
}
